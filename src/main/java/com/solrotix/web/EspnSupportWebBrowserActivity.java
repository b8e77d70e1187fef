/*
 * An abstract in-app browser screen that reads its page address and feature switches from the
 * launching Intent, loads the page in a BrowserWebView and drives a toolbar menu of back, forward,
 * refresh, share and open-externally actions. onCreate must run first: it binds the views and
 * reads every extra, and onPostCreate then appends subclass parameters to the address, loads it
 * and calls loadAd. The web view reports back through the WebViewHelper callbacks (loading state,
 * history changes, errors), which invalidate the options menu so onPrepareOptionsMenu can redraw
 * icons from mRefreshMode and the view's history. Subclasses supply URL rewriting, ad loading and
 * share tracking through the abstract hooks.
 */
package com.solrotix.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solrotix.adsdk.AdClientCallbacks;
import com.solrotix.adsdk.AdView;
import com.solrotix.sharedcomponents.R;
import com.solrotix.utilities.EspnUtils;
import com.solrotix.video.EspnVideoPlayer;

import java.util.Map;

public abstract class EspnSupportWebBrowserActivity extends ActionBarActivity implements WebViewHelper, ShareActionProvider.OnShareTargetSelectedListener, AdClientCallbacks, EspnSimpleLinkLanguage.EspnLinkLanguageListener {

    /**
     * Intent extra keys read once in onCreate; every boolean switch defaults to false when absent,
     * except BROWSER_LOAD_AD, which defaults to true.
     */
    public static final String BROWSER_URL = "browser_url";  
    public static final String BROWSER_DBL_CLK_KEY = "browser_dbl_clk_key";
    public static final String BROWSER_LOAD_AD = "browser_load_ad";
    public static final String BROWSER_CURRENT_ZONE = "browser_current_zone";
    public static final String BROWSER_ANIMATE = "browser_animate";
    public static final String BROWSER_ALLOW_OPENING_IN_NATIVE_BROWSER = "browser_allow_opening_in_native_browser";
    public static final String BROWSER_ALLOW_REFRESH = "browser_allow_refresh";
    public static final String BROWSER_ALLOW_SHARE = "browser_allow_share";
    public static final String BROWSER_ALLOW_WEB_HISTORY_NAVIGATING = "browser_allow_web_history_navigating";
    public static final String BROWSER_CUSTOM_ERROR_MESSAGE = "browser_custom_error_message";
    public static final String BROWSER_TOAST_CUSTOM_ERROR_MESSAGE = "browser_toast_custom_error_message";
    public static final String BROWSER_CURRENT_SECTION = "browser_current_section";
    
    private static final int TOAST_LENGTH = Toast.LENGTH_SHORT;
    
    protected String mDblClkKey;
    protected boolean mLoadAd;
    protected ViewGroup mAdContainer;
    protected View mAdSafeView;
    protected AdView mAdView;
    protected int mTitle = R.string.blank;
    /**
     * Bound in onCreate; most handlers below dereference it without a null check, so they assume
     * onCreate has already run.
     */
    private BrowserWebView mBrowserWebView;
    private boolean mAnimate;
    /**
     * These four switches decide in onCreateOptionsMenu which menu items are removed, and
     * onPrepareOptionsMenu only touches the items whose switch is on.
     */
    private boolean mAllowOpeningInNativeBrowser;
    private boolean mAllowRefresh;
    private boolean mAllowShare;
    private boolean mAllowWebHistoryNavigating;

    protected String mCurrentZone;
    private ProgressBar mProgressBar;
    /**
     * True while a page is loading; onPrepareOptionsMenu reads it to swap the refresh item for a
     * progress action view.
     */
    private boolean mRefreshMode;
    /**
     * Stays null unless onCreateOptionsMenu ran with sharing allowed, which is why setShareIntent
     * checks it.
     */
    private ShareActionProvider mShareActionProvider;
    protected String mCurrentSection;

    /**
     * A null value turns off the matching error behaviour in onReceivedError; the two can be set
     * independently.
     */
    private String mCustomErrorMessage = null;
    private String mToastCustomErrorMessage = null;
    
    /**
     * The address exactly as passed in the Intent, before any extra parameters; used as the
     * fallback whenever the web view has no URL yet.
     */
    private String mUrl;

    @Override
    public void closeBrowser() {
        finish();
        
        if (mAnimate) {
            overridePendingTransition(R.anim.activity_no_anim, R.anim.slide_down);
        }
    }
    
    @Override
    public void finish() {
        // The transition override has to follow super.finish() so it applies to this exit, sliding
        // the screen down instead of the default animation.
        super.finish();
        
        if (mAnimate) {
            overridePendingTransition(R.anim.activity_no_anim, R.anim.slide_down);
        }
    }
    
    @Override
    public void showBrowser(String url) {
    }

    /**
     * Invalidating the menu makes the system call onPrepareOptionsMenu again, which reads
     * mRefreshMode to show the loading bar in place of the refresh icon.
     */
    public void startRefresh() {
        mRefreshMode = true;
        mProgressBar.setVisibility(View.VISIBLE);
        ActivityCompat.invalidateOptionsMenu(this);
    }

    public void stopRefresh() {
        // Mirror of startRefresh: clears the flag and hides the progress bar, and the menu rebuild
        // restores the refresh icon.
        mRefreshMode = false;
        mProgressBar.setVisibility(View.GONE);
        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    public void onAdCollapsed() {
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void onAdExpanded() {
    }

    public void onAdLoaded() {
        // make ad safe view visible
        if (mAdSafeView.getVisibility() == View.GONE) {
            mAdSafeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdLoadFail() {
        // hide ad safe view
        if (mAdSafeView.getVisibility() == View.VISIBLE) {
            mAdSafeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key walks the page history first and leaves the activity only once there is no
        // earlier page.
        if (mBrowserWebView.canGoBack()) {
            mBrowserWebView.goBack();
        } else {
            super.onBackPressed();
        }

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser, menu);
        
        // findItem here relies on R.menu.browser declaring every id used below; each disabled
        // feature has its item removed so it never appears.
        if(!mAllowOpeningInNativeBrowser) {
            MenuItem item = menu.findItem(R.id.in_app_browser_open_native);
            menu.removeItem(item.getItemId());
        }
        if(!mAllowRefresh) {
            MenuItem item = menu.findItem(R.id.in_app_browser_refresh);
            menu.removeItem(item.getItemId());
        }
        if(mAllowShare) {
            MenuItem item = menu.findItem(R.id.in_app_browser_share);
            // The provider comes from the share item's action view; setShareIntent then fills it
            // with the current page so the share sheet is ready before the first tap.
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
            mShareActionProvider.setOnShareTargetSelectedListener(this);
            setShareIntent();
        } else {
            MenuItem item = menu.findItem(R.id.in_app_browser_share);
            menu.removeItem(item.getItemId());
        }
        
        if(!mAllowWebHistoryNavigating) {
            MenuItem item = menu.findItem(R.id.in_app_browser_forward);
            menu.removeItem(item.getItemId());
            item = menu.findItem(R.id.in_app_browser_back);
            menu.removeItem(item.getItemId());
        }
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to handled; only the share item and unknown ids defer to the superclass result.
        boolean result = true;
        
        int id = item.getItemId();
        
        if (id == android.R.id.home) {
            finish();
            
            if (mAnimate) {
                overridePendingTransition(R.anim.activity_no_anim, R.anim.slide_down);
            }
            
        } else if(id == R.id.in_app_browser_open_native) {
            openNativeBrowser();
            
        } else if(id == R.id.in_app_browser_back) {
            if (mBrowserWebView.canGoBack()) {
                mBrowserWebView.goBack();
            }
            
        } else if(id == R.id.in_app_browser_forward) {
            if (mBrowserWebView.canGoForward()) {
                mBrowserWebView.goForward();
            }
            
        } else if(id == R.id.in_app_browser_refresh) {
            // Reload fires the web view's loading callbacks, which in turn drive startRefresh and
            // stopRefresh through setLoadingAnimationVisibility.
            mBrowserWebView.reload();
            
        } else if(id == R.id.in_app_browser_share) {
            // The intent is rebuilt first so the share reflects the page shown now, not the one
            // loaded when the menu was created.
            setShareIntent();
            result = super.onOptionsItemSelected(item);
            
        } else {
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mAllowRefresh) {
            MenuItem menuItem = menu.findItem(R.id.in_app_browser_refresh);
            
            // While loading, the refresh item shows the refresh_bar layout; otherwise only its
            // icon is set back, and the null check covers a menu built without this item.
            if (mRefreshMode) {
                MenuItemCompat.setActionView(menuItem, R.layout.refresh_bar);
            } else if (!mRefreshMode && menuItem != null) {
    
                menuItem.setIcon(R.drawable.refresh);
            }
        }
        if (mAllowWebHistoryNavigating) {
            MenuItem menuItem = menu.findItem(R.id.in_app_browser_forward);
            // Enabled or disabled icons follow the web view's live history, so back and forward
            // look inactive when there is nowhere to go.
            if (mBrowserWebView.canGoForward() && menuItem != null) {
                menuItem.setIcon(R.drawable.browser_forward);
            } else if (menuItem != null) {
                menuItem.setIcon(R.drawable.browser_forward_disabled);
            }
            
            menuItem = menu.findItem(R.id.in_app_browser_back);
            if (mBrowserWebView.canGoBack() && menuItem != null) {
                menuItem.setIcon(R.drawable.browser_back);
            } else if (menuItem != null) {
                menuItem.setIcon(R.drawable.browser_back_disabled);
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onShareTargetSelected(final ShareActionProvider source, final Intent intent) {
        
        // Every chosen share target is handed to the subclass for tracking before the share
        // proceeds.
        trackShare(intent);
        
        return true;
    }
    
    @Override
    public void setBackEnabled(boolean enabled) {
        // The flag is not stored; the menu rebuild asks the web view directly whether it can go
        // back.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    public void setForwardEnabled(boolean enabled) {
        ActivityCompat.invalidateOptionsMenu(this);
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(mCustomErrorMessage != null) {
            // The failed page is replaced in place with the custom HTML, and the toast below can
            // show as well, so both messages may appear for one error.
            view.loadData(mCustomErrorMessage, "text/html; charset=UTF-8", null);
        }
        
        if(mToastCustomErrorMessage != null) {
            Toast toast = Toast.makeText(getApplicationContext(), mToastCustomErrorMessage, TOAST_LENGTH);
            toast.show();
        }
    }

    @Override
    public void setLoadingAnimationVisibility(boolean visible) {
        // Maps the web view's loading state onto the progress bar and refresh item.
        if (visible) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_support);
        mBrowserWebView = (BrowserWebView) findViewById(R.id.espn_browser_web_view);
        // The helper is set before any page loads so that every loading, history and error
        // callback reaches this activity.
        mBrowserWebView.setHelper(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Below API 17 a page could reach any Java class through a bridge: none is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mBrowserWebView.addJavascriptInterface(new EspnSimpleLinkLanguage(this, mBrowserWebView, this), "linklanguage");
        }

        Intent intent = getIntent();
        mUrl = intent.getStringExtra(BROWSER_URL);
        mDblClkKey = intent.getStringExtra(BROWSER_DBL_CLK_KEY);
        // Example: an Intent carrying only BROWSER_URL loads that page with ads requested and no
        // animation, native-browser, refresh, share or history items.
        mLoadAd = intent.getBooleanExtra(BROWSER_LOAD_AD, true);
        mCurrentZone = intent.getStringExtra(BROWSER_CURRENT_ZONE);
        mCurrentSection = intent.getStringExtra(BROWSER_CURRENT_SECTION);
        mAnimate = intent.getBooleanExtra(BROWSER_ANIMATE, false);
        mAllowOpeningInNativeBrowser = intent.getBooleanExtra(BROWSER_ALLOW_OPENING_IN_NATIVE_BROWSER, false);
        mAllowRefresh = intent.getBooleanExtra(BROWSER_ALLOW_REFRESH, false);
        mAllowShare = intent.getBooleanExtra(BROWSER_ALLOW_SHARE, false);
        mAllowWebHistoryNavigating = intent.getBooleanExtra(BROWSER_ALLOW_WEB_HISTORY_NAVIGATING, false);
        mAdContainer = (ViewGroup) findViewById(R.id.espn_browser_ad_container);
        mAdSafeView = findViewById(R.id.espn_browser_ad_safe);
        mCustomErrorMessage = intent.getStringExtra(BROWSER_CUSTOM_ERROR_MESSAGE);
        mToastCustomErrorMessage = intent.getStringExtra(BROWSER_TOAST_CUSTOM_ERROR_MESSAGE);
        
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        String url = mUrl;
        
        // Each returned entry is folded into the address in map iteration order; a null map leaves
        // the address unchanged.
        Map<String, String> parameters = getAdditionalParamsForUrl(url);
        if(parameters != null) {
            for(Map.Entry<String, String> param : parameters.entrySet()) {
                url = EspnUtils.addParamToUrl(url, param.getKey(), param.getValue());
            }
        }
        
        // Loading happens here rather than in onCreate, so a subclass's own onCreate has finished
        // before the URL and ad hooks run.
        mBrowserWebView.loadUrl(url);
        loadAd();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // The web view is paused with the activity and resumed after it, so page activity stops
        // while the screen is hidden.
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
    private Intent getShareIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Prefers the page actually shown, which differs from mUrl after redirects or link taps;
        // the subject is the web view's current title.
        String url = mBrowserWebView.getUrl();
        
        if(TextUtils.isEmpty(url)) {
            url = mUrl;
        }
        
        url = processShareUrl(url);
        
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mBrowserWebView.getTitle());
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    private void openNativeBrowser() {
        String url = mBrowserWebView.getUrl();
        
        if(TextUtils.isEmpty(url)) {
            url = mUrl;
        }
        
        // The subclass rewrites the address before the scheme check, so its result is what gets
        // the default scheme.
        url = processOpenNativeUrl(url);
        
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }
        
        Intent i = new Intent(Intent.ACTION_VIEW);
        if(!TextUtils.isEmpty(url)) {
            i.setData(Uri.parse(url));
            startActivity(i);
        }
            
        
    }

    private void setShareIntent() {
        // Sharing is skipped while the provider is null, that is, when sharing is disabled or the
        // menu has not been built.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(getShareIntent());
        }
    }
    
    @Override
    public void startVideo(String videoUrl) {
        // Video links found in the page open in the player rather than in the web view.
        EspnVideoPlayer.newPlayer(this).setContentUri(Uri.parse(videoUrl)).play();
    }
    
    /**
     * Called once from onPostCreate; returning null adds no parameters.
     */
    protected abstract Map<String, String> getAdditionalParamsForUrl(String url);
    
    protected abstract void loadAd();
    
    protected abstract String processOpenNativeUrl(String url);
    
    protected abstract String processShareUrl(String url);
    
    protected abstract void trackShare(Intent intent);
}
