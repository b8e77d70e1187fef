// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api;

/**
 * Why ads were not served or not played.
 */
public class AdError {

    private final String mMessage;

    /**
     * IMA's AdError also carries an error type and an error code.
     */
    AdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
