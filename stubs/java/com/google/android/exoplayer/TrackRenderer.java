// Stand-in for the ExoPlayer 1.x library, which no registry serves: only the members this app calls.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Renders one kind of media for the player. The player calls these on its own thread.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    public static final long UNKNOWN_TIME_US = -1;

    /**
     * Loads what the renderer needs before it can play; blocks.
     */
    protected abstract void prepare() throws IOException;

    /**
     * The media's duration in microseconds once prepared, or UNKNOWN_TIME_US.
     */
    protected abstract long getDurationUs();

    protected abstract void release();

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
