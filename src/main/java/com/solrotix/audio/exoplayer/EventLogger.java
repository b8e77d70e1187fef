/*
 * Debug logger attached to the wrapped player as its state, info and internal-error listener,
 * writing each event to logcat with the seconds since startSession. startSession must run first,
 * because until then sessionStartTimeMs is 0 and the stamps show time since boot.
 */
package com.solrotix.audio.exoplayer;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Logs what a WrappedExoPlayer does, each line stamped with the seconds since startSession.
 */
public class EventLogger implements WrappedExoPlayer.Listener, WrappedExoPlayer.InfoListener,
        WrappedExoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    /**
     * Locale.US keeps the decimal separator a dot, and the format shows exactly two fraction
     * digits, so 1234 ms prints as 1.23.
     */
    private static final NumberFormat TIME_FORMAT;

    static {
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
    }

    private long sessionStartTimeMs;

    public void startSession() {
        // Uses elapsedRealtime rather than the wall clock, so the stamps do not jump when the
        // device time is changed.
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // The state prints as one letter, for example state [3.50, true, R].
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(playbackState) + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Unlike the other events, this line carries no session time.
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees
                + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onPrepared(long durationMs) {
        Log.d(TAG, "prepared [" + getSessionTimeString() + ", duration "
                + (durationMs == ExoPlayer.UNKNOWN_TIME ? "unknown" : getTimeString(durationMs)) + "]");
    }

    @Override
    public void onLoadError(IOException e) {
        Log.e(TAG, "loadError [" + getSessionTimeString() + "]", e);
    }

    private String getSessionTimeString() {
        return getTimeString(SystemClock.elapsedRealtime() - sessionStartTimeMs);
    }

    private static String getTimeString(long timeMs) {
        // Divides as a float so the milliseconds survive: 1500 gives 1.50, where integer division
        // would give 1.
        return TIME_FORMAT.format(timeMs / 1000f);
    }

    private static String getStateString(int state) {
        switch (state) {
            case ExoPlayer.STATE_BUFFERING:
                return "B";
            case ExoPlayer.STATE_ENDED:
                return "E";
            case ExoPlayer.STATE_IDLE:
                return "I";
            case ExoPlayer.STATE_PREPARING:
                return "P";
            case ExoPlayer.STATE_READY:
                return "R";
            default:
                // Any state not listed prints as a question mark.
                return "?";
        }
    }
}
