/*
 * Carries a failure reason through the app, along with an optional result id and an untyped
 * payload set after construction. OnboardingListener.handlePassError inspects the reason to decide
 * whether to log out.
 */
package com.solrotix.pass.model;

public class PassError {
    /**
     * Fixed at construction; the only field that cannot change.
     */
    private final ErrorReason mErrorReason;
    /**
     * Stays 0 unless setResultId is called.
     */
    private int mResultId;
    /**
     * Any object; readers must cast it to whatever the sender stored.
     */
    private Object errorData;

    public PassError(final ErrorReason reason) {
        mErrorReason = reason;
    }

    public ErrorReason getErrorReason() {
        return mErrorReason;
    }

    public void setResultId(int resultId){
        mResultId = resultId;
    }

    public int getResultId() { return mResultId; }

    public void setErrorData(Object data) {
        errorData = data;
    }

    public Object getErrorData() {
        return errorData;
    }

    public enum ErrorReason {
        APP_CONFIG("Application Config"),
        PAGE("Page"),
        LISTINGS("Listings"),
        LISTING("Listing"),
        REGISTER_DEVICE("Register Device"),
        UNREGISTER_DEVICE("Unregister Device"),
        AUTH_TOKEN("Authorization Token"),
        SSO_TOKEN("SSO Token"),
        CREATE_SESSION("Create Session"),
        START_SESSION("Start Session"),
        START_SESSION_UNRECOVERABLE("Start Session Unrecoverable"),
        MAINTAIN_SESSION("Maintain Session"),
        MAINTAIN_SESSION_UNRECOVERABLE("Maintain Session Unrecoverable"),
        BLACKOUT("Blackout"),
        PING_SESSION("Ping Session"),
        PRODUCT_CONTEXT("Product Context"),
        UPDATE_CONTENT_PROGRESS("Update Content Progress"),
        NETWORK("Network"),
        PRODUCT_DATA("Product Data"),
        DEGRADATION("Degradation"),
        DEGRADATION_PING_SESSION("Degradation for Ping Session");

        private String mReasonText;

        ErrorReason(final String reasonText) {
            mReasonText = reasonText;
        }

        /**
         * Returns the readable text, so logging or concatenating a reason shows e.g. Register
         * Device, while name() still gives REGISTER_DEVICE.
         */
        @Override
        public String toString() {
            return mReasonText;
        }
    }
}
