package com.solrotix.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge added to the browser as "linklanguage": a page calls
 * linklanguage.showBrowser(url) to have the app open a link.
 */
public class EspnSimpleLinkLanguage {

    public interface EspnLinkLanguageListener {
        public void showBrowser(String url);
    }

    private final Activity mActivity;
    private final EspnLinkLanguageListener mListener;

    public EspnSimpleLinkLanguage(Activity activity, EspnLinkLanguageListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * JavaScript calls arrive on a WebView thread, so the listener is called on the UI thread.
     */
    @JavascriptInterface
    public void showBrowser(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.showBrowser(url);
            }
        });
    }
}
