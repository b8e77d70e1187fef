/*
 * Drives the onboarding flow end to end under Robolectric. Each test initializes EspnOnboarding
 * with a Helper, launches a plain host Activity, starts the onboarding screen from that host and
 * lets the Device settle before checking which screen is on top. One test signs in through
 * DIDGuest and then logs out, checking that EspnUserManager and the cookie store first gain and
 * then lose the credentials. The other test signs in through EspnWebLoginActivity by feeding the
 * page's cookies and a success redirect to its WebViewClient.
 */
package com.solrotix.onboarding.espnonboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.disney.id.android.DIDGuest;
import com.solrotix.start.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * An app's own helper, as the README shows: EspnOnboarding.initialize, then the onboarding screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EspnOnboardingActivityTest {

    /**
     * Helper.getLoginUrl returns this value. The web sign-in test expects the WebView to load it
     * with a lang query appended, and it sets the cookies and the success redirect against it.
     */
    private static final String LOGIN_URL = "http://localhost:8089/web/login";

    /**
     * A minimal AbstractOnboardingHelper: the tracking and login-start callbacks do nothing. The
     * welcome photos are a single entry built from R.drawable.logo, which the DIDGuest test reads
     * back from the did_background ImageView.
     */
    static class Helper extends AbstractOnboardingHelper {
        @Override public void onTrackPage(String pageName) { }
        @Override public String getLoginUrl() { return LOGIN_URL; }
        @Override public String getRegisterUrl() { return "http://localhost:8089/web/register"; }
        @Override public Uri getFacebookConnectUrl() { return Uri.parse("http://localhost:8089/web/facebook-connect"); }
        @Override public void onLoginStarted() { }
        @Override public int getLogoResource() { return 0; }
        @Override public List<WelcomeImagePhoto> getWelcomeImagePhotos() {
            return Collections.singletonList(new WelcomeImagePhoto(R.drawable.logo));
        }
    }

    /**
     * JUnit builds a new instance for every test method, so this Helper and Device are never
     * shared between tests.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    private final Helper mHelper = new Helper();
    private final Device mDevice = new Device();

    /** EspnOnboarding and EspnUserManager keep their first set-up for the process: each test starts its own. */
    @Before
    @After
    public void forgetOnboarding() throws Exception {
        // Both fields are static, so set(null, null) writes them without an instance. Because the
        // method runs as both @Before and @After, a failing test cannot hand its state to the next
        // one. A renamed field makes getDeclaredField throw, which fails every test.
        for (Field instance : new Field[] {EspnOnboarding.class.getDeclaredField("sOnboardingInstance"),
                EspnUserManager.class.getDeclaredField("sInstance")}) {
            // The fields are not accessible from here, so set would throw IllegalAccessException
            // without this call.
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Host Activity launched by startOnboarding. After a sign-in, the tests expect it back on top,
     * which shows that the onboarding screens have finished.
     */
    private Activity mHost;

    /** Started from one of the app's screens (here a plain Activity). */
    private Activity startOnboarding(boolean disneyId) {
        // The boolean chooses the sign-in path: true leads through DIDGuest and false to the web
        // login page, as the two tests show.
        EspnOnboarding.initialize(mApp, "prefUserData", mHelper, disneyId);
        mHost = mDevice.launch(new Intent(mApp, Activity.class));
        // startOnboardingActivity needs an Activity to start from, so the host is launched first.
        // settle then lets the start run, so that top returns the onboarding screen.
        EspnOnboarding.getInstance().startOnboardingActivity(mHost, mHelper);
        mDevice.settle();
        return mDevice.top();
    }

    @Test
    public void disneyIdSignIn_storesTheUser_logoutClearsIt() {
        Activity onboarding = startOnboarding(true);
        // The welcome screen must show both labels. containsAll ignores their order and any other
        // texts.
        assertTrue(Device.texts(onboarding.getWindow().getDecorView()).containsAll(List.of("Sign in", "Get started")));
        ImageView photo = (ImageView) onboarding.findViewById(R.id.did_background);
        // getCreatedFromResId proves that the background was built from the Helper's single
        // welcome photo.
        assertEquals(R.drawable.logo, shadowOf(photo.getDrawable()).getCreatedFromResId());

        // After this click the onboarding screens must have finished, leaving the host on top.
        mDevice.click("btn_signin");

        assertEquals(mHost, mDevice.top());
        EspnUserManager user = EspnUserManager.getInstance(mApp);
        // The expected values are read from DIDGuest's own token, so the checks prove they were
        // carried into EspnUserManager rather than matching fixed strings.
        String swid = DIDGuest.getInstance().getToken().getSWID();
        assertTrue(user.isLoggedIn());
        assertNotNull(swid);
        assertEquals(swid, user.getEspnCredentialSwid());
        assertEquals(DIDGuest.getInstance().getS2(), user.getS2Cookie());
        // The SWID must also reach the WebView cookie store for the .go.com domain.
        assertTrue(CookieManager.getInstance().getCookie(".go.com").contains("SWID=" + swid));

        // logout must clear every credential the sign-in stored. The same user object is checked
        // afterwards, so its state must change in place.
        EspnOnboarding.getInstance().logout(mApp, mHelper);

        assertFalse(user.isLoggedIn());
        assertNull(user.getEspnCredentialSwid());
        assertNull(user.getS2Cookie());
    }

    @Test
    public void webPageSignIn_storesTheCredentialsThePageReports() {
        Activity onboarding = startOnboarding(false);
        // Starting the Facebook sign-in only checks that it requests com.facebook.LoginActivity
        // for a result. settle lets that start be processed before the sign-in button is clicked.
        EspnUserManager.getInstance(mApp).signInWithFacebook(onboarding, false, null);
        assertEquals("com.facebook.LoginActivity",
                shadowOf(onboarding).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        mDevice.settle();

        mDevice.click("btn_signin");

        Activity login = mDevice.top();
        assertTrue(login instanceof EspnWebLoginActivity);
        WebView page = (WebView) login.findViewById(com.solrotix.sharedcomponents.R.id.espn_browser_web_view);
        // The login screen appends lang=en to the Helper's login URL before loading it.
        assertEquals(LOGIN_URL + "?lang=en", shadowOf(page).getLastLoadedUrl());
        // The cookies are set before the redirect because the SWID and BLUE credentials asserted
        // below come from the cookie store for LOGIN_URL. The username comes from the redirect's
        // query instead.
        CookieManager.getInstance().setCookie(LOGIN_URL, "SWID={5A0B}");
        CookieManager.getInstance().setCookie(LOGIN_URL, "BLUE=blue-token");
        // Calling the WebViewClient directly acts as the page navigating to its success URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LOGIN_URL + "?loginStatus=success&username=fan");
        mDevice.settle();

        // The login screen and the onboarding screen must both have finished, leaving the host on
        // top.
        assertEquals(mHost, mDevice.top());
        EspnUserManager user = EspnUserManager.getInstance(mApp);
        assertTrue(user.isLoggedIn());
        assertEquals("{5A0B}", user.getEspnCredentialSwid());
        assertEquals("blue-token", user.getEspnCredentialBlue());
        assertEquals("fan", user.getUsername());
    }
}
