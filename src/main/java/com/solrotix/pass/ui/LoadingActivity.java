/*
 * Runs the launch screen. It either goes straight to the home page or fetches the app
 * configuration first, then routes deep links to a page or game screen. Results arrive as EventBus
 * events, so the activity registers in onResume and unregisters in onPause. An AppConfig event
 * stores the config and calls configureApplication, a Listings event opens the page and game
 * screens, and a PassError shows an error with a retry view. Deep links are only detected in a dry
 * run until a fresh config has arrived, and Google Play Services is checked before any page loads.
 */
package com.solrotix.pass.ui;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;
import static com.solrotix.pass.utils.LogUtils.makeLogTag;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.fetcher.AppConfigFetcher;
import com.solrotix.pass.fetcher.ListingFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.solrotix.pass.model.AppConfig;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.PrefsUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class LoadingActivity extends BaseInjectActivity {
    private static final String TAG = makeLogTag(LoadingActivity.class);

    // Request code of the Google Play Services error dialog.
    private static final int GPS_CHECK_RESULT_CODE = 421;

    /**
     * The scheme picks the handler, the path picks event or product, and the eventId or id query
     * parameter names the target.
     */
    private static final String DEEP_LINK_EVENT_ID_QUERY_PARAM = "eventId";
    private static final String DEEP_LINK_ID_QUERY_PARAM = "id";
    private static final String DEEP_LINK_PATH_PRODUCT = "/showProduct";
    private static final String DEEP_LINK_PATH_EVENT = "/showEvent";
    private static final String DEEP_LINK_SCHEME_HTTP = "http";
    private static final String DEEP_LINK_SCHEME_ESPNPASS = "espnpass";

    @Bind(R.id.loading_logo) ImageView mLogo;

    @Inject
    AppConfigFetcher mAppConfigFetcher;

    @Inject
    ListingFetcher mListingsFetcher;

    /**
     * This field hides the BaseInjectActivity field of the same name; the injector fills both.
     */
    @Inject
    OnboardingListener mOnboardingListener;
    
    @Override
    void configureComponent() {
    	DaggerActivityComponent.builder()
    	        .videoAppComponent(((VideoApp) getApplication()).videoAppComponent())
    	        .build()
    	        .inject(this);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    boolean trackLifecycleExit() {
        return true;
    }

    @Override
    boolean trackLifecycleEnter() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering happens before the fetches below start, so the events they post can reach
        // this activity.
        EventBus.getDefault().register(this);

        // The short path is taken only when the welcome screen was passed, a config is already set
        // and no deep link is present. handleDeepLinking(true) only detects a link, so a launch
        // with a link takes the else branch, and configureApplication acts on the link once the
        // new config arrives.
        if (PrefsUtils.hasPassedWelcomeScreen(this) && AppConfigUtils.isAppConfigSet()
                && !handleDeepLinking(true)) {
            mApplicationTracker.trackAppLaunch();

            if (checkGooglePlayServices()) {
                loadPage(PageActivity.EXTRA_PAGE_ID, AppConfigUtils.getHomePageId());
            }
        } else {
            mAppConfigFetcher.fetchAppConfig();
        }
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the Play Services dialog returns, availability is checked again. If it is ready,
        // the launch restarts from the config fetch; if not, the dialog is shown again.
        if (requestCode == GPS_CHECK_RESULT_CODE) {
            if (checkGooglePlayServices()) {
                mAppConfigFetcher.fetchAppConfig();
            }
        }
    }

    @OnClick(R.id.view_error_retry)
    public void onRetryClicked() {
        if (isNotAFastClick()) {
            LOGD(TAG, "Retry to Fetch App Config");
            mAppConfigFetcher.fetchAppConfig();
        }
    }

    /**
     * Returns false only for a non-success code, after showing the error dialog; cancelling that
     * dialog finishes the activity. If the check itself throws, the error is logged and true is
     * returned, so the launch goes on.
     */
    private boolean checkGooglePlayServices() {
        boolean gpsReady = true;

        try {
            int gpsCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            switch (gpsCheck) {
                case ConnectionResult.SUCCESS:
                    LOGD(TAG, "Google Play Services Up To Date");
                    break;
                default:
                    GooglePlayServicesUtil.showErrorDialogFragment(gpsCheck, this,
                            GPS_CHECK_RESULT_CODE, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    LOGD(TAG, "Cancelled Google Play Services Dialog");
                                    finish();
                                }
                            });
                    gpsReady = false;
                    break;
            }
        } catch (Exception e) {
            LOGE(TAG, "Error Checking for Google Play Services");
        }

        return gpsReady;
    }

    /**
     * Runs after a new AppConfig is stored. It either acts on a deep link, because
     * handleDeepLinking(false) starts the target, or picks the welcome or home page. First boot is
     * cleared only on the non-deep-link path. If Play Services is not ready, nothing loads here.
     */
    private void configureApplication() {
        LOGD(TAG, "Configure Application");
        AppConfigUtils.initAppConfig(this, mOnboardingListener);
        
        if (checkGooglePlayServices() && !handleDeepLinking(false)) {
            Context context = getApplicationContext();
            AccountUtils accountUtils = AccountUtils.getInstance(context);
            accountUtils.setFirstBoot(false);
            
            // The welcome screen shows on every launch when that preference is set, and otherwise
            // until it has been passed once.
            if (PrefsUtils.shouldDisplayWelcomeScreenEverytime(this)
                    || !PrefsUtils.hasPassedWelcomeScreen(this)) {
                LOGD(TAG, "Configure Application: First Launch");
                loadWelcomePage();
            } else {
                LOGD(TAG, "Configure Application: Not First Launch");
                loadPage(PageActivity.EXTRA_PAGE_ID, AppConfigUtils.getHomePageId());
            }
        }
    }

    /**
     * Handle incoming deep linking intent if it exists. Before the application is fully configured,
     * this method should be run in a dry-run mode, where it only checks for the presence of a deep
     * linking intent.
     *
     * @param dryRun if true, this function only checks for the presence of a deep linking intent.
     * @return true if a supported deep linking intent was detected, and false otherwise.
     */
    private boolean handleDeepLinking(boolean dryRun) {
        boolean handledDeepLinking = false;

        LOGD(TAG, "Handle Deep Link");

        Uri uri = getIntent().getData();
        // Only ACTION_VIEW intents that carry a URI count; a start without data returns false.
        if (uri != null
                && TextUtils.equals(getIntent().getAction(), Intent.ACTION_VIEW)){
            LOGD(TAG, "Handle Deep Link: URI: " + uri.toString());

            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                LOGE(TAG, "Handle Deep Link: Scheme Not Set");
            } else {
                switch (scheme) {
                    case DEEP_LINK_SCHEME_ESPNPASS:
                        LOGD(TAG, "Handle Deep Link: espnpass Link");

                        String path = uri.getPath();
                        String queryParams = uri.getQuery();

                        //  Both path and query params should be set to flag deep linking
                        if (!TextUtils.isEmpty(path)
                                && !TextUtils.isEmpty(queryParams)) {
                            handledDeepLinking = true;

                            switch (path) {
                                case DEEP_LINK_PATH_EVENT:
                                    if (!dryRun) {
                                        handleEventDeepLink(uri);
                                    }
                                    break;
                                case DEEP_LINK_PATH_PRODUCT:
                                    if (!dryRun) {
                                        handleProductDeepLink(queryParams);
                                    }
                                    break;
                                default:
                                    // An unknown path clears the flag set above, so the caller
                                    // treats the launch as having no deep link.
                                    handledDeepLinking = false;
                                    LOGE(TAG, "Handle Deep Link: Unknown Path: " + path);
                                    break;
                            }
                        } else {
                            LOGE(TAG, "Handle Deep Link: Path or Query Param Not Set");
                        }
                        break;
                    case DEEP_LINK_SCHEME_HTTP:
                        LOGD(TAG, "Handle Deep Link: http Link");
                        break;
                    default:
                        LOGE(TAG, "Handle Deep Link: Unknown Link Type: " + scheme);
                }
            }
        }

        return handledDeepLinking;
    }

    private void handleProductDeepLink(String queryParams) {
        LOGD(TAG, "Handle Product Deep Link");

        // The raw query string, for example a=1&b=2, is passed to PageActivity unchanged.
        loadPage(PageActivity.EXTRA_QUERY_PARAMS, queryParams);
    }

    private void handleEventDeepLink(Uri uri) {
        LOGD(TAG, "Handle Event Deep Link");

        //  Check to see if we have an event ID
        String eventId;
        // eventId takes precedence; when both parameters are present, id is ignored.
        eventId = uri.getQueryParameter(DEEP_LINK_EVENT_ID_QUERY_PARAM);
        if (eventId != null) {
            LOGD(TAG, "Handle Event Deep Link: Fetching w/ Event ID: " + eventId);

            mListingsFetcher.fetchEventData(eventId);
        } else {
            //  Try to see if we have the ID query param
            String id;
            id = uri.getQueryParameter(DEEP_LINK_ID_QUERY_PARAM);
            if (id != null) {
                LOGD(TAG, "Handle Event Deep Link: Fetching w/ ID: " + id);

                // id must be a decimal integer; any other id falls back to the home page.
                try {
                    mListingsFetcher.fetchListingData(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    loadPage(PageActivity.EXTRA_PAGE_ID, AppConfigUtils.getHomePageId());
                }
            } else {
                LOGE(TAG, "Handle Event Deep Link: Both Event ID and ID Query Params Not Set");

                loadPage(PageActivity.EXTRA_PAGE_ID, AppConfigUtils.getHomePageId());
            }
        }
    }

    /**
     * Every exit to a page goes through here. The page gets one string extra, and this activity
     * finishes, so Back does not return to the loading screen.
     */
    private void loadPage(String key, String value) {
        startActivity(generatePageIntent(key, value));
        finish();
    }

    private Intent generatePageIntent(String key, String value) {
        Intent pageIntent = new Intent(this, PageActivity.class);
        pageIntent.putExtra(key, value);
        return pageIntent;
    }

    private void loadWelcomePage() {
        // On tablets the home page starts first and the welcome activity is then started as well;
        // on phones only the welcome activity starts.
        if (getResources().getBoolean(R.bool.tablet)) {
            loadPage(PageActivity.EXTRA_PAGE_ID, AppConfigUtils.getHomePageId());
        }

        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    /**
     * Delivered on the main thread, following EventBus naming. The config is saved before
     * configureApplication reads it.
     */
    public void onEventMainThread(AppConfig config) {
        LOGD(TAG, "Received App Config");
        mApplicationTracker.trackAppLaunch();

        PrefsUtils.setAppConfig(this, config);
        configureApplication();
    }

    /**
     * Plain onEvent runs on the posting thread. A null list or a count of zero or less opens the
     * home page; otherwise the home page and the game screen for the first listing start together.
     */
    public void onEvent(Listings listings) {
        LOGD(TAG, "Received Listings");
        if (listings == null || listings.getNumberOfListings() <= 0) {
            LOGE(TAG, "Received Listings: No Listings");

            loadPage(PageActivity.EXTRA_PAGE_ID, AppConfigUtils.getHomePageId());
        } else {
            LOGD(TAG, "Received Listings: Starting Game Activity");

            Intent pageIntent = generatePageIntent(PageActivity.EXTRA_PAGE_ID,
                    AppConfigUtils.getHomePageId());
            pageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Intent gameIntent = GameActivity.getIntent(this,
                    listings.getListings().get(0));

            // Unregistering here stops further events from reaching this activity, which is about
            // to finish.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            // startActivities stacks the intents in order, so the game screen is on top and Back
            // from it lands on the home page, which opens without an animation.
            startActivities(new Intent[]{ pageIntent, gameIntent });
            finish();
        }
    }

    public void onEventMainThread(PassError error) {
        LOGE(TAG, "Received Error: " + error.getErrorReason());

        // Only the NETWORK reason gets the network message; any other reason gets the generic one.
        if (error.getErrorReason() == PassError.ErrorReason.NETWORK) {
            showError(R.string.error_network_unavailable);
        } else {
            showError(R.string.error_generic);
        }
    }

    @Override
    protected void showError(int stringResId) {
        mLogo.setVisibility(View.GONE);
        super.showError(stringResId);
    }
}
