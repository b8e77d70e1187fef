// Stand-in for the ExoPlayer 1.x library, which no registry serves: only the members this app calls.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Reads the bytes behind a URI.
 */
public interface DataSource {

    /**
     * Opens the URI; returns its length in bytes, or -1 when it is not known.
     */
    long open(Uri uri) throws IOException;

    /**
     * Returns the number of bytes read, or -1 at the end of the data.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
