// Stand-in for the Cast Companion Library, which no registry serves: only the members this app calls.
package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * Thrown when a cast call needs a connected cast device and none is connected.
 */
public class NoConnectionException extends Exception {
}
