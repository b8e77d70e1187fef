// Stand-in for the ExoPlayer 1.x library, which no registry serves: only the members this app calls.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;

/**
 * A single media stream or file. Preparing opens it, so a URI that cannot be read fails there;
 * this stand-in parses no container, so the duration stays unknown.
 */
public class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final DataSource dataSource;

    public ExtractorSampleSource(Uri uri, DataSource dataSource) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    @Override
    public void prepare() throws IOException {
        try {
            dataSource.open(uri);
        } finally {
            dataSource.close();
        }
    }

    @Override
    public long getDurationUs() {
        return TrackRenderer.UNKNOWN_TIME_US;
    }

    @Override
    public void release() {
    }
}
