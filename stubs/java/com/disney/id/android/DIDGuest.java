// Stand-in for the Disney ID sign-in SDK, which no registry serves: only the members this app calls.
package com.disney.id.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guest the DIDSession has signed in, process-wide. While nobody is signed in the token's
 * SWID, the S2 token, the profile and the display name are null, and there are no entitlements.
 */
public class DIDGuest {

    private static final DIDGuest sInstance = new DIDGuest();

    private DIDToken mToken = new DIDToken(null);
    private String mS2;
    private DIDProfile mProfile;
    private DIDDisplayName mDisplayName;
    private JSONArray mEntitlements = new JSONArray();

    public static DIDGuest getInstance() {
        return sInstance;
    }

    public DIDToken getToken() {
        return mToken;
    }

    public String getS2() {
        return mS2;
    }

    public DIDDisplayName getDisplayName() {
        return mDisplayName;
    }

    public DIDProfile getProfile() {
        return mProfile;
    }

    public boolean hasProfile() {
        return mProfile != null;
    }

    public JSONArray getEntitlementsJSONArray() {
        return mEntitlements;
    }

    synchronized void signIn(String swid, String s2, DIDProfile profile, JSONArray entitlements) {
        mToken = new DIDToken(swid);
        mS2 = s2;
        mProfile = profile;
        mDisplayName = new DIDDisplayName(profile.getUsername());
        mEntitlements = entitlements;
    }

    synchronized void signOut() {
        mToken = new DIDToken(null);
        mS2 = null;
        mProfile = null;
        mDisplayName = null;
        mEntitlements = new JSONArray();
    }

    /**
     * The signed-in guest as JSON, so a later session can restore it.
     */
    synchronized String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("swid", mToken.getSWID());
        json.put("s2", mS2);
        json.put("username", mProfile.getUsername());
        json.put("firstName", mProfile.getFirstName());
        json.put("lastName", mProfile.getLastName());
        json.put("dateOfBirth", mProfile.getDateOfBirth());
        json.put("gender", mProfile.getGender());
        json.put("entitlements", mEntitlements);
        return json.toString();
    }

    void signInFromJson(String stored) throws JSONException {
        JSONObject json = new JSONObject(stored);
        DIDProfile profile = new DIDProfile(json.getString("username"), json.getString("firstName"),
                json.getString("lastName"), json.getString("dateOfBirth"), json.getInt("gender"));
        signIn(json.getString("swid"), json.getString("s2"), profile, json.getJSONArray("entitlements"));
    }
}
