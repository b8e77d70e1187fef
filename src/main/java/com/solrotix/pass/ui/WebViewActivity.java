/*
 * Shows a URL from the launching intent in an in-app web view under a toolbar. onCreate first sets
 * account credential cookies, then sets up the toolbar and the web view's settings and client, and
 * applies an optional title extra. Only then does it load the URL, so the client is already in
 * place before the first page starts. The client shows the progress view while a page loads and,
 * when no title extra was given, replaces the toolbar title with each finished page's title. Back
 * navigation walks the web view's history before closing the activity.
 */
package com.solrotix.pass.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.utils.AccountUtils;

/**
 * Activity to show a browser
 */
public class WebViewActivity extends BaseInjectActivity{
    public static final String EXTRA_TITLE = "extra_title";

    @Bind(R.id.progress)
    protected View mProgressView;

    @Bind(R.id.webview)
    protected WebView mWebView;

    private String mTitle;

    @Override
    void configureComponent() {
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp) getApplication()).videoAppComponent())
                .build().inject(this);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_webview;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountUtils accountUtils = AccountUtils.getInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // The four values come from AccountUtils and are set before loadUrl, so they go with the
        // first request to a matching host; if no cookie manager is available, nothing is set.
        if (null != cookieManager) {
            cookieManager.setCookie(".go.com", "BLUE=" + accountUtils.getEspnCredentialBlue());
            cookieManager.setCookie(".go.com", "RED=" + accountUtils.getEspnCredentialRed());
            cookieManager.setCookie(".go.com", "SWID=" + accountUtils.getEspnCredentialSwid());
            cookieManager.setCookie(".go.com", "espnAuth=" + accountUtils.getEspnAuthCredential());
        }

        setupToolbar();
        configureWebview();

        //retrieve optional title
        if (getIntent().hasExtra(EXTRA_TITLE)) {
            mTitle = getIntent().getStringExtra(EXTRA_TITLE);
            // The extra overrides the app title set in setupToolbar, and a non-empty mTitle also
            // stops onPageFinished from replacing it later.
            setToolBarTitle(mTitle);
        }

        // The page address is read from the intent's data URI rather than from an extra.
        String url = getIntent().getData().toString();
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the web view; the activity closes only
        // when there is no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Initialize the toolbar at the top
     */
    protected void setupToolbar() {
        setSupportActionBar(mToolBar);
        setToolBarTitle(R.string.app_title);
        mToolBar.setNavigationIcon(R.drawable.ic_back_arrow);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow closes the activity outright, unlike the back key, which first
                // walks the web view history.
                finish();
            }
        });
    }

    /**
     * Setup the webview
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebview() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only when no title extra was supplied does the page's own title replace the
                // toolbar title, for example after each link the user follows.
                if (TextUtils.isEmpty(mTitle)) {
                    setToolBarTitle(view.getTitle());

                }

                hideProgress();
            }
        });
    }

    /**
     * Show the progress view
     */
    protected void showProgress() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the progress view
     */
    protected void hideProgress() {
        mProgressView.setVisibility(View.GONE);
    }
}
