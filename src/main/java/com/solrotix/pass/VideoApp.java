/*
 * Application subclass that builds the dependency component once at startup and then sets up
 * accounts, optional crash reporting, fonts, in-app messaging and two analytics libraries. An
 * activity lifecycle callback tracks the resumed activity and offers an in-app message once, on
 * the first screen past loading and welcome.
 */
package com.solrotix.pass;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;

import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.solrotix.inappmessaging.EspnInAppMessaging;
import com.solrotix.pass.ui.LoadingActivity;
import com.solrotix.pass.ui.PageActivity;
import com.solrotix.pass.ui.WelcomeActivity;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.PrefsUtils;

import io.fabric.sdk.android.Fabric;

public class VideoApp extends Application {

    private VideoAppComponent mVideoAppComponent;

    /**
     * Stays true until an eligible activity resumes; from then on it is false for the rest of the
     * process.
     */
    private boolean mShowInAppMsg = true;
    private Activity mVisibleActivity;

    /**
     * Filled in onCreate by initializeTypefaces; null before that.
     */
    public static class Fonts {
        public static Typeface BENTON;
        public static Typeface BENTON_MEDIUM;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Only VideoAppModule is supplied and the builder defaults the rest; the component is
        // built first so later steps and activities can read it through videoAppComponent().
        mVideoAppComponent = DaggerVideoAppComponent.builder()
                .videoAppModule(new VideoAppModule(this))
                .build();
        AccountUtils.initialize(this);

        // Crash reporting is registered only when the stored preference allows it.
        if (PrefsUtils.shouldRegisterCrashalytics(this)) {
            Fabric.with(this, new Crashlytics());
        }
        initializeTypefaces();
        initInAppMessaging();

        comScore.setAppContext(this.getApplicationContext());
        comScore.setCustomerC2(getString(R.string.comScoreId));
        comScore.setAppName(getString(R.string.comScoreAppName));
        comScore.setPublisherSecret(getString(R.string.comScoreSecret));
        comScore.enableAutoUpdate();

        Config.setContext(this.getApplicationContext());
        Config.setDebugLogging(false);
    }

    public VideoAppComponent videoAppComponent() {
        return mVideoAppComponent;
    }

    private void initializeTypefaces() {
        Fonts.BENTON = Typeface.createFromAsset(getAssets(), "fonts/BentonSans-Regular.ttf");
        Fonts.BENTON_MEDIUM = Typeface.createFromAsset(getAssets(), "fonts/BentonSans-Medium.ttf");
    }

    /**
     * Reads the base URL and app key from AppConfigUtils when the messaging code asks for them,
     * not when this object is created.
     */
    private final EspnInAppMessaging.EspnInAppMessagingRetriever mEspnInAppRetriever = new EspnInAppMessaging.EspnInAppMessagingRetriever() {
        @Override public String getInAppMessageBaseUrl() { return AppConfigUtils.getInAppMessageBaseUrl(); }
        @Override public String getInAppMesageAppKey() { return AppConfigUtils.getInAppMessageAppKey(); }
    };

    private void initInAppMessaging() {
        registerActivityLifecycleCallbacks(new AbstractActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                mVisibleActivity = activity;
                if (mShowInAppMsg) {
                    // show the in-app msg only once
                    mShowInAppMsg = false;
                    // but don't show in-app msg on the loading screen or welcome screen
                    // we'll deal with those later on
                    if (mVisibleActivity == null
                            || mVisibleActivity instanceof LoadingActivity
                            || mVisibleActivity instanceof WelcomeActivity
                            || (mVisibleActivity instanceof PageActivity && !PrefsUtils.hasPassedWelcomeScreen(mVisibleActivity))) {
                        // Ineligible screen: re-arm the flag so the next resumed activity gets the
                        // chance. Example: Loading, then Welcome, then a PageActivity after the
                        // welcome screen was passed, and the message is handled on the
                        // PageActivity resume.
                        mShowInAppMsg = true;
                    } else {
                        // If app config is not set yet or messaging is disabled, nothing is shown,
                        // and the flag stays false, so later resumes do not try again.
                        if (AppConfigUtils.isAppConfigSet() && AppConfigUtils.isInAppMessagingEnabled()) {
                            new EspnInAppMessaging(mVisibleActivity).handleInAppMessaging(mEspnInAppRetriever, AppConfigUtils.isInAppRatingsEnabled());
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                mVisibleActivity = null;
            }
        });
    }
}
