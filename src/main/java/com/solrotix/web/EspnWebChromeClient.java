/*
 * Swaps the browser for a page's full-screen view and back. onShowCustomView hides the web view
 * and ad slot, fills mFullscreenContainer with the view and sets the window's full-screen flag.
 * onHideCustomView undoes each step, then tells the WebView through the saved callback.
 * mCustomView doubles as the showing flag, so at most one view is held. initClient must run before
 * a page asks for full screen, because the container is used without a null check.
 */
package com.solrotix.web;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen view (e.g. an HTML5 video) in the fullscreen container, with the
 * window in full-screen mode and the web view and ad slot hidden until it is dismissed.
 */
public class EspnWebChromeClient extends WebChromeClient {

    private final Activity mActivity;
    private final BrowserWebView mBrowserWebView;

    private View mCustomView;
    private FrameLayout mFullscreenContainer;
    private ViewGroup mAdContainer;
    private CustomViewCallback mCustomViewCallback;

    public EspnWebChromeClient(Activity activity, BrowserWebView browserWebView) {
        mActivity = activity;
        mBrowserWebView = browserWebView;
    }

    /**
     * A non-null customView makes the client act as if a view were already showing, so the next
     * onShowCustomView is refused at once. adContainer may be null; both methods skip it then.
     */
    public void initClient(View customView, FrameLayout fullscreenContainer, ViewGroup adContainer) {
        mCustomView = customView;
        mFullscreenContainer = fullscreenContainer;
        mAdContainer = adContainer;
    }

    /**
     * True only between an accepted onShowCustomView and the following onHideCustomView.
     */
    public boolean isShowingCustomView() {
        return mCustomView != null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one full-screen view at a time: a second one is turned down at once.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mCustomView = view;
        mCustomViewCallback = callback;

        mBrowserWebView.setVisibility(View.GONE);
        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
        }
        mFullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullscreenContainer.setVisibility(View.VISIBLE);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }

        mFullscreenContainer.removeView(mCustomView);
        mFullscreenContainer.setVisibility(View.GONE);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Cleared before the callback runs, so a hide call that comes back from the callback stops
        // at the guard above.
        mCustomView = null;

        mBrowserWebView.setVisibility(View.VISIBLE);
        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.VISIBLE);
        }

        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            // Dropped after one use, so the WebView is told only once per shown view.
            mCustomViewCallback = null;
        }
    }
}
