package com.solrotix.onboarding.espnonboarding;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Facebook sign-in for onboarding without Disney ID. Once a Facebook session opens, its access
 * token is taken to the helper's Facebook connect URL in the web login activity, which turns it
 * into ESPN credentials like any web login and reports to the host's onActivityResult with
 * request code EspnOnboarding.LOGIN_REQUEST_CODE.
 */
public class EspnOnboardingDelegate {

    public interface EspnOnboardingDelegateCallback {
        /**
         * The Facebook session failed to open or closed with an error.
         */
        void onDelegateError();
    }

    private static final String TAG = EspnOnboardingDelegate.class.getSimpleName();

    private static final String PARAM_ACCESS_TOKEN = "access_token";

    /**
     * The token last taken to the connect URL. Several delegates (the host's UiLifecycleHelper
     * and a login started through EspnUserManager) hear the same session open; only the first
     * one exchanges its token. Cleared when the session closes.
     */
    private static String sExchangedToken;

    private Activity mActivity;
    private final boolean mUseSupport;
    private EspnOnboardingDelegateCallback mCallback;

    private final Session.StatusCallback mSessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Errors go to the activity if it implements EspnOnboardingDelegateCallback.
     */
    public EspnOnboardingDelegate(Activity activity, boolean useSupport) {
        this(activity, useSupport, activity instanceof EspnOnboardingDelegateCallback
                ? (EspnOnboardingDelegateCallback) activity : null);
    }

    /**
     * @param useSupport true to log in through EspnSupportWebLoginActivity
     */
    public EspnOnboardingDelegate(Activity activity, boolean useSupport, EspnOnboardingDelegateCallback callback) {
        mActivity = activity;
        mUseSupport = useSupport;
        mCallback = callback;
    }

    public Session.StatusCallback getSessionCallback() {
        return mSessionCallback;
    }

    /**
     * Opens a Facebook session, showing the Facebook login if no token is cached. The Facebook
     * login reports to the activity's onActivityResult, which must pass it on to
     * Session.getActiveSession().onActivityResult.
     */
    public void startFacebookLogin() {
        Session.openActiveSession(mActivity, true, mSessionCallback);
    }

    /**
     * Closes the active session and clears its cached token.
     */
    public void closeFacebookSession() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        sExchangedToken = null;
    }

    /**
     * Called when the host is destroyed: this delegate no longer hears the session.
     */
    public void cleanUp() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(mSessionCallback);
        }
        mActivity = null;
        mCallback = null;
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (mActivity == null) {
            return;
        }

        if (exception != null) {
            Log.w(TAG, "Facebook session " + state, exception);
            if (mCallback != null) {
                mCallback.onDelegateError();
            }
        }

        if (state.isClosed()) {
            sExchangedToken = null;
        } else if (state == SessionState.OPENED) {
            exchangeToken(session.getAccessToken());
        }
    }

    private void exchangeToken(String accessToken) {
        if (TextUtils.equals(accessToken, sExchangedToken)) {
            return;
        }
        sExchangedToken = accessToken;

        // Cleared again by EspnUserManager.logoutAndClearData.
        EspnUserManager.getInstance(mActivity).setIsFacebookUser(true);

        Uri connectUrl = EspnOnboarding.getInstance().getListener().getFacebookConnectUrl().buildUpon()
                .appendQueryParameter(PARAM_ACCESS_TOKEN, accessToken)
                .build();
        String url = EspnOnboardingUtil.appendLangToUrl(connectUrl.toString());

        Intent loginIntent = EspnOnboardingUtil.getWebLoginIntent(mActivity, mUseSupport, url, "extra_is_login");
        mActivity.startActivityForResult(loginIntent, EspnOnboarding.LOGIN_REQUEST_CODE);
    }
}
