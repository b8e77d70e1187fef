// Stand-in for the ExoPlayer 1.x library, which no registry serves: only the members this app calls.
package com.google.android.exoplayer.metadata;

/**
 * An ID3 GEOB frame: an encapsulated object.
 */
public class GeobMetadata {

    /**
     * Unlike ExoPlayer's class, this keeps no bytes of the object.
     */
    public final String mimeType;
    public final String filename;
    public final String description;

    public GeobMetadata(String mimeType, String filename, String description) {
        this.mimeType = mimeType;
        this.filename = filename;
        this.description = description;
    }
}
