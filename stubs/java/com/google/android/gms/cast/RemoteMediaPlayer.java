// Stand-in for the Google Play services Cast SDK, which no registry serves: only the members this app calls.
package com.google.android.gms.cast;

/**
 * The sender's side of the receiver's media player: it holds the last status the receiver
 * reported.
 */
public class RemoteMediaPlayer {

    /** Status codes of failed media requests. */
    public static final int STATUS_FAILED = 2100;
    public static final int STATUS_TIMED_OUT = 2102;

    private MediaStatus mMediaStatus;

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    // Set by the VideoCastManager stand-in when the receiver reports a new status.
    public void setMediaStatus(MediaStatus mediaStatus) {
        mMediaStatus = mediaStatus;
    }
}
