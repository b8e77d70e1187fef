/*
 * Takes link requests from page JavaScript and moves them to the UI thread. There it checks the
 * page the browser is currently showing with isTrustedUrl, and only then forwards the link to the
 * listener.
 */
package com.solrotix.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge added to the browser as "linklanguage": a page calls
 * linklanguage.showBrowser(url) to have the app open a link. Only pages of the site the browser
 * was opened on (BrowserWebView.isTrustedUrl) are answered.
 */
public class EspnSimpleLinkLanguage {

    public interface EspnLinkLanguageListener {
        public void showBrowser(String url);
    }

    private final Activity mActivity;
    private final BrowserWebView mWebView;
    private final EspnLinkLanguageListener mListener;

    public EspnSimpleLinkLanguage(Activity activity, BrowserWebView webView, EspnLinkLanguageListener listener) {
        mActivity = activity;
        mWebView = webView;
        mListener = listener;
    }

    /**
     * JavaScript calls arrive on a WebView thread, so the page is checked and the listener is
     * called on the UI thread.
     */
    @JavascriptInterface
    public void showBrowser(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check is on the web view's current URL, not on the url argument, which is
                // passed on as given. A call from a page that fails the check is dropped, and
                // nothing is returned to the script.
                if (mWebView.isTrustedUrl(mWebView.getUrl())) {
                    mListener.showBrowser(url);
                }
            }
        });
    }
}
