/*
 * Wraps one value from a fixed set of numeric error codes; each enum constant stores its code, and
 * toString adds a label in front, so SYSTEM_BUSY prints as "Content Direct Error Code: 24".
 */
package com.solrotix.pass.model.csg;

public class ContentDirectError {

    public enum ErrorType {

        UNKNOWN_ERROR(0),
        UNDER_MAINTENANCE(22),
        TECHNICAL_ISSUE(23),
        SYSTEM_BUSY(24),
        SYSTEM_BUSY_SESSION_LIMIT(25),
        SESSION_EXPIRED(109),
        DEVICE_NOT_FOUND(806),
        CONCURRENCY_LIMIT_EXCEEDED(1050);

        private int mErrorCode;

        ErrorType(int errorCode) {
            this.mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return this.mErrorCode;
        }

        @Override
        public String toString() {
            return "Content Direct Error Code: " + mErrorCode;
        }
    }


    /**
     * Set once in the constructor and never changed; the constructor does not check it, so it
     * holds null if a caller passes null.
     */
    private final ErrorType mErrorType;

    public ContentDirectError(ErrorType errorType) {
        mErrorType = errorType;
    }

    public ErrorType getErrorReason() {
        return mErrorType;
    }

}
