// Stand-in for the Google Play services Cast SDK, which no registry serves: only the members this app calls.
package com.google.android.gms.cast;

/**
 * Metadata of the receiver application a session connected to. The app only receives it in
 * onApplicationConnected and reads nothing from it.
 */
public class ApplicationMetadata {
}
