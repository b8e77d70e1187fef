/*
 * Adapts the onboarding library's callbacks for the app. Getters hand it URLs from AppConfigUtils
 * and fixed settings. The sign-in, registration, sign-out, cancel, start and error callbacks are
 * forwarded to an optional OnboardingEventListener, and sign-in, registration and sign-in page
 * views also go to the ApplicationTracker. Sign-in and registration both pass through
 * handleLoginSuccess before their own tracking call, so the listener hears of success first.
 * handlePassError is the app-side entry point: for session-setup failures it logs out through the
 * onboarding singleton, shows a fatal error dialog and clears the sticky error from the default
 * EventBus.
 */
package com.solrotix.pass.login;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.disney.id.android.DIDException;
import com.solrotix.onboarding.espnonboarding.AbstractOnboardingHelper;
import com.solrotix.onboarding.espnonboarding.EspnOnboarding;
import com.solrotix.onboarding.espnonboarding.WelcomeImagePhoto;
import com.solrotix.pass.R;
import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.ui.fragments.ErrorMessageDialogFragment;
import com.solrotix.pass.utils.AppConfigUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;
import static com.solrotix.pass.utils.LogUtils.makeLogTag;

public class OnboardingListener extends AbstractOnboardingHelper {
    private static final String TAG = makeLogTag(OnboardingListener.class);

    private static final String ONBOARDING_ERROR_FRAGMENT_TAG = "onboarding_error_fragment_tag";
    private static final String TRACK_SIGN_IN = "Sign-In";
    private static final String TRACK_REGISTER = "Register";

    /**
     * Optional and replaceable at any time through the setter; every forward checks it for null,
     * so events that arrive before one is set are dropped silently.
     */
    private OnboardingEventListener mOnboardingEventListener;

    private final ApplicationTracker mApplicationTracker;

    public OnboardingListener(final ApplicationTracker applicationTracker) {
        mApplicationTracker = applicationTracker;
    }

    public void setOnboardingEventListener(final OnboardingEventListener onboardingEventListener) {
        mOnboardingEventListener = onboardingEventListener;
    }

    @Override
    public String getLoginUrl() {
        LOGD(TAG, "Get Login URL: " + AppConfigUtils.getLoginUrl());
        return AppConfigUtils.getLoginUrl();
    }

    @Override
    public String getRegisterUrl() {
        LOGD(TAG, "Get Register URL: " + AppConfigUtils.getRegisterUrl());
        return AppConfigUtils.getRegisterUrl();
    }

    @Override
    public Uri getFacebookConnectUrl() {
        LOGD(TAG, "Get Facebook Connect URL: " + AppConfigUtils.getFacebookConnectUrl());
        return Uri.parse(AppConfigUtils.getFacebookConnectUrl());
    }

    @Override
    public int getLogoResource() {
        LOGD(TAG, "Get Logo Resource");
        return 0;
    }

    @Override
    public List<WelcomeImagePhoto> getWelcomeImagePhotos() {
        LOGD(TAG, "Get Welcome Images");
        return null;
    }

    @Override
    public void onSignInSuccessful(final Context context) {
        LOGD(TAG, "On Sign In Successful");

        handleLoginSuccess();

        mApplicationTracker.trackSignIn();
    }

    @Override
    public EspnOnboarding.LightBoxEnv getDisneyIDEnv() {
        // A constant: the production environment is returned on every call.
        return EspnOnboarding.LightBoxEnv.PROD;
    }

    @Override
    public void onSignOutSuccessful(final Context context) {
        LOGD(TAG, "On Sign Out Successful");
        if (mOnboardingEventListener != null) {
            mOnboardingEventListener.onSignoutComplete();
        }
    }

    @Override
    public void onRegisterSuccess(final Context context) {
        LOGD(TAG, "On Register Successful");

        handleLoginSuccess();

        mApplicationTracker.trackRegistration();
    }

    @Override
    public void onStartLandingIntent(final Context context, final boolean firstTimeUser) {
        LOGD(TAG, "On Start Landing Intent");
    }

    @Override
    public void onTrackPage(final String page) {
        LOGD(TAG, "On Track Page: " + page);
        // TextUtils.equals tolerates a null page; matching is exact and case-sensitive, and both
        // the sign-in and the register page count as a sign-in page view, e.g. "Register" tracks a
        // sign-in page but "register" tracks nothing.
        if (TextUtils.equals(TRACK_SIGN_IN, page) || TextUtils.equals(TRACK_REGISTER, page)) {
            mApplicationTracker.trackSignInPage();
        }
    }

    @Override
    public void onLoginStarted() {
        LOGD(TAG, "On Login Started");
        if (mOnboardingEventListener != null) {
            mOnboardingEventListener.onLoginStarted();
        }
    }

    @Override
    public void onClose() {
        LOGD(TAG, "On Close");
        if (mOnboardingEventListener != null) {
            mOnboardingEventListener.onSigninCancelled();
        }
    }

    @Override
    public void onError(final DIDException error) {
        LOGE(TAG, "onError", error);

        // Only the exact message ERROR_NO_INTERNET maps to onNetworkError; a null error or any
        // other message goes to onError, and with no listener set nothing is forwarded at all.
        if (error != null && TextUtils.equals("ERROR_NO_INTERNET", error.getMessage())
                && mOnboardingEventListener != null) {
            mOnboardingEventListener.onNetworkError();
        } else if (mOnboardingEventListener != null) {
            mOnboardingEventListener.onError();
        }
    }

    private void handleLoginSuccess() {
        LOGD(TAG, "Handle Login Success");
        if (mOnboardingEventListener != null) {
            mOnboardingEventListener.onSigninComplete();
        }
    }

    /**
     * Returns true when the error was handled here, so the caller can skip its own handling; error
     * must be non-null. Only SSO token, device registration and session creation failures qualify.
     */
    public boolean handlePassError(final PassError error, final FragmentActivity act) {
        boolean ensureLogin = PassError.ErrorReason.SSO_TOKEN.equals(error.getErrorReason())
                || PassError.ErrorReason.REGISTER_DEVICE.equals(error.getErrorReason())
                || PassError.ErrorReason.CREATE_SESSION.equals(error.getErrorReason());
        if (ensureLogin) {
            // The user is logged out first, then told; the sticky event is removed last so a
            // subscriber registering later does not receive the same error again and repeat this
            // logout.
            EspnOnboarding.getInstance().logout(act, this);
            showErrorDialog(act);
            EventBus.getDefault().removeStickyEvent(error);
        }
        return ensureLogin;
    }

    private void showErrorDialog(final FragmentActivity act) {
        final int stringId = R.string.fatal_login_error;

        // The tag lets the dialog fragment be looked up later through the support FragmentManager.
        ErrorMessageDialogFragment.newInstance(act.getString(stringId))
                .show(act.getSupportFragmentManager(), ONBOARDING_ERROR_FRAGMENT_TAG);
    }

    public interface OnboardingEventListener {
        void onSigninCancelled();

        void onSigninComplete();

        void onSignoutComplete();

        void onNetworkError();

        void onError();

        void onLoginStarted();
    }
}
