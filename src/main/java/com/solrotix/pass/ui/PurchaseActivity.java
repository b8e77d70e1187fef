/*
 * Shows a purchase web page and closes with RESULT_OK once the page navigates to the fixed
 * redirect URL. It keeps the base WebView setup and swaps in a client that watches URL loads,
 * shows progress while a page loads, and puts the page title in the toolbar.
 */
package com.solrotix.pass.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Launches purchase webpage with a WebView, finishes with RESULT_OK when the purchase redirect is reached
 */
public class PurchaseActivity extends WebViewActivity {

    /**
     * Matched with equals(), so the URL must be identical: any added path, query or trailing slash
     * is loaded as a normal page.
     */
    public static final String PURCHASE_URL_REDIRECT = "espnpass://product-purchased";

    @Override
    protected void configureWebview() {
        super.configureWebview();
        // setWebViewClient replaces any client set earlier, including one set in
        // super.configureWebview().
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the URL is handled here, so the redirect is
                // never loaded; every other URL returns false and loads normally.
                boolean checkedTitle = false;
                if (PURCHASE_URL_REDIRECT.equals(url)) {
                    setResult(RESULT_OK);
                    finish();
                    checkedTitle = true;
                }
                return checkedTitle;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title is read after the load ends, so the toolbar shows the title of the
                // page just finished.
                setToolBarTitle(view.getTitle());
                hideProgress();
            }
        });
    }
}
