/*
 * Runs the welcome screen: a pager of promotions fetched for the welcome page, an onboarding
 * fragment for sign-in, and an optional way to skip signing in. Results arrive through EventBus,
 * with the activity registered only between onStart and onStop. A completed sign-in starts a chain
 * of fetches: single sign-on token, then session, then device registration. Each step is started
 * by the event the previous one posts, and the last step stores the authentication key and leaves
 * the screen. If the activity stops while the user is signed in but the device is not registered,
 * it logs out so the chain is not left half done.
 */
package com.solrotix.pass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.solrotix.onboarding.espnonboarding.EspnOnboarding;
import com.solrotix.onboarding.espnonboarding.EspnOnboardingFragment;
import com.solrotix.onboarding.espnonboarding.EspnUserManager;
import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.fetcher.InitializationFetcher;
import com.solrotix.pass.fetcher.PageFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.model.csg.CreateSession;
import com.solrotix.pass.model.csg.RegisterDevice;
import com.solrotix.pass.model.ssoToken.SingleSignOn;
import com.solrotix.pass.ui.adapters.WelcomePagerAdapter;
import com.solrotix.pass.ui.fragments.ErrorMessageDialogFragment;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.utils.PrefsUtils;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

/**
 * Class for Welcome
 */
public class WelcomeActivity extends BaseInjectActivity implements OnboardingListener.OnboardingEventListener,
        ErrorMessageDialogFragment.ErrorMessageDialogListener{

    public static final String PAGE_NAME = "Welcome";
    public static final String EXTRA_LOAD_HOME_ACTIVITY = "load_home_activity";
    public static final String EXTRA_ALLOW_LOG_IN_LATER = "log_in_later";
    private static final String FRAGMENT_TAG = "onboarding_fragment";
    private static final String TAG = LogUtils.makeLogTag(WelcomeActivity.class);

    @Inject
    protected InitializationFetcher mInitializationFetcher;

    @Bind(R.id.welcome_log_in_later_text)
    protected TextView mLoginLaterTextView;

    @Inject
    OnboardingListener mOnboardingListener;

    @Inject
    protected PageFetcher mPageFetcher;

    @Bind(R.id.welcome_progress_bar)
    protected ProgressBar mProgressbar;
    /**
     * Set when onboarding reports a login has started and cleared on every resume; while set, both
     * lifecycle tracking hooks return false. Volatile so a write on one thread is visible to reads
     * on another.
     */
    private volatile boolean mSigninStarted;
    /**
     * Guards onSigninComplete against repeated calls; it is reset in onStop so that a later
     * sign-in can run the chain again.
     */
    private volatile boolean mSigninCompleted;

    @Bind(R.id.welcome_view_pager)
    protected ViewPager mViewPager;

    @Bind(R.id.welcome_view_pager_indicator)
    protected CirclePageIndicator mViewPagerIndicator;

    @Inject
    protected ContentDirectFetcher mContentDirectFetcher;

    private EspnOnboardingFragment mOnboardingFragment;
    /**
     * Promotions are fetched on the first resume only; later resumes keep what is shown, and a
     * reload needs the retry button.
     */
    private boolean mIsFirstLaunch = true;
    private boolean mAllowLoginLater;
    private boolean mLoadHomeActivity;
    private boolean mIsTablet;

    @Override
    void configureComponent() {
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp) getApplication()).videoAppComponent())
                .build().inject(this);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    boolean trackLifecycleExit() {
        LogUtils.LOGD(TAG, "trackLifecycleExit: " + mSigninStarted);
        return !mSigninStarted;
    }

    @Override
    boolean trackLifecycleEnter() {
        LogUtils.LOGD(TAG, "trackLifecycleEnter: " + mSigninStarted);
        return !mSigninStarted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        mApplicationTracker.trackWelcomePage();

        // Both flags default to true when the launcher passes no extra; when log-in-later is
        // disallowed, the text is hidden but still keeps its space.
        mAllowLoginLater = getIntent().getBooleanExtra(EXTRA_ALLOW_LOG_IN_LATER, true);
        mLoadHomeActivity = getIntent().getBooleanExtra(EXTRA_LOAD_HOME_ACTIVITY, true);
        if (!mAllowLoginLater) {
            mLoginLaterTextView.setVisibility(View.INVISIBLE);
        }

        // The fragment is created with the shared listener and added into the container, and the
        // listener then routes its sign-in callbacks to this activity.
        mOnboardingFragment = EspnOnboarding.getInstance().getOnboardingFragment(mOnboardingListener);
        mOnboardingFragment.setUseSupport(true);
        getSupportFragmentManager().beginTransaction().add(R.id.welcome_fragment_container, mOnboardingFragment, FRAGMENT_TAG).commit();
        mOnboardingListener.setOnboardingEventListener(this);

        // This flag decides navigation and back handling: a tablet never starts PageActivity from
        // here and records the welcome pref on back.
        mIsTablet = getResources().getBoolean(R.bool.tablet);
    }

    @Override
    protected void onStart() {
        LogUtils.LOGD(TAG, "onStart");
        super.onStart();
        // Because the activity registers here and unregisters in onStop, fetch results posted
        // while it is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        LogUtils.LOGD(TAG, "onResume");
        super.onResume();

        // Clearing the flag on each resume means the tracking hooks skip only the exit and
        // re-entry that follow onLoginStarted.
        mSigninStarted = false;

        if (mIsFirstLaunch) {
            mIsFirstLaunch = false;
            fetchPromotions();
        }

        // The fragment's buttons follow the stored login state: a logged-in user sees the
        // finishing container instead of the login buttons.
        if (EspnUserManager.getInstance(this).isLoggedIn()) {
            if (mOnboardingFragment != null) {
                mOnboardingFragment.showFinishingContainer();
                mOnboardingFragment.hideLoginButtons();
            }
        } else {
            if (mOnboardingFragment != null) {
                mOnboardingFragment.hideFinishingContainer();
                mOnboardingFragment.showLoginButtons();
            }
        }

        if (mAllowLoginLater) {
            mLoginLaterTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        LogUtils.LOGD(TAG, "onStop");
        super.onStop();
        EventBus.getDefault().unregister(this);

        mSigninCompleted = false;
        // A user left logged in without a registered device is logged out here, so the next visit
        // starts sign-in again instead of resuming a partial one.
        if (EspnUserManager.getInstance(this).isLoggedIn() && !EspnUserManager.getInstance(this).deviceRegistered()) {
            LogUtils.LOGD(TAG, "onStop: Logging Out");
            EspnOnboarding.getInstance().logout(this, mOnboardingListener);
        }
    }

    /**
     * Hides any error view, shows the spinner and requests the welcome page; the result comes back
     * as a Page or a PassError event.
     */
    private void fetchPromotions() {
        mErrorView.setVisibility(View.GONE);
        mProgressbar.setVisibility(View.VISIBLE);
        mPageFetcher.fetchWelcomePageData();
    }

    /**
     * Delivered on the main thread; pages posted for other names are skipped by a case-insensitive
     * name check.
     */
    public void onEventMainThread(Page page) {
        if (page.getPageName().equalsIgnoreCase(PAGE_NAME)) {
            displayPromotions(page.getPromotions());
        }
    }

    public void onEventMainThread(PassError passError) {
        //ignore if we already handled it through onboarding
        if (!mOnboardingListener.handlePassError(passError, this)) {
            //only handle errors for the welcome page
            if (passError.getErrorData() != null && passError.getErrorData().equals(AppConfigUtils.getWelcomePageID())) {
                // Reaching here means onboarding did not handle the error and it is tagged with
                // the welcome page ID. The screen resets to the login buttons, hides the pager and
                // shows an error message.
                LogUtils.LOGE(TAG, "Received Error: " + passError.getErrorReason());
                if (mOnboardingFragment != null) {
                    mOnboardingFragment.hideFinishingContainer();
                    mOnboardingFragment.showLoginButtons();
                }
                if (mAllowLoginLater) {
                    mLoginLaterTextView.setVisibility(View.VISIBLE);
                }
                mProgressbar.setVisibility(View.GONE);
                mViewPager.setVisibility(View.INVISIBLE);
                mViewPagerIndicator.setVisibility(View.GONE);

                // Only the NETWORK reason maps to the network message; every other reason gets the
                // generic one.
                if (passError.getErrorReason() == PassError.ErrorReason.NETWORK) {
                    showError(R.string.error_network_unavailable);
                } else {
                    showError(R.string.error_generic);
                }
            }
        }
    }

    @OnClick(R.id.welcome_log_in_later_text)
    public void onLogInLaterClicked() {
        navigateToNextScreen();
    }

    @OnClick(R.id.view_error_retry)
    public void onRetryClicked() {
        if (isNotAFastClick()) {
            LogUtils.LOGD(TAG, "Retrying...");
            fetchPromotions();
        }
    }

    private void navigateToNextScreen() {
        // The work is posted to the UI thread because onEvent(RegisterDevice) is delivered on the
        // posting thread, which need not be the main one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //set pref to check next time
                PrefsUtils.setPrefHasPassedWelcomeScreen(WelcomeActivity.this);

                //for phones, just load Home Activity
                if (!mIsTablet && mLoadHomeActivity) {
                    // There are three outcomes. A phone with home loading starts PageActivity on
                    // the home page ID. Any device without home loading returns RESULT_OK to its
                    // caller. A tablet with home loading does neither and only finishes.
                    Intent intent = new Intent(WelcomeActivity.this, PageActivity.class);
                    intent.putExtra(PageActivity.EXTRA_PAGE_ID, AppConfigUtils.getHomePageId());
                    startActivity(intent);
                } else if (!mLoadHomeActivity) {
                    setResult(RESULT_OK);
                }

                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //if it's a tablet, just set the pref and exit
        if (mIsTablet) {
            //set pref to check next time
            PrefsUtils.setPrefHasPassedWelcomeScreen(this);
        }
        super.onBackPressed();
    }

    @Nullable
    @OnClick(R.id.welcome_modal_background)
    public void onModalBackgroundClicked() {
        //set pref to check next time
        PrefsUtils.setPrefHasPassedWelcomeScreen(this);
        // Records the pref and finishes without starting PageActivity or setting a result.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the onboarding fragment first, so it sees every result before the default
        // handling runs.
        if (mOnboardingFragment != null) {
            mOnboardingFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSigninComplete() {
        LogUtils.LOGD(TAG, "onSigninComplete");
        // Repeated completion messages are dropped until onStop resets the flag, so the token
        // chain starts at most once between stops.
        if (mSigninCompleted) {
            LogUtils.LOGD(TAG, "onSigninComplete: Already Received Sign In Complete Message");
            return;
        }
        mSigninCompleted = true;
        if (mOnboardingFragment != null) {
            mOnboardingFragment.showFinishingContainer();
            mOnboardingFragment.hideLoginButtons();
        }

        mLoginLaterTextView.setVisibility(View.GONE);

        // Starts the sign-on chain; the token arrives as a SingleSignOn event and is handled in
        // onEvent below.
        mInitializationFetcher.fetchSingleSignOnToken();
    }

    @Override
    public void onSigninCancelled() {
        LogUtils.LOGD(TAG, "onSigninCancelled");
        // Cancellation, network errors and other errors all restore the login buttons and, where
        // allowed, the skip text; the two error cases also show a toast.
        if (mOnboardingFragment != null) {
            mOnboardingFragment.hideFinishingContainer();
            mOnboardingFragment.showLoginButtons();
        }
        if (mAllowLoginLater) {
            mLoginLaterTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetworkError() {
        LogUtils.LOGE(TAG, "onNetworkError");
        if (mOnboardingFragment != null) {
            mOnboardingFragment.hideFinishingContainer();
            mOnboardingFragment.showLoginButtons();
        }
        if (mAllowLoginLater) {
            mLoginLaterTextView.setVisibility(View.VISIBLE);
        }

        Toast.makeText(this, getString(R.string.login_network_error_toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        LogUtils.LOGE(TAG, "onError");
        if (mOnboardingFragment != null) {
            mOnboardingFragment.hideFinishingContainer();
            mOnboardingFragment.showLoginButtons();
        }
        if (mAllowLoginLater) {
            mLoginLaterTextView.setVisibility(View.VISIBLE);
        }

        Toast.makeText(this, getString(R.string.login_error_toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginStarted() {
        LogUtils.LOGD(TAG, "onLoginStarted");
        mSigninStarted = true;
    }

    @Override
    public void onSignoutComplete() {
        LogUtils.LOGD(TAG, "onSignoutComplete");
    }

    /**
     * These onEvent methods run on the thread that posted the event, so each one only starts the
     * next fetch; here the token is forwarded to create a session.
     */
    public void onEvent(SingleSignOn response) {
        LogUtils.LOGD(TAG, "Received Single Sign On Token");
        mInitializationFetcher.fetchInitialCreateSession(response.token);
    }

    public void onEvent(CreateSession createSession) {
        LogUtils.LOGD(TAG, "Received Create Session");
        // The session ID from the response is used to register this device.
        mContentDirectFetcher.fetchRegisterDevice(createSession.SessionId);
    }

    public void onEvent(RegisterDevice registData) {
        LogUtils.LOGD(TAG, "Received Register Device");
        // The key is saved and the device marked registered before leaving, ahead of the onStop
        // check that logs out users without a registered device.
        AccountUtils.getInstance(this).setAuthenticationKey(registData.PhysicalDevice.AuthenticationKey);
        EspnUserManager.getInstance(this).registerDevice(true);

        //go to home page
        navigateToNextScreen();
    }

    @Override
    public void onErrorMessageDialogResponse() {

    }

    private void displayPromotions(List<Page.PageItem.Promotion> promotions) {
        mProgressbar.setVisibility(View.GONE);

        mViewPager.setVisibility(View.VISIBLE);
        // The indicator shows only for two or more promotions; with one or none it is INVISIBLE,
        // so the layout keeps its space. For example, three promotions make both the pager and the
        // indicator visible.
        if (promotions.size() > 1) {
            mViewPagerIndicator.setVisibility(View.VISIBLE);
        } else {
            mViewPagerIndicator.setVisibility(View.INVISIBLE);
        }
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(getSupportFragmentManager(), promotions);
        mViewPager.setAdapter(adapter);
        // setViewPager needs a pager that already has an adapter, which is why it runs after
        // setAdapter.
        mViewPagerIndicator.setViewPager(mViewPager);
    }
}
