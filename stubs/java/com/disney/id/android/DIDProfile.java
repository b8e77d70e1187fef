// Stand-in for the Disney ID sign-in SDK, which no registry serves: only the members this app calls.
package com.disney.id.android;

/**
 * The signed-in guest's profile. The date of birth is "yyyy-MM-dd"; the gender is a number
 * (0 not given, 1 male, 2 female).
 */
public class DIDProfile {

    private final String mUsername;
    private final String mFirstName;
    private final String mLastName;
    private final String mDateOfBirth;
    private final int mGender;

    DIDProfile(String username, String firstName, String lastName, String dateOfBirth, int gender) {
        mUsername = username;
        mFirstName = firstName;
        mLastName = lastName;
        mDateOfBirth = dateOfBirth;
        mGender = gender;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public int getGender() {
        return mGender;
    }
}
