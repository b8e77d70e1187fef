// Stand-in for the ExoPlayer 1.x library, which no registry serves: only the members this app calls.
package com.google.android.exoplayer;

import android.os.Looper;

/**
 * A player of TrackRenderers. Listener callbacks arrive on the thread that made the player, which
 * must have a Looper.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /**
     * Returned by getDuration while the duration is not known, for example for a live stream.
     */
    long UNKNOWN_TIME = -1;

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount, Looper.myLooper());
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    /**
     * Something that can be sent messages through sendMessage, on the player's own thread.
     */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    /**
     * Prepares the renderers on the player's own thread: the state goes to PREPARING, and then to
     * BUFFERING and READY, or back to IDLE with an error.
     */
    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    int getPlaybackState();

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
