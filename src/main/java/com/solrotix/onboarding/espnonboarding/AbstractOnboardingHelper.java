package com.solrotix.onboarding.espnonboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.disney.id.android.DIDException;
import com.disney.id.android.DIDSessionConfig;
import com.disney.id.android.DIDSessionDelegate;

import java.util.List;

/**
 * Abstract class that must be implemented in order to use the onboarding UI
 */
public abstract class AbstractOnboardingHelper implements DIDSessionDelegate {

    public static final String LOGIN_SUCCESSFUL_ACTION = "LOGIN_SUCCESSFUL";
    public static final String REGISTER_SUCCESSFUL_ACTION = "REGISTER_SUCCESSFUL";
    public static final String LOGOUT_SUCCESSFUL_ACTION = "LOGOUT_SUCCESSFUL";
    public static final String START_LANDING_INTENT = "START_LANDING_INTENT";
    /**
     * Receivers filter on the string value "FINISH_ONBOARDING_ACTION", not the constant's name.
     */
    public static final String CLOSE_ONBOARDING_ACTION = "FINISH_ONBOARDING_ACTION";
    /**
     * The value ends in "_INTENT" even though the constant ends in "_ACTION".
     */
    public static final String UPDATE_SUCCESSFUL_ACTION = "UPDATE_SUCCESSFUL_INTENT";
	/**
	 * Set by onCreate and cleared by the next onLogin, so only the login right after a create
	 * counts as a registration.
	 */
	private boolean mWasRegistration;

	public abstract void onTrackPage(String pageName);

	public void onActivityResume(Context context) {
		// ok to leave empty
	}

	public void onActivityPause(Context context) {
		// ok to leave empty
	}

	public void onActivityDestroy(Context context) {
		// ok to leave empty
	}

    public abstract String getLoginUrl();

    public abstract String getRegisterUrl();

    public abstract Uri getFacebookConnectUrl();

    /**
     * On facebook button clicked, but event not tracked
     */
    public abstract void onLoginStarted();

    /**
     * Get the Image ID for the bottom logo
     */
    public abstract int getLogoResource();

    /**
     * Called when the get started button is clicked; starts registration by default
     *
     * @param context activitiy context
     */
    public void onGetStartedClicked(Context context, boolean useSupport) {
        // Uses the application context from EspnOnboarding, so initialize must have run first.
        EspnUserManager.getInstance(EspnOnboarding.getInstance().getApplicationContext()).register(context, useSupport);
    }

    /**
     * Return if Later text should be shown on the login screen
     * @return true if a "Later" text should be shown on login screen as a skip
     */
    public boolean shouldUseLaterText() {
        return true;
    }

    /**
     * Get list of resource IDs of images to display in the image view
     */
    public abstract List<WelcomeImagePhoto> getWelcomeImagePhotos();

    /**
     * After signing in with Disney ID, clients can perform any task
     * needed following that, such as migrating user accounts
     * @param context activity context
     */
    public void onNewSignInRegistration(Context context) {
        // ok to leave empty
    }

    /**
     * After Data module has been updated and user is set to logged in,
     * it is callbacked here so clients can use the logged in status, as needed
     * @param context activity context
     */
    public void onSignInSuccessful(Context context) {
        sendLocalBroadcast(LOGIN_SUCCESSFUL_ACTION);
    }

    /**
     * after the user signed out of the application
     * @param context activity context
     */
    public void onSignOutSuccessful(Context context) {
        sendLocalBroadcast(LOGOUT_SUCCESSFUL_ACTION);
    }

    /**
     * After the user successfully registers
     * @param context activity context
     */
    public void onRegisterSuccess(Context context) {
        sendLocalBroadcast(REGISTER_SUCCESSFUL_ACTION);
    }

    /**
     * after the user has successfully updated from Blue to DID
     * @param context activity context
     */
    public void onBlueToDIDUpdateSuccessful(Context context) {
        sendLocalBroadcast(UPDATE_SUCCESSFUL_ACTION);
    }

    /**
     * If the landing page needs to be shown, do this callback after the user logs in.
     * if an activity is passed in, the application should finish that activity
     * @param context activitiy context
     */
    public void onStartLandingIntent(Context context, boolean isFirstTimeUser) {
        // The broadcast goes out before the activity finishes; any other context only gets the
        // broadcast.
        if (context instanceof Activity) {
            sendLocalBroadcast(START_LANDING_INTENT);
            ((Activity) context).finish();
        } else {
            sendLocalBroadcast(START_LANDING_INTENT);
        }
    }

    /**
     * get the Client ID set for all clients, but can be set for specific vertical
     * @param context activity's context
     * @return client ID
     */
    public String getDisneyIDClientID(Context context) {
        // Read from a string resource; override to use a client ID for a specific vertical.
        return context.getString(R.string.CLIENT_ID);
    }

    /**
     * Get the CSS for Disney ID webview css
     * @param context activity's context
     * @return css string
     */
    public String getDisneyIDCSS(Context context) {
        return context.getString(R.string.css_override);
    }

    /**
     * set the environment used by the light box
     * @return environment used
     */
    public EspnOnboarding.LightBoxEnv getDisneyIDEnv() {
        // PROD by default, which also turns off the debug logging in log().
        return EspnOnboarding.LightBoxEnv.PROD;
    }

    /**
     * Final so the order holds: cookies and data module are updated first, then exactly one
     * success callback runs, then onboarding is told to close.
     */
    @Override
    public final void onLogin() {
        log("onLogin called");
        EspnOnboardingUtil.updateCookieAndDataModule();

        // The flag is reset here, so any later login reports as a sign-in.
        if (mWasRegistration) {
			onRegisterSuccess(EspnOnboarding.getInstance().getApplicationContext());
			mWasRegistration = false;
		} else {
            onSignInSuccessful(EspnOnboarding.getInstance().getApplicationContext());
        }
        sendLocalBroadcast(CLOSE_ONBOARDING_ACTION);
    }

    /**
     * Marks the next onLogin as a registration rather than a sign-in.
     */
    @Override
    public final void onCreate() {
        log("onCreate called");
		mWasRegistration = true;
    }

    @Override
    public final void onLogout() {
        log("onLogout called");
        onSignOutSuccessful(EspnOnboarding.getInstance().getApplicationContext());
    }

    @Override
    public void onLowTrust() {
        log("onLowTrust called");
    }

    @Override
    public void onReauth() {
        log("on reauth called");
    }

    @Override
    public void onRefresh() {
        log("on refresh called");
    }

    @Override
    public void onUpdate(String s) {
        log(s);
    }

    @Override
    public void onOptIn(String s) {
        log(s);
    }

    /**
     * A forced token refresh is reported as a sign-in, so LOGIN_SUCCESSFUL is broadcast again
     * unless this is overridden.
     */
    @Override
    public void onForceTokenRefreshSuccess() {
        onSignInSuccessful(EspnOnboarding.getInstance().getApplicationContext());
    }

    @Override
    public void onForceTokenRefreshFailure(DIDException e) {
        log(e);
    }

    @Override
    public void onRefreshGuestDataSuccess() {
        log("guest data refreshed");
    }

    @Override
    public void onRefreshGuestDataFailure(DIDException e) {
        log(e);
    }

    /**
     * Updates data and reports a sign-in, but unlike onLogin it sends no CLOSE_ONBOARDING_ACTION
     * broadcast.
     */
    @Override
    public final void onLoginBlueSuccess() {
        EspnOnboardingUtil.updateCookieAndDataModule();

        onSignInSuccessful(EspnOnboarding.getInstance().getApplicationContext());
    }

    @Override
    public void onLoginBlueFailure(DIDException e) {
        e.printStackTrace();
        // A failed Blue login clears local user data before logging.
        EspnUserManager.getInstance().logoutAndClearData();
        log("onLoginBlueFailure called");
        log(e);
    }

    @Override
    public void onClose() {
        log("onClose called");
    }

    @Override
    public void onError(DIDException e) {
        e.printStackTrace();
        log(e);
    }

    /**
     * log the callback statement
     * @param statement
     */
    private void log(String statement) {
        if (TextUtils.isEmpty(statement)) {
            return;
        }
        // Logging happens only in QA, DEV and STG; getEnvironment maps unknown strings to PROD, so
        // those stay silent too.
        switch (EspnOnboarding.LightBoxEnv.getEnvironment(DIDSessionConfig.getEnv())) {
            case PROD:
                break;
            case QA:
            case DEV:
            case STG:
                Log.d("DID", statement);
                break;
        }
    }

    /**
     * Log the exception
     * @param exception Exception thrown
     */
    protected void log(Exception exception) {
        // Null exceptions and empty messages are dropped without logging.
        if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
            switch (EspnOnboarding.LightBoxEnv.getEnvironment(DIDSessionConfig.getEnv())) {
                case PROD:
                    break;
                case QA:
                case DEV:
                case STG:
                    Log.e("DID", exception.getMessage());
                    exception.printStackTrace();
                    break;
            }
        }
    }

    /**
     * Send a local broadcast to an intent
     * @param intentFilterMessage
     */
    protected void sendLocalBroadcast(String intentFilterMessage) {
        // The action string is the intent's only content; local broadcasts reach only receivers in
        // this app that registered the same action.
        Intent i = new Intent(intentFilterMessage);
        LocalBroadcastManager.getInstance(EspnOnboarding.getInstance().getApplicationContext()).sendBroadcast(i);
    }
}
