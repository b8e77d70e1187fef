package com.solrotix.onboarding.espnonboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.disney.id.android.DIDSession;
import com.disney.id.android.DIDSessionConfig;

/**
 * This class is used to start the onboarding process.
 */
public class EspnOnboarding {

    /**
     * Stays empty until the first initialize call sets it.
     */
    public static String SHARED_PREFS_NAME = "";

    //Request code constants for activity result
    public static final int LOGIN_REQUEST_CODE = 1,
            REGISTER_REQUEST_CODE = 2,
            FB_REQUEST_CODE = 3;
    /**
     * These are compared against resultCode; 1 equals Activity.RESULT_FIRST_USER and differs from
     * RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int ACTION_SUCCESS = 1,
            ACTION_FAIL = 2;


    private static EspnOnboarding sOnboardingInstance = null;

    private Context mApplicationContext;

    private AbstractOnboardingHelper mOnboardingListener;
    private boolean mIsDIDSignIn;
    private boolean mDoRetainCookies;
	private DIDSession mDisneyIDSession;

	EspnOnboarding(Context context, boolean useDisneyIDSession, AbstractOnboardingHelper helper) {
        mOnboardingListener = helper;
		mIsDIDSignIn = useDisneyIDSession;
        // Only the application context is kept, so this singleton never holds on to an Activity.
        mApplicationContext = context.getApplicationContext();

		// Without DID the session stays null until updateToUseDID creates it.
		if (mIsDIDSignIn) {
			startDisneyIDSession();
		}
    }

    /**
     * Initialize an EspnOnboarding Object. This should get called at the
     * application level so that the class initializes with your specified values
     * for persisting user data
     *
      * @param context Application context
     * @param sharedPrefsFileName the name for the shared preferences file
     * @param onboardingListener implements all methods of the AbstractOnboardingHelper
     * @param loggedInWithDID boolean variable indicating whether to initilize with DID enabled
     */
    public static void initialize(Context context, String sharedPrefsFileName, AbstractOnboardingHelper onboardingListener, boolean loggedInWithDID) {
        // Only the first call does anything; later calls ignore every argument, including the
        // prefs name and listener.
        if (sOnboardingInstance == null) {
            SHARED_PREFS_NAME = sharedPrefsFileName;
            // EspnUserManager is initialized before the instance exists, because the constructor
            // may start a DID session that reads the user manager.
            EspnUserManager.initialize(context);
            if (sOnboardingInstance == null) {
                sOnboardingInstance = new EspnOnboarding(context, loggedInWithDID, onboardingListener);
            }
        }
    }


    /**
     * Retrieve an instance of the OnboardingController Class
     *
     * @return EspnOnboarding instance
     */
    public static EspnOnboarding getInstance() {
        // Null until initialize has been called.
        return (sOnboardingInstance == null) ? null : sOnboardingInstance;
    }

    @Deprecated
    AbstractOnboardingHelper getListener() {
        return mOnboardingListener;
    }

    /**
     * Logs out all accounts
     *
     * @param context activity context
     * @param onboardingListener listener for callbacks passed in
     */
    public void logout(Context context, AbstractOnboardingHelper onboardingListener) {
        mOnboardingListener = onboardingListener;
        if (EspnUserManager.getInstance(context).isLoggedIn()) {
			// With cookies retained, local data is kept and only the DID session logs out.
			if (!mDoRetainCookies) {
				EspnUserManager.getInstance(context).logoutAndClearData();
			}

			// DID logout depends on the flag, so a caller that clears mIsDIDSignIn first skips it.
			if (mIsDIDSignIn) {
				mDisneyIDSession.logout();
			}
        }

		// Runs whether or not a user was logged in.
		EspnUserManager.getInstance(context).registerDevice(false);
    }

    /**
     * Start the onboarding activity
     *
     * @param context activity context
     */
    public void startOnboardingActivity(Context context) {
		// Does nothing when a user is already logged in.
		if (EspnUserManager.getInstance(context) != null && !EspnUserManager.getInstance(context).isLoggedIn()) {
            Intent i = new Intent(context, EspnOnboardingActivity.class);
            i.putExtra(EspnOnboardingActivity.KEY_USE_DID, getIsDIDSignIn());
            context.startActivity(i);
        }
    }

    /**
     * Start the onboarding activity with the given listener
     *
     * @param context activity context where call originated
     * @param onboardingListener listener for callbacks passed in
     */
    public void startOnboardingActivity(Context context, AbstractOnboardingHelper onboardingListener) {
		if (EspnUserManager.getInstance(context) != null && !EspnUserManager.getInstance(context).isLoggedIn()) {
            mOnboardingListener = onboardingListener;
            Intent i = new Intent(context, EspnOnboardingActivity.class);
            i.putExtra(EspnOnboardingActivity.KEY_USE_DID, getIsDIDSignIn());
            context.startActivity(i);
        }
    }

    /**
     * Start the onboarding activity with a Bundle argument containing buttons that should be enabled
     *
     * @param context activity context
     * @param onboardingListener listener for callbacks passed in
     * @param args A Bundle with arguments that specify which buttons to use. Optional
     */
    public void startOnboardingActivity(Context context, AbstractOnboardingHelper onboardingListener, @Nullable Bundle args) {
		if (EspnUserManager.getInstance(context) != null && !EspnUserManager.getInstance(context).isLoggedIn()) {
            mOnboardingListener = onboardingListener;
            Intent i = new Intent(context, EspnOnboardingActivity.class);
            i.putExtra(EspnOnboardingActivity.KEY_USE_DID, sOnboardingInstance.getIsDIDSignIn());
            // Extras are added after KEY_USE_DID, so a bundle that carries that key overrides it.
            if (args != null) {
                i.putExtras(args);
            }
            context.startActivity(i);
        }
    }

    /**
     * Use support annotations. For DID Login, Support fragments are required. Otherwise, Tablet issues occur with regular fragments.
     * @param context Activity context
     * @param onboardingListener listener for callbacks passed in
     */
    public void startSupportOnboardingActivity(Context context, @NonNull AbstractOnboardingHelper onboardingListener) {
        if (EspnUserManager.getInstance(context) != null && !EspnUserManager.getInstance(context).isLoggedIn()) {
            mOnboardingListener = onboardingListener;
            Intent i = new Intent(context, EspnOnboardingActivity.class);
            i.putExtra(EspnOnboardingActivity.KEY_USE_DID, sOnboardingInstance.getIsDIDSignIn());
            // The activity reads this as mUseSupport.
            i.putExtra(EspnOnboardingActivity.KEY_USE_APPCOMPAT, true);
            context.startActivity(i);
        }
    }

    /**
     * Return a fragment to use
     * @param onboardingListener listener for callbacks passed in
     * @return An Espn Onboarding Fragment
     */
    public EspnOnboardingFragment getOnboardingFragment(@NonNull AbstractOnboardingHelper onboardingListener) {
        mOnboardingListener = onboardingListener;
        return EspnOnboardingFragment.createOnboardingFragment(sOnboardingInstance.getIsDIDSignIn());
    }

    /**
     *
     * @return true if using DID for sign in. False otherwise
     */
    public boolean getIsDIDSignIn() {
        return mIsDIDSignIn;
    }

	/**
	 * @param retain if set to true, cookie information your app currently holds will
	 *               be retained even after a logout call
	 */
	public void setDoRetainCookies(boolean retain) {
		mDoRetainCookies = retain;
	}

    /**
     * Specify if the app wants to update to use DID or not, with added parameters
     *
     * @param onboardingListener listener for callbacks passed in
     */
    public void updateToUseDID(AbstractOnboardingHelper onboardingListener) {
        mOnboardingListener = onboardingListener;

		// An existing session is reused; the listener is passed only when a session is first
		// created.
		if (mDisneyIDSession == null) {
			mDisneyIDSession = new DIDSession(mApplicationContext, mOnboardingListener);
        }
        mIsDIDSignIn = true;
        startDisneyIDSession();
        // Together with the two calls inside updateDIDSignInPage, onNewSignInRegistration runs
        // three times per call.
        mOnboardingListener.onNewSignInRegistration(mApplicationContext);
    }

    /**
     * Specify if the app wants to update to use DID or not, with default parameters
     */
    public void updateToUseDID() {
		if (mDisneyIDSession == null) {
			mDisneyIDSession = new DIDSession(mApplicationContext, mOnboardingListener);
		}
        mIsDIDSignIn = true;
        startDisneyIDSession();
        mOnboardingListener.onNewSignInRegistration(mApplicationContext);
    }

    /**
     * Specify if the app wants to update to use Global reg or not, with added parameters
     * @param context activity context
     *
     * @return true if we have updated, false if we have not
     */
	public boolean updateToGlobalReg(Context context) {
		// Cleared before logout, so logout skips mDisneyIDSession.logout(); the session is stopped
		// directly instead.
		mIsDIDSignIn = false;
		boolean updated = false;

		if (mDisneyIDSession != null) {
			mDisneyIDSession.stop();
			logout(context, mOnboardingListener);
            getInstance().logout(context, mOnboardingListener);
            mDisneyIDSession = null;
            updated = true;
        } else {
            // With no session there is nothing to stop; the listener is only notified and false is
            // returned.
            mOnboardingListener.onNewSignInRegistration(mApplicationContext);
        }

        return updated;
    }

    /**
     * Specify if the app wants to update to use Global reg or not, with default parameters
     *
     * @return true if we have updated, false if we have not
     */
    public boolean updateToGlobalReg() {
        mIsDIDSignIn = false;
        boolean updated = false;

        if (mDisneyIDSession != null) {
            mDisneyIDSession.stop();
            logout(mApplicationContext, mOnboardingListener);
            mDisneyIDSession = null;
            updated = true;
        } else {
            mOnboardingListener.onNewSignInRegistration(mApplicationContext);
        }

        return updated;
    }

    /**
     *
     * @return application context
     */
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Keeps this order: the environment is set before loadConfig, and the client ID and CSS after
     * it.
     */
    private void updateDIDSignInPage() {
        mOnboardingListener.onNewSignInRegistration(mApplicationContext);
        // toString returns the raw name, e.g. "PROD", which LightBoxEnv.getEnvironment maps back
        // to the enum.
        DIDSessionConfig.setEnv(mOnboardingListener.getDisneyIDEnv().toString());
        DIDSessionConfig.loadConfig(mApplicationContext);
        DIDSessionConfig.setClientId(mOnboardingListener.getDisneyIDClientID(mApplicationContext));
        DIDSessionConfig.setDebug(false);
        String cssOverrideUrl = mOnboardingListener.getDisneyIDCSS(mApplicationContext);
        // An empty CSS string leaves the current override setting unchanged.
        if (!TextUtils.isEmpty(cssOverrideUrl)) {
            DIDSessionConfig.setCssOverrideUrl(cssOverrideUrl);
        }

        mOnboardingListener.onNewSignInRegistration(mApplicationContext);
    }

    private void startDisneyIDSession() {
        // Configuration is applied before the session is created and started.
        updateDIDSignInPage();
		if (mDisneyIDSession == null) {
			mDisneyIDSession = new DIDSession(mApplicationContext, mOnboardingListener);
        }
        mDisneyIDSession.start();
        // if we have a blue cookie, migrate it over
        if (EspnUserManager.getInstance(mApplicationContext).isLoggedIn()
                && !TextUtils.isEmpty(EspnUserManager.getInstance(mApplicationContext).getEspnCredentialBlue())) {
            mDisneyIDSession.migrateFromBlueCookie(EspnUserManager.getInstance(mApplicationContext).getEspnCredentialBlue());
        }
    }

    DIDSession getDisneyIDSession() {
        return mDisneyIDSession;
    }

    /**
     * Environment provider for DID Lightbox
     */
    public enum LightBoxEnv {
        QA("QA"),
        STG("STG"),
        DEV("DEV"),
        PROD("PROD");

        private String mEnv;

        private LightBoxEnv(String env) {
            mEnv = env;
        }

        @Override
        public String toString() {
            return mEnv;
        }

        /**
         * Retrieve the Light Box environment from a string
         * @param env Enviroment pass in
         * @return enviroment form LightBoxEnv type
         */
        public static LightBoxEnv getEnvironment(String env) {
            // Matching is exact and case-sensitive, e.g. "qa" or null returns PROD.
            for (LightBoxEnv e : LightBoxEnv.values()) {
                if (e.mEnv.equals(env)) {
                    return e;
                }
            }
            return PROD;
        }
    }
}
