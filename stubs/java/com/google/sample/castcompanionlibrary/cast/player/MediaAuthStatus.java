// Stand-in for the Cast Companion Library, which no registry serves: only the members this app calls.
package com.google.sample.castcompanionlibrary.cast.player;

/**
 * States and results of an IMediaAuthService, and the reasons the controller aborts one.
 */
public enum MediaAuthStatus {
    NOT_STARTED,
    PENDING,
    FINISHED,
    RESULT_AUTHORIZED,
    RESULT_NOT_AUTHORIZED,
    ABORT_TIMEOUT,
    ABORT_USER_CANCELLED
}
