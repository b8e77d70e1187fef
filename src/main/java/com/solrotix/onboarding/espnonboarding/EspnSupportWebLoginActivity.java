package com.solrotix.onboarding.espnonboarding;

import android.content.Intent;
import android.os.Bundle;

import com.solrotix.web.EspnSupportWebBrowserActivity;

import java.util.Map;

/**
 * The Global Registration login or registration page (extra "browser_url") in the support-library
 * in-app browser.
 * The web view stores the credentials it captures and closes the page; this activity then
 * reports EspnOnboarding.ACTION_SUCCESS as its result. Leaving without logging in gives
 * RESULT_CANCELED.
 */
public class EspnSupportWebLoginActivity extends EspnSupportWebBrowserActivity {

    private static final String EXTRA_IS_REGISTER = "extra_is_register";

    private boolean mIsRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set to "extra_is_register" for the registration page, "extra_is_login" for the login page.
        mIsRegister = getIntent().getBooleanExtra(EXTRA_IS_REGISTER, false);
    }

    @Override
    public void onLoginStatusChanged(boolean loggedIn) {
        // A response without credentials (false) is a step within the flow, not a failure: the
        // page goes on, and the result stays as it was.
        if (loggedIn) {
            if (mIsRegister) {
                EspnUserManager.getInstance(this).setUserDidRegister(true);
            }
            setResult(EspnOnboarding.ACTION_SUCCESS);
        }
    }

    /**
     * The form keeps what the user typed while the activity is paused.
     */
    @Override
    public boolean useAboutBlankOnPause() {
        return false;
    }

    @Override
    protected Map<String, String> getAdditionalParamsForUrl(String url) {
        return null;
    }

    @Override
    protected void loadAd() {
        // no ads on the login pages
    }

    @Override
    protected String processShareUrl(String url) {
        return url;
    }

    @Override
    protected String processOpenNativeUrl(String url) {
        return url;
    }

    @Override
    protected void trackShare(Intent intent) {
        // sharing is off for the login pages
    }
}
