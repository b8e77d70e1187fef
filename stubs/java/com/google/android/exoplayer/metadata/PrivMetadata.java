// Stand-in for the ExoPlayer 1.x library, which no registry serves: only the members this app calls.
package com.google.android.exoplayer.metadata;

/**
 * An ID3 PRIV frame: private data named by its owner.
 */
public class PrivMetadata {

    /**
     * Drops the private bytes ExoPlayer keeps.
     */
    public final String owner;

    public PrivMetadata(String owner) {
        this.owner = owner;
    }
}
