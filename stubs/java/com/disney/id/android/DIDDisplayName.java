// Stand-in for the Disney ID sign-in SDK, which no registry serves: only the members this app calls.
package com.disney.id.android;

/**
 * The name the guest shows to others.
 */
public class DIDDisplayName {

    private final String mDisplayName;

    DIDDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
