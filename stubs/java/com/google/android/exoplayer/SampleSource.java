// Stand-in for the ExoPlayer 1.x library, which no registry serves: only the members this app calls.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Where a renderer's media comes from.
 */
public interface SampleSource {

    /**
     * Opens the media and reads its description; blocks.
     */
    void prepare() throws IOException;

    /**
     * The duration in microseconds once prepared, or TrackRenderer.UNKNOWN_TIME_US.
     */
    long getDurationUs();

    void release();
}
