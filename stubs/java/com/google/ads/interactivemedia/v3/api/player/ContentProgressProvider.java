// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api.player;

/**
 * Supplied by the app: where its content is.
 */
public interface ContentProgressProvider {

    VideoProgressUpdate getContentProgress();
}
