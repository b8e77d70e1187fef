/*
 * Callback contract from BrowserWebView to the screen hosting it. Each method either reports what
 * the browser did or asks the host how to behave.
 */
package com.solrotix.web;

import android.webkit.WebView;

/**
 * What BrowserWebView asks of the screen that hosts it: loading state, history buttons, errors,
 * closing, login results and video links.
 */
public interface WebViewHelper {

    public void closeBrowser();

    public void setLoadingAnimationVisibility(boolean visible);

    /**
     * Takes the same arguments as the older WebViewClient.onReceivedError: the error code and
     * description of the failed load and its URL.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    public void setBackEnabled(boolean enabled);

    public void setForwardEnabled(boolean enabled);

    /**
     * Called once the page has handed over credentials (true, already stored in the data module)
     * or a registration response without them (false).
     */
    public void onLoginStatusChanged(boolean loggedIn);

    /**
     * @return true to load about:blank while paused; resume then goes back to the page.
     */
    public boolean useAboutBlankOnPause();

    public void startVideo(String videoUrl);
}
