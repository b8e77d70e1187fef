// Stand-in for the Google Play services Cast SDK, which no registry serves: only the members this app calls.
package com.google.android.gms.cast;

/**
 * The sender's side of the receiver's media player: it holds the last status the receiver
 * reported.
 */
public class RemoteMediaPlayer {

    private MediaStatus mMediaStatus;

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    // Set by the VideoCastManager stand-in when the receiver reports a new status.
    public void setMediaStatus(MediaStatus mediaStatus) {
        mMediaStatus = mediaStatus;
    }
}
