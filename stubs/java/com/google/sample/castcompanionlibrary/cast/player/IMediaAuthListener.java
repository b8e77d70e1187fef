// Stand-in for the Cast Companion Library, which no registry serves: only the members this app calls.
package com.google.sample.castcompanionlibrary.cast.player;

import com.google.android.gms.cast.MediaInfo;

import org.json.JSONObject;

/**
 * Receives the outcome of an IMediaAuthService. With RESULT_AUTHORIZED the controller loads
 * mediaInfo at startPoint (ms) with customData on the cast device.
 */
public interface IMediaAuthListener {

    void onResult(MediaAuthStatus status, MediaInfo mediaInfo, String message, int startPoint,
                  JSONObject customData);

    void onFailure(String failureMessage);
}
