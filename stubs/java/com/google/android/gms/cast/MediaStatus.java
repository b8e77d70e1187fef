// Stand-in for the Google Play services Cast SDK, which no registry serves: only the members this app calls.
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * The last media status a receiver reported, with the custom data it attached.
 */
public final class MediaStatus {

    private final JSONObject mCustomData;

    // Made by the VideoCastManager stand-in from what the receiver reports.
    public MediaStatus(JSONObject customData) {
        mCustomData = customData;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }
}
