// Stand-in for the Google Play services Cast SDK, which no registry serves: only the members this app calls.
package com.google.android.gms.cast;

/**
 * Status codes reported with cast failures.
 */
public final class CastStatusCodes {

    /** The request was replaced by a newer request of the same kind. */
    public static final int REPLACED = 2103;

    private CastStatusCodes() {
    }
}
