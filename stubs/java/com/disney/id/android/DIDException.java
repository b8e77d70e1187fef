// Stand-in for the Disney ID sign-in SDK, which no registry serves: only the members this app calls.
package com.disney.id.android;

/**
 * A failed Disney ID call. The app reads only the message.
 */
public class DIDException extends Exception {

    public DIDException(String message) {
        super(message);
    }
}
