/*
 * Shared base for the app's activities. Subclasses supply dependency injection, a layout id and
 * two analytics flags. onCreate injects first, loads the app config if needed, fixes orientation,
 * then inflates and binds views. Each resume registers the screen with the cast manager and the
 * analytics libraries, and each pause reverses that. It also keeps the last click time for
 * debouncing.
 */
package com.solrotix.pass.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.solrotix.pass.R;
import com.solrotix.pass.analytics.ApplicationTracker;
import com.solrotix.pass.login.OnboardingListener;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.CommonCastControllerConsumer;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.views.ErrorView;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;

import javax.inject.Inject;

public abstract class BaseInjectActivity extends AppCompatActivity {

    private static final String TAG = LogUtils.makeLogTag(BaseInjectActivity.class);
    /**
     * Minimum gap, in milliseconds of elapsedRealtime, that must pass since the previous
     * isNotAFastClick call for a click to be accepted.
     */
    private static final long FAST_CLICK_THRESHOLD = 500;
    @Inject
    VideoCastManager mVideoCastManager;
    @Nullable
    @Bind(R.id.toolbar)
    protected Toolbar mToolBar;
    @Nullable
    @Bind(R.id.toolbar_title)
    protected TextView mToolBarTitleTextView;
    @Nullable
    @Bind(R.id.error_view)
    protected ErrorView mErrorView;
    @Nullable
    @Bind(R.id.media_route_button)
    protected MediaRouteButton mMediaRouteButton;
    /**
     * Created in onCreate from the injected cast manager, added to the manager in onResume when a
     * cast button exists, and removed in onPause.
     */
    protected VideoCastConsumerImpl mVideoCastConsumer;
    /**
     * Time of the previous isNotAFastClick call. It starts at zero, so the first call passes once
     * the device has been up for at least the threshold.
     */
    private long mLastClickTime = 0L;
    @Inject
    protected ApplicationTracker mApplicationTracker;
    @Inject OnboardingListener mOnboardingListener;

    /**
     * Must inject this activity's fields. onCreate calls it before anything else, so the cast
     * manager and onboarding listener are set before they are used.
     */
    abstract void configureComponent();

    @LayoutRes
    abstract int getLayoutId();

    /**
     * Each flag decides whether onResume or onPause reports foreground entry or exit to the
     * analytics libraries.
     */
    abstract boolean trackLifecycleEnter();
    abstract boolean trackLifecycleExit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        configureComponent();
        // Reloads the stored app configuration when none is set yet. The loading screen is skipped
        // here.
        if (!AppConfigUtils.isAppConfigSet() && !(this instanceof LoadingActivity)) {
            AppConfigUtils.loadAppConfigFromPrefs(this, mOnboardingListener);
        }
        // Phones are locked to portrait before super.onCreate and before the layout is inflated.
        if (!getResources().getBoolean(R.bool.tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must follow setContentView so the optional views can be found, and any view
        // missing from the layout leaves its field null.
        ButterKnife.bind(this);
        mVideoCastConsumer = new CommonCastControllerConsumer(mVideoCastManager);
    }

    @Override
    protected void onResume() {
        // Cast registration runs only for layouts with a route button. When Chromecast is disabled
        // the button is hidden but is still handed to the manager below.
        if (mMediaRouteButton != null) {
            if (!AppConfigUtils.isChromecastEnabled()) {
                mMediaRouteButton.setVisibility(View.GONE);
            } else if (mVideoCastManager != null){
                mMediaRouteButton.setVisibility(View.VISIBLE);
            }
            mVideoCastManager.reconnectSessionIfPossible();
            mVideoCastManager.addMediaRouterButton(mMediaRouteButton);
            mVideoCastManager.addVideoCastConsumer(mVideoCastConsumer);
        }
        // Raised on every resume and matched by the decrement in onPause, so the manager's counter
        // tracks how many screens are in the foreground.
        mVideoCastManager.incrementUiCounter();
        super.onResume();
        if (trackLifecycleEnter()) {
            comScore.onEnterForeground();
            Config.collectLifecycleData(this);
        }
    }

    @Override
    protected void onPause() {
        // Undoes the resume steps: it lowers the UI counter and stops cast callbacks from reaching
        // this screen's consumer.
        mVideoCastManager.decrementUiCounter();
        mVideoCastManager.removeVideoCastConsumer(mVideoCastConsumer);
        super.onPause();
        if (trackLifecycleExit()) {
            comScore.onExitForeground();
            Config.pauseCollectingLifecycleData();
        }
    }

    protected void setToolBarTitle(int stringId) {
        setToolBarTitle(getText(stringId));
    }

    protected void setToolBarTitle(CharSequence title){
        if (mToolBarTitleTextView != null){
            mToolBarTitleTextView.setText(title);
        }
    }

    /**
     * Shows the error view with the message from the given string resource. Layouts without that
     * view only produce a log entry.
     */
    protected void showError(int errorMsgID) {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setMessage(getString(errorMsgID));
        } else {
            LogUtils.LOGE(TAG,
                    "Error view null, check if you have added it to the layout");
        }
    }

    protected void hideError() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        } else {
            LogUtils.LOGE(TAG,
                    "Error view null, check if you have added it to the layout");
        }
    }

    /**
     * Debounces clicks by returning true only when at least FAST_CLICK_THRESHOLD ms have passed
     * since the previous call. For example, calls at 1000 ms and 1300 ms return false for the
     * second. The timestamp is updated on every call, even a rejected one, so a run of quick taps
     * keeps blocking itself.
     */
    public boolean isNotAFastClick() {
        boolean isNotAFastClick = SystemClock.elapsedRealtime() - mLastClickTime >= FAST_CLICK_THRESHOLD;
        mLastClickTime = SystemClock.elapsedRealtime();
        return isNotAFastClick;
    }

}
