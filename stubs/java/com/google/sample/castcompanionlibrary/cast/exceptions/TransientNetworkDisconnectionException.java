// Stand-in for the Cast Companion Library, which no registry serves: only the members this app calls.
package com.google.sample.castcompanionlibrary.cast.exceptions;

/**
 * Thrown when a cast call is made while the connection to the cast device is briefly lost.
 */
public class TransientNetworkDisconnectionException extends Exception {
}
