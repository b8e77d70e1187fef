/*
 * Hosts a full-screen in-app web page whose behaviour is configured entirely by Intent extras read
 * in onCreate. The page loads in onPostCreate, after any subclass-supplied query parameters are
 * appended, and the subclass's ad load is triggered right after. The options menu is built once
 * from the allow-flags. After that, page callbacks only flip state and call invalidateOptionsMenu,
 * so onPrepareOptionsMenu redraws the refresh, back and forward items from that state and the
 * WebView's history. Subclasses supply URL rewriting, ad loading and share tracking through the
 * abstract hooks at the end of the class.
 */
package com.solrotix.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.solrotix.adsdk.AdClientCallbacks;
import com.solrotix.sharedcomponents.R;
import com.solrotix.utilities.EspnUtils;
import com.solrotix.video.EspnVideoPlayer;

import java.util.Map;

/**
 * Abstract browser screen that also acts as the WebView's helper, the share listener, the ad
 * callback target and the link-language listener, so every event is routed back to this one
 * instance.
 */
@SuppressWarnings("deprecation")
public abstract class EspnWebBrowserActivity
    extends ActionBarActivity
    implements WebViewHelper, ShareActionProvider.OnShareTargetSelectedListener, AdClientCallbacks,
        EspnSimpleLinkLanguage.EspnLinkLanguageListener {

    /**
     * Keys for the Intent extras read in onCreate; every boolean key defaults to false when
     * absent, except BROWSER_LOAD_AD, which defaults to true.
     */
    public static final String BROWSER_URL = "browser_url";
    public static final String BROWSER_DBL_CLK_KEY = "browser_dbl_clk_key";
    public static final String BROWSER_LOAD_AD = "browser_load_ad";
    public static final String BROWSER_CURRENT_ZONE = "browser_current_zone";
    public static final String BROWSER_CURRENT_SECTION = "browser_current_section";
    public static final String BROWSER_ANIMATE = "browser_animate";
    public static final String BROWSER_ALLOW_OPENING_IN_NATIVE_BROWSER = "browser_allow_opening_in_native_browser";
    public static final String BROWSER_ALLOW_REFRESH = "browser_allow_refresh";
    public static final String BROWSER_ALLOW_SHARE = "browser_allow_share";
    public static final String BROWSER_ALLOW_WEB_HISTORY_NAVIGATING = "browser_allow_web_history_navigating";

    /**
     * Either error extra may be set alone or both together; onReceivedError acts on each
     * independently.
     */
    public static final String BROWSER_CUSTOM_ERROR_MESSAGE = "browser_custom_error_message";
    public static final String BROWSER_TOAST_CUSTOM_ERROR_MESSAGE = "browser_toast_custom_error_message";

    private static final int TOAST_LENGTH = Toast.LENGTH_SHORT;

    protected String mDblClkKey;
    protected boolean mLoadAd;
    protected String mCurrentZone;
    protected String mCurrentSection;
    
    private String mCustomErrorMessage = null;
    private String mToastCustomErrorMessage = null;
    
    private EspnWebChromeClient mWebChromeClient = null;
    private View mCustomView = null;
    
    private String mUrl;
    private boolean mAnimate;
    private boolean mAllowOpeningInNativeBrowser;
    /**
     * True while a page load is in progress; onPrepareOptionsMenu reads it to decide between the
     * spinner layout and the plain refresh icon.
     */
    private boolean mRefreshMode;
    private boolean mAllowRefresh;
    private boolean mAllowShare;
    private boolean mAllowWebHistoryNavigating;
    
    private ProgressBar mProgressBar;
    private BrowserWebView mBrowserWebView;
    private ShareActionProvider mShareActionProvider;
    
    /**
     * Ad views are protected so subclasses can fill mAdContainer in loadAd; mAdSafeView is shown
     * or hidden by the ad callbacks below.
     */
    protected ViewGroup mAdContainer;
    protected View mAdSafeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);

        // The helper is registered before any URL is loaded, so every callback from the first page
        // reaches this activity.
        mBrowserWebView = (BrowserWebView) findViewById(R.id.espn_browser_web_view);
        mBrowserWebView.setHelper(this);
      mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Below API 17 a page could reach any Java class through a bridge: none is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mBrowserWebView.addJavascriptInterface(new EspnSimpleLinkLanguage(this, mBrowserWebView, this), "linklanguage");
        }

        Intent i = getIntent();

        mUrl = i.getStringExtra(BROWSER_URL);
        mDblClkKey = i.getStringExtra(BROWSER_DBL_CLK_KEY);
        // Ads load unless the caller explicitly passes false; all other boolean options are off
        // unless the caller sets them.
        mLoadAd = i.getBooleanExtra(BROWSER_LOAD_AD, true);
        mCurrentZone = i.getStringExtra(BROWSER_CURRENT_ZONE);
        mCurrentSection = i.getStringExtra(BROWSER_CURRENT_SECTION);

        mAnimate = i.getBooleanExtra(BROWSER_ANIMATE, false);
        mAllowOpeningInNativeBrowser = i.getBooleanExtra(BROWSER_ALLOW_OPENING_IN_NATIVE_BROWSER, false);
        mAllowRefresh = i.getBooleanExtra(BROWSER_ALLOW_REFRESH, false);
        mAllowShare = i.getBooleanExtra(BROWSER_ALLOW_SHARE, false);
        mAllowWebHistoryNavigating = i.getBooleanExtra(BROWSER_ALLOW_WEB_HISTORY_NAVIGATING, false);

        mAdContainer = (ViewGroup) findViewById(R.id.espn_browser_ad_container);
        mAdSafeView = findViewById(R.id.espn_browser_ad_safe);

        mCustomErrorMessage = i.getStringExtra(BROWSER_CUSTOM_ERROR_MESSAGE);
        mToastCustomErrorMessage = i.getStringExtra(BROWSER_TOAST_CUSTOM_ERROR_MESSAGE);

        // The chrome client receives the full-screen container and the ad container so it can
        // manage them itself when a page enters full-screen; onBackPressed relies on its
        // isShowingCustomView state.
        FrameLayout fullscreenCustomContentView = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
        mWebChromeClient = new EspnWebChromeClient(this, mBrowserWebView);
        mWebChromeClient.initClient(mCustomView, fullscreenCustomContentView, mAdContainer);
        mBrowserWebView.setWebChromeClient(mWebChromeClient);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // If BROWSER_URL was absent, mUrl is null and is passed to the subclass hook as is.
        String url = mUrl;
        Map<String, String> addParams = getAdditionalParamsForUrl(url);

        // A null map means no extra parameters; otherwise each entry is appended in the map's
        // iteration order, for example {a=1, b=2} applied one after another through
        // EspnUtils.addParamToUrl.
        if (addParams != null) {
            for (Map.Entry<String, String> entry : addParams.entrySet()) {
                url = EspnUtils.addParamToUrl(url, entry.getKey(), entry.getValue());
            }
        }

        mBrowserWebView.loadUrl(url);

        // loadAd runs once per creation, right after the page load starts, so subclasses can rely
        // on the views from onCreate being bound.
        loadAd();

        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the superclass pause and resumed only after the superclass
        // resume, which keeps it idle whenever the activity is not in the foreground.
        if (mBrowserWebView != null) {
            mBrowserWebView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mBrowserWebView != null) {
            mBrowserWebView.resume();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are removed rather than hidden, so this assumes R.menu.browser declares every id
        // looked up here; a missing id would make findItem return null.
        getMenuInflater().inflate(R.menu.browser, menu);

        // Open in Native
        if (!mAllowOpeningInNativeBrowser) {
            MenuItem item = menu.findItem(R.id.in_app_browser_open_native);
            menu.removeItem(item.getItemId());
        }

        // Refresh
        if (!mAllowRefresh) {
            MenuItem item = menu.findItem(R.id.in_app_browser_refresh);
            menu.removeItem(item.getItemId());
        }

        // Sharing
        MenuItem shareItem = menu.findItem(R.id.in_app_browser_share);

        // The share provider exists only when sharing is allowed; setShareIntent does nothing
        // while it is null.
        if (mAllowShare) {
            mShareActionProvider = new ShareActionProvider(this);
            mShareActionProvider.setOnShareTargetSelectedListener(this);

            setShareIntent();
        } else {
            menu.removeItem(shareItem.getItemId());
        }

        // Web history navigating
        if (!mAllowWebHistoryNavigating) {
            MenuItem forwardItem = menu.findItem(R.id.in_app_browser_forward);
            menu.removeItem(forwardItem.getItemId());

            MenuItem backItem = menu.findItem(R.id.in_app_browser_back);
            menu.removeItem(backItem.getItemId());
        }

        return true;
    }

    private Intent getShareIntent() {
        String url;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Prefer the page currently shown, which may differ from the start URL after in-page
        // navigation, and fall back to mUrl before the WebView reports one.
        url = mBrowserWebView.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = mUrl;
        }

        url = processShareUrl(url);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        // The subject is the current page title.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mBrowserWebView.getTitle());
        shareIntent.setType("text/plain");

        return shareIntent;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Refresh
        if (mAllowRefresh) {
            MenuItem refreshItem = menu.findItem(R.id.in_app_browser_refresh);

            if (refreshItem != null) {
                // Refresh mode swaps the item for the R.layout.refresh_bar action view; otherwise
                // the plain refresh icon is set.
                if (mRefreshMode) {
                    refreshItem.setActionView(R.layout.refresh_bar);
                } else {
                    refreshItem.setIcon(R.drawable.refresh);
                }
            }
        }

        // Back and forward are never disabled here; only their icons change to signal whether the
        // WebView has history in that direction.
        if (mAllowWebHistoryNavigating) {
            // History navigation
            MenuItem fwd = menu.findItem(R.id.in_app_browser_forward);
            if (mBrowserWebView.canGoForward() && fwd != null) {
                fwd.setIcon(R.drawable.browser_forward);
            } else if (fwd != null) {
                fwd.setIcon(R.drawable.browser_forward_disabled);
            }

            MenuItem back = menu.findItem(R.id.in_app_browser_back);
            if (mBrowserWebView.canGoBack() && back != null) {
                back.setIcon(R.drawable.browser_back);
            } else if (back != null) {
                back.setIcon(R.drawable.browser_back_disabled);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Home closes the screen; when mAnimate is set the slide-down transition is also applied
        // here.
        if (id == android.R.id.home) {
            finish();

            if (mAnimate) {
                overridePendingTransition(R.anim.activity_no_anim, R.anim.slide_down);
            }
        } else if (id == R.id.in_app_browser_open_native) {
            openNativeBrowser();
        } else if (id == R.id.in_app_browser_back) {
            if (mBrowserWebView.canGoBack()) {
                mBrowserWebView.goBack();
            }
        } else if (id == R.id.in_app_browser_forward) {
            if (mBrowserWebView.canGoForward()) {
                mBrowserWebView.goForward();
            }
        } else if (id == R.id.in_app_browser_refresh) {
            mBrowserWebView.reload();
        } else {
            // The share branch falls through to the superclass and returns its result, while the
            // other handled items return true.
            if (id == R.id.in_app_browser_share) {
                setShareIntent();

                Context context = getApplicationContext();
                Intent shareIntent = getShareIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
                // The menu item sends the share itself (its provider is not this one), so it is tracked here.
                onShareTargetSelected(mShareActionProvider, shareIntent);
            }
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void openNativeBrowser() {
        // Same URL choice as sharing: the current page, else the start URL, then the subclass
        // hook, whose result must be non-null because contains is called on it.
        String url = mBrowserWebView.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = mUrl;
        }
        url = processOpenNativeUrl(url);
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(url)) {
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    private void setShareIntent() {
        // Refreshes the provider's intent so it carries the latest URL and title.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(getShareIntent());
        }
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        // Every share, whether chosen through the provider or sent from the menu item, ends in
        // trackShare; returning true is the listener's result.
        trackShare(intent);
        return true;
    }

    @Override
    public void startVideo(String videoUrl) {
        // The link-language listener's video request is handed to EspnVideoPlayer with the URL
        // parsed as a Uri.
        EspnVideoPlayer.newPlayer(this).setContentUri(Uri.parse(videoUrl)).play();
    }

    /**
     * Shows the progress bar and rebuilds the menu so onPrepareOptionsMenu swaps in the spinner;
     * stopRefresh reverses both.
     */
    public void startRefresh() {
        mRefreshMode = true;

        mProgressBar.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    public void stopRefresh() {
        mRefreshMode = false;

        mProgressBar.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        invalidateOptionsMenu();
    }

    @Override
    public void setForwardEnabled(boolean enabled) {
        invalidateOptionsMenu();
    }

    @Override
    public void setLoadingAnimationVisibility(boolean visible) {
        // Maps the loading-animation callback onto the refresh state so the progress bar and menu
        // spinner stay in step.
        if (visible) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The HTML string replaces the failed page's content in the WebView that reported the
        // error.
        if (mCustomErrorMessage != null) {
            // Show custom error message inside the webview
            view.loadData(mCustomErrorMessage, "text/html; charset=UTF-8", null);
        }

        // The toast uses the application context and the short duration from TOAST_LENGTH.
        if (mToastCustomErrorMessage != null) {
            // Show custom error message using a toast
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, mToastCustomErrorMessage, TOAST_LENGTH);
            toast.show();
        }
    }

    @Override
    public void closeBrowser() {
        finish();
        if (mAnimate) {
            overridePendingTransition(R.anim.activity_no_anim, R.anim.slide_down);
        }
    }

    @Override
    public void showBrowser(String url) {
    }

    @Override
    public void finish() {
        // Every way of closing the screen, including home, closeBrowser and the default back
        // action, passes through here, so the slide-down transition applies whenever mAnimate is
        // set.
        super.finish();

        if (mAnimate) {
            overridePendingTransition(R.anim.activity_no_anim, R.anim.slide_down);
        }
    }

    public void onAdLoaded() {
        // The ad-safe view is made visible only after an ad loads and hidden again on a failed
        // load; the checks avoid redundant visibility changes.
        if (mAdSafeView.getVisibility() == View.GONE) {
            mAdSafeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdLoadFail() {
        if (mAdSafeView.getVisibility() == View.VISIBLE) {
            mAdSafeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdExpanded() {
    }

    @Override
    public void onAdCollapsed() {
    }

    @Override
    public void onAdDismissed() {
    }

    public void hideCustomView() {
        // Guarded so it is a no-op when no full-screen page view is showing or the client was
        // never created.
        if (mWebChromeClient != null && mWebChromeClient.isShowingCustomView()) {
            mWebChromeClient.onHideCustomView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a page's full-screen view.
        if (mWebChromeClient != null && mWebChromeClient.isShowingCustomView()) {
            hideCustomView();
        } else if (mBrowserWebView.canGoBack()) {
            mBrowserWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * May return null for no extra parameters; called once in onPostCreate with the start URL,
     * which may itself be null.
     */
    protected abstract Map<String, String> getAdditionalParamsForUrl(String url);

    /**
     * Called once per creation from onPostCreate, after the page load has started.
     */
    protected abstract void loadAd();

    /**
     * Receives the current page URL, or the start URL as fallback, and returns the text placed in
     * the share intent.
     */
    protected abstract String processShareUrl(String url);

    protected abstract String processOpenNativeUrl(String url);

    /**
     * Called with the outgoing share intent whenever a share target is selected or the share item
     * is used.
     */
    protected abstract void trackShare(Intent intent);
}
