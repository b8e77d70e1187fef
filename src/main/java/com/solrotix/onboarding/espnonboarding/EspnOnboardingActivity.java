/*
 * Shows the onboarding start screen and sends its buttons to EspnUserManager or to the helper.
 * onCreate reads the DID and appcompat extras set by EspnOnboarding and takes the helper from its
 * singleton. Only when DID is off does it build the Facebook delegate and UiLifecycleHelper; the
 * lifecycle methods then forward to them. Successful login, the CLOSE_ONBOARDING_ACTION local
 * broadcast and the trial link all end in a landing-intent callback and finish. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.solrotix.onboarding.espnonboarding;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;

import java.util.List;

public class EspnOnboardingActivity extends Activity implements View.OnClickListener,
        EspnOnboardingDelegate.EspnOnboardingDelegateCallback {

    public static final String PAGE_NAME = "Start Screen";

	/**
	 * Set from EspnOnboarding.getIsDIDSignIn; when false, onCreate creates the Facebook delegate
	 * and helper.
	 */
	public static final String KEY_USE_DID = "onboarding_use_did";
	/**
	 * Set only by startSupportOnboardingActivity and passed on as useSupport to sign-in, register
	 * and get-started.
	 */
	public static final String KEY_USE_APPCOMPAT = "onboarding_use_appcompat";
    public static final String KEY_ENABLE_FB_BUTTON = "fb_button_enable";
    public static final String KEY_ENABLE_GOOGLE_BUTTON = "google_plus_enable";

	private static final String PARAM_LANG = "lang";

    private ImageView mBackground;

    /**
     * Captured once in onCreate, so a listener that EspnOnboarding swaps in later does not reach
     * this activity.
     */
    private AbstractOnboardingHelper mHelper;

	private boolean mUseSupport = false;

	protected EspnOnboardingDelegate mOnboardingDelegate;
	/**
	 * Null in DID mode, which is why each lifecycle forward checks it.
	 */
	private UiLifecycleHelper mFbUiHelper;
	private ImageView mLogoImage;

    /*
     * This receiver launches the starting intent when onboarding is closed
     * and finishes this activity.
     */
    BroadcastReceiver mCloseOnboardingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast comes from AbstractOnboardingHelper.onLogin after the register or
            // sign-in callback, so the landing intent follows login.
            if (mHelper != null) {
                launchStartingIntent();
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// A missing extra reads as false, so a bare start runs the Facebook path.
		boolean enableDid = getIntent().getBooleanExtra(KEY_USE_DID, false);
		mUseSupport = getIntent().getBooleanExtra(KEY_USE_APPCOMPAT, false);

        setContentView(R.layout.onboarding);

        // EspnOnboarding.initialize must already have run, because getInstance returns null before
        // that and this call would throw.
        mHelper = EspnOnboarding.getInstance().getListener();

		EspnOnboardingUtil.setupButtons(getWindow().getDecorView(), this);

        mBackground = (ImageView) findViewById(R.id.did_background);

		if (!enableDid) {
			// The delegate comes first because the UiLifecycleHelper needs its session callback.
			mOnboardingDelegate = new EspnOnboardingDelegate(this, mUseSupport);
			mFbUiHelper = new UiLifecycleHelper(this, mOnboardingDelegate.getSessionCallback());
			mFbUiHelper.onCreate(savedInstanceState);
		}

		// This must follow the findViewById for mBackground, which setupActivityFromHelper writes
		// to.
		setupActivityFromHelper();
        // The receiver is registered last, once the helper and views are ready; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseOnboardingReceiver,
                new IntentFilter(AbstractOnboardingHelper.CLOSE_ONBOARDING_ACTION));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mHelper != null) {
            // Reports the page as "Start Screen" on every onStart, including a return from a login
            // screen.
            mHelper.onTrackPage(PAGE_NAME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mHelper != null) {
            mHelper.onActivityResume(this);
        }

		if (mFbUiHelper != null) {
			mFbUiHelper.onResume();
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHelper != null) {
			mHelper.onActivityPause(this);
		}

		if (mFbUiHelper != null) {
			mFbUiHelper.onPause();
		}
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mFbUiHelper != null) {
			mFbUiHelper.onDestroy();
		}

		if (mOnboardingDelegate != null) {
			mOnboardingDelegate.cleanUp();
		}

        if (mHelper != null) {
            mHelper.onActivityDestroy(this);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseOnboardingReceiver);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mFbUiHelper != null) {
			// Lets the Facebook SDK store its session state so it survives the activity being
			// recreated.
			mFbUiHelper.onSaveInstanceState(outState);
		}
	}

    /*
     * Sets the views in the activity from the helper class
     */
    private void setupActivityFromHelper() {
        if (mHelper != null) {
            List<WelcomeImagePhoto> welcomeImagePhotos = mHelper.getWelcomeImagePhotos();
            // Only the first photo is shown; a null or empty list leaves the layout's own image.
            if (welcomeImagePhotos != null && welcomeImagePhotos.size() > 0) {
                mBackground.setImageResource(welcomeImagePhotos.get(0).getImageResource());
            }
        }
    }

	/**
	 * Handles the on click events for the buttons, and "start trial" text.
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_start_trial) {
			launchTrial();
		} else if (id == R.id.btn_signin) {
			handleSignInBtnClick();
		} else if (id == R.id.btn_get_started) {
			handleGetStartedClicked();
		}

	}

	private void launchTrial() {
        // Reports isFirstTimeUser false and marks onboarding as passed before closing.
        mHelper.onStartLandingIntent(this, false);
        EspnUserManager.getInstance(this).setPassOnboarding(true);
        finish();
    }

    /**
     * Handle sign in button click
     */
    protected void handleSignInBtnClick() {
        // mUseSupport makes the sign-in flow follow the KEY_USE_APPCOMPAT extra.
        EspnUserManager.getInstance(this).signIn(this, mUseSupport);
    }

    /**
     * Handle register button click
     */
    protected void handleRegisterBtnClick() {
        EspnUserManager.getInstance(this).register(this, mUseSupport);
    }

    /**
     * Handle the get started button click
     */
    protected void handleGetStartedClicked() {
        // The default helper implementation starts registration through EspnUserManager.
        mHelper.onGetStartedClicked(this, mUseSupport);
    }

	/**
	 * Dispatches the activity result to the login, register or Facebook session handling
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 1 goes to login and 2 to register; any other code, including FB_REQUEST_CODE 3,
		// goes to the active Facebook session.
		switch (requestCode) {
		case EspnOnboarding.LOGIN_REQUEST_CODE:
			handleLoginCallback(resultCode, data);
			break;

		case EspnOnboarding.REGISTER_REQUEST_CODE:
			handleRegisterCallback(resultCode);
			break;
		default:
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			break;
		}

		// This runs after the dispatch above for every request code.
		if (resultCode == Activity.RESULT_CANCELED) {
			// if canceled, close the Facebook session
			if (mOnboardingDelegate != null) {
				mOnboardingDelegate.closeFacebookSession();
			}
		}
	}

	/**
	 * Checks and handles the login callback.
	 * If using DID onboarding, this must be overriden
	 *
	 * @param resultCode
	 * @param data
	 */
	protected void handleLoginCallback(int resultCode, Intent data) {
		// Only ACTION_SUCCESS (1) counts; RESULT_OK (-1) and RESULT_CANCELED (0) leave the screen
		// open.
		if (resultCode == EspnOnboarding.ACTION_SUCCESS) {
			launchStartingIntent();
            // The caller receives result code 3 (FB_REQUEST_CODE).
            setResult(EspnOnboarding.FB_REQUEST_CODE);
			finish();
		}
	}

	/**
	 * Checks and handles the register callback.
	 * If using DID onboarding, this must be overriden
	 *
	 * @param resultCode
	 */
	protected void handleRegisterCallback(int resultCode) {
		// Registration always reports isFirstTimeUser true, without the SWID check in
		// launchStartingIntent.
		if (resultCode == EspnOnboarding.ACTION_SUCCESS) {
            if (mHelper != null) {
                mHelper.onStartLandingIntent(this, true);
            }
			finish();
		}
	}

	@Override
	public void onDelegateError() {
		// In DID mode the delegate is null, so nothing is closed.
		if (mOnboardingDelegate != null) {
			mOnboardingDelegate.closeFacebookSession();
		}
	}

    /**
     * calls onStartLandingIntent callback from helper
     */
    private void launchStartingIntent() {
        // First-login state is keyed by the credential SWID: a new SWID is recorded and reported
        // as true, and the same SWID later reports false.
        if (!EspnUserManager.getInstance(this).hasLoggedIn(EspnUserManager.getInstance(this).getEspnCredentialSwid())) {
            EspnUserManager.getInstance(this).addHasLoggedInUser(EspnUserManager.getInstance(this).getEspnCredentialSwid());
            mHelper.onStartLandingIntent(this, true);
        } else {
            mHelper.onStartLandingIntent(this, false);
        }
    }
}
