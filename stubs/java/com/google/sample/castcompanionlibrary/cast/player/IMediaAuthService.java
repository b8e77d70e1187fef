// Stand-in for the Cast Companion Library, which no registry serves: only the members this app calls.
package com.google.sample.castcompanionlibrary.cast.player;

import com.google.android.gms.cast.MediaInfo;

/**
 * Authorizes media before it is cast. Set with VideoCastManager.setMediaAuthService; the
 * controller activity then calls setOnResult and start, and abort if no result comes within
 * getTimeout() ms or the user leaves.
 */
public interface IMediaAuthService {

    void start();

    void setOnResult(IMediaAuthListener listener);

    MediaInfo getMediaInfo();

    String getPendingMessage();

    MediaAuthStatus getStatus();

    long getTimeout();

    void abort(MediaAuthStatus abortReason);
}
