// Stand-in for the Google Play services SDK, which no registry serves here: only the members this app calls.
package com.google.android.gms.common;

/**
 * The outcome of a connection to Google Play services, and the status codes of the availability
 * check.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
