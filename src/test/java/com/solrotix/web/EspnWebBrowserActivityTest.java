/*
 * Tests the in-app browser activities through small subclasses that fill in their hooks. Browser
 * records the URLs it is asked to show and the share intent it tracks, and gives the page a
 * country cookie; SupportBrowser keeps only the minimum. Each test registers a subclass with the
 * package manager under the browser theme and launches it with a URL and feature extras. It then
 * drives the WebView through Robolectric shadows: client callbacks, pushed history and menu
 * actions. Results are read from the shadow's last URL, headers and invocation counts, from the
 * cookie manager, and from the intents the device saw leave the app.
 */
package com.solrotix.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solrotix.data.EspnDataModule;
import com.solrotix.sharedcomponents.R;
import com.solrotix.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EspnWebBrowserActivityTest {

    /**
     * Expected URLs are built from this one, for example URL + "?appsrc=pass" once the extra
     * parameter is appended.
     */
    private static final String URL = "http://localhost:8089/web/story";

    /** An app's browser: its extra URL parameter and the country cookie it gives the page. */
    public static class Browser extends EspnWebBrowserActivity {
        /**
         * Collects each showBrowser call instead of opening a screen, so a test can see which
         * links got through.
         */
        final List<String> mShown = new ArrayList<>();
        /**
         * Holds the last intent passed to trackShare.
         */
        Intent mTracked;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The listener is set after super.onCreate, because only then can findViewById reach
            // the web view. Its custom cookie is where isoCodeAlpha2=GB in the cookie jar comes
            // from.
            super.onCreate(savedInstanceState);
            ((BrowserWebView) findViewById(R.id.espn_browser_web_view)).setWebLoadingListener(new BrowserWebView.WebLoadingListener() {
                @Override public void onLoadComplete(boolean redirected) { }
                @Override public void overrideAndLoadUrl(String url) { }
                @Override public Map<String, String> getCustomCookies() { return Collections.singletonMap("isoCodeAlpha2", "GB"); }
            });
        }
        /**
         * Every URL gets appsrc=pass appended, which is why loads and shares end in
         * "?appsrc=pass".
         */
        @Override protected Map<String, String> getAdditionalParamsForUrl(String url) { return Collections.singletonMap("appsrc", "pass"); }
        @Override protected void loadAd() { }
        @Override protected String processShareUrl(String url) { return url; }
        @Override protected String processOpenNativeUrl(String url) { return url; }
        @Override protected void trackShare(Intent intent) { mTracked = intent; }
        @Override public void onLoginStatusChanged(boolean loggedIn) { }
        @Override public boolean useAboutBlankOnPause() { return false; }
        @Override public void showBrowser(String url) { mShown.add(url); }
    }

    public static class SupportBrowser extends EspnSupportWebBrowserActivity {
        @Override protected Map<String, String> getAdditionalParamsForUrl(String url) { return Collections.singletonMap("appsrc", "pass"); }
        @Override protected void loadAd() { }
        @Override protected String processShareUrl(String url) { return url; }
        @Override protected String processOpenNativeUrl(String url) { return url; }
        @Override protected void trackShare(Intent intent) { }
        @Override public void onLoginStatusChanged(boolean loggedIn) { }
        @Override public boolean useAboutBlankOnPause() { return false; }
    }

    @Test
    public void browsers_loadWithHeadersAndCookies_menuActs_videoLinkPlays() {
        Context app = RuntimeEnvironment.getApplication();
        // A fixed device id lets the viAppId cookie be matched exactly.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d2f8a61c0b94e37");
        // This SWID is expected back as the swid header on the site's page loads.
        EspnDataModule.getInstance().setSwid(app, "{5A0B}");
        // Registers one app that accepts a text/plain send, so the support browser's share
        // provider has an entry to list.
        ResolveInfo shareApp = new ResolveInfo();
        shareApp.activityInfo = new ActivityInfo();
        shareApp.activityInfo.applicationInfo = new ApplicationInfo();
        shareApp.activityInfo.packageName = shareApp.activityInfo.applicationInfo.packageName = "com.example.share";
        shareApp.activityInfo.name = "com.example.share.ShareActivity";
        shareApp.nonLocalizedLabel = "Share app";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), shareApp);

        for (Class<? extends Activity> type : List.of(Browser.class, SupportBrowser.class)) {
            // As the app's manifest declares it: <activity android:name=".Browser" android:theme="@style/BrowserTheme" />
            ActivityInfo declared = new ActivityInfo();
            declared.name = type.getName();
            declared.packageName = app.getPackageName();
            declared.theme = R.style.BrowserTheme;
            // Makes the package manager know the activity with the browser theme before it is
            // launched.
            shadowOf(app.getPackageManager()).addOrUpdateActivity(declared);
            // A new Device for each type keeps each run's stack and outgoing intents apart.
            Device device = new Device();
            Activity browser = device.launch(new Intent(app, type)
                    .putExtra(EspnWebBrowserActivity.BROWSER_URL, URL)
                    .putExtra(EspnWebBrowserActivity.BROWSER_ALLOW_REFRESH, true)
                    .putExtra(EspnWebBrowserActivity.BROWSER_ALLOW_SHARE, true)
                    .putExtra(EspnWebBrowserActivity.BROWSER_ALLOW_OPENING_IN_NATIVE_BROWSER, true)
                    .putExtra(EspnWebBrowserActivity.BROWSER_ALLOW_WEB_HISTORY_NAVIGATING, true));

            WebView page = (WebView) browser.findViewById(R.id.espn_browser_web_view);
            assertEquals(URL + "?appsrc=pass", shadowOf(page).getLastLoadedUrl());
            assertEquals("{5A0B}", shadowOf(page).getLastAdditionalHttpHeaders().get("swid"));
            View progress = browser.findViewById(R.id.progressBar);
            // The client callbacks are called directly: page start must show the progress bar and
            // page finish must hide it.
            shadowOf(page).getWebViewClient().onPageStarted(page, URL, null);
            assertEquals(View.VISIBLE, progress.getVisibility());
            shadowOf(page).getWebViewClient().onPageFinished(page, URL);
            assertEquals(View.GONE, progress.getVisibility());
            String cookies = CookieManager.getInstance().getCookie(".go.com");
            assertTrue(cookies.contains("isoCodeAlpha2=GB") && cookies.contains("viAppId=5d2f8a61c0b94e37"));

            Menu menu = ((Toolbar) browser.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
            assertTrue(((AppCompatActivity) browser).getSupportActionBar().isShowing());
            // Five items: the refresh, back, forward, share and open-in-browser actions used
            // below, all switched on by the extras.
            assertEquals(5, menu.size());
            menu.performIdentifierAction(R.id.in_app_browser_refresh, 0);
            assertEquals(1, shadowOf(page).getReloadInvocations());
            // Two pushed entries give history to go back and forward over. The last entry, URL +
            // "/2", is what share and open-in-browser then use.
            shadowOf(page).pushEntryToHistory(URL + "/1");
            shadowOf(page).pushEntryToHistory(URL + "/2");
            menu.performIdentifierAction(R.id.in_app_browser_back, 0);
            menu.performIdentifierAction(R.id.in_app_browser_forward, 0);
            assertEquals(1, shadowOf(page).getGoBackInvocations());
            assertEquals(1, shadowOf(page).getGoForwardInvocations());
            MenuItem share = menu.findItem(R.id.in_app_browser_share);
            menu.performIdentifierAction(share.getItemId(), 0);
            // The support browser's ShareActionProvider lists the share apps; the plain one sends at once.
            if (share.getSubMenu().size() > 0) {
                // The first listed entry is the share app registered above.
                share.getSubMenu().performIdentifierAction(share.getSubMenu().getItem(0).getItemId(), 0);
            }
            menu.performIdentifierAction(R.id.in_app_browser_open_native, 0);
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost:8089/clip.mp4");
            device.settle();
            Intent shared = null, opened = null, video = null;
            // The intents are told apart by action and type rather than by position in the list.
            for (Intent left : device.external()) {
                if (Intent.ACTION_SEND.equals(left.getAction())) shared = left;
                else if ("video/*".equals(left.getType())) video = left;
                else opened = left;
            }
            assertEquals(URL + "/2", shared.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(URL + "/2", opened.getDataString());
            assertEquals("http://localhost:8089/clip.mp4", video.getDataString());

            // Home in the action bar must finish the browser, leaving the device with no top
            // activity.
            shadowOf(browser).clickMenuItem(android.R.id.home);
            device.settle();
            assertNull(device.top());
        }
    }

    /**
     * Registers Browser with the browser theme, as the first test does, and launches it with only
     * sharing switched on.
     */
    private static Browser openBrowser(Device device) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo declared = new ActivityInfo();
        declared.name = Browser.class.getName();
        declared.packageName = app.getPackageName();
        declared.theme = R.style.BrowserTheme;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(declared);
        return (Browser) device.launch(new Intent(app, Browser.class)
                .putExtra(EspnWebBrowserActivity.BROWSER_URL, URL)
                .putExtra(EspnWebBrowserActivity.BROWSER_ALLOW_SHARE, true));
    }

    @Test
    public void onlyTheSitesPages_useTheBridge_signIn_andGetTheAccountHeaders() {
        Context app = RuntimeEnvironment.getApplication();
        EspnDataModule.getInstance().setSwid(app, "{5A0B}");
        Device device = new Device();
        Browser browser = openBrowser(device);
        WebView page = (WebView) browser.findViewById(R.id.espn_browser_web_view);
        // The bridge is the object the page exposes to JavaScript as "linklanguage". The test
        // calls it as page script would.
        EspnSimpleLinkLanguage bridge = (EspnSimpleLinkLanguage) shadowOf(page).getJavascriptInterface("linklanguage");

        // Called while the site's own page is loaded, so the request reaches showBrowser and
        // mShown.
        bridge.showBrowser(URL + "/next");
        device.settle();
        // The site's registration page goes on to a partner's page: it gets no account headers.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, URL + "?{\"params\":{\"link\":\"https://example.org/offer\"}}");
        // The page loads the link taken from the JSON in the query, and the load carries no swid
        // header.
        assertEquals("https://example.org/offer", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(page).getLastAdditionalHttpHeaders().get("swid"));

        // The partner's page uses neither the bridge nor the sign-in.
        bridge.showBrowser("https://example.org/elsewhere");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://example.org/done?{\"params\":{\"swid\":\"{77}\",\"BLUE\":\"blue\",\"username\":\"someone\"}}");
        device.settle();
        // Only the first request got through, so the partner page's showBrowser never reached
        // mShown.
        assertEquals(List.of(URL + "/next"), browser.mShown);
        // The swid in the partner page's params must not replace the stored one.
        assertEquals("{5A0B}", EspnDataModule.getInstance().getSwid(app));
        assertFalse(browser.isFinishing());
    }

    @Test
    public void fullScreenVideo_backLeavesIt_shareIsTracked_oddLinksDoNotCrash() {
        Context app = RuntimeEnvironment.getApplication();
        Device device = new Device();
        Browser browser = openBrowser(device);
        WebView page = (WebView) browser.findViewById(R.id.espn_browser_web_view);
        View fullscreen = browser.findViewById(R.id.fullscreen_custom_content);

        // A bare view with a no-op callback is enough to enter full screen. Back must then leave
        // full screen and not close the browser.
        shadowOf(page).getWebChromeClient().onShowCustomView(new View(browser), () -> { });
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        browser.onBackPressed();
        assertEquals(View.GONE, fullscreen.getVisibility());
        assertFalse(browser.isFinishing());

        Menu menu = ((Toolbar) browser.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        menu.performIdentifierAction(R.id.in_app_browser_share, 0);
        // No history was pushed here, so the shared text is the loaded URL with its added
        // parameter.
        assertEquals(URL + "?appsrc=pass", browser.mTracked.getStringExtra(Intent.EXTRA_TEXT));

        // A stray percent sign, and a store link on a device without a store app.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, URL + "?discount=100%");
        // From here on, starting an activity that nothing resolves throws. The store link must
        // therefore end in an intent that does resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.example.scores"));
        ResolveInfo web = new ResolveInfo();
        web.activityInfo = new ActivityInfo();
        web.activityInfo.packageName = "org.example.web";
        web.activityInfo.name = "org.example.web.Browser";
        // Only the web store page resolves, and it resolves to a browser app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(storePage, web);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=org.example.scores");
        device.settle();
        // The last intent out of the app must be the web store page for the same app id as the
        // market link.
        assertEquals(storePage.getData(), device.external().get(device.external().size() - 1).getData());
    }
}
