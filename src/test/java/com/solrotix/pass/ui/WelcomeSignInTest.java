package com.solrotix.pass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.solrotix.onboarding.espnonboarding.EspnUserManager;
import com.solrotix.pass.R;
import com.solrotix.pass.ui.fragments.ErrorMessageDialogFragment;
import com.solrotix.pass.ui.fragments.WelcomeFragment;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.PrefsUtils;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The welcome screen on first run, and signing in from it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeSignInTest extends AppScreenTestBase {

    @Test
    public void welcome_promotionsInThePager_linksLeaveTheApp_logInLaterOpensHome() throws Exception {
        WelcomeActivity welcome = (WelcomeActivity) start(null);
        assertTrue(texts().containsAll(List.of("Every match, live", "Watch live soccer and rugby on your phone and tablet.",
                "Buy a pass", "Missed it?", "How it works", "Log in later")));
        // Half a second gives the promotion's image time to load before its drawable is checked.
        mDevice.waitFor(500);
        assertNotNull(((ImageView) welcome.findViewById(R.id.welcome_sport_image_view)).getDrawable());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_view_pager);
        // Paging without animation moves the pager at once. The indicator keeps its page in a
        // private field, so reflection reads it to confirm the indicator followed the pager.
        pager.setCurrentItem(1, false);
        Field page = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
        page.setAccessible(true);
        assertEquals(1, page.get(welcome.findViewById(R.id.welcome_view_pager_indicator)));

        mDevice.click("Buy a pass");
        mDevice.click("Missed it?");
        // The intents leave in click order, so index 0 is the buy page and index 1 the replays
        // page.
        assertEquals(mServer.getBaseUrl() + "/web/buy", mDevice.external().get(0).getData().toString());
        assertEquals(mServer.getBaseUrl() + "/web/replays", mDevice.external().get(1).getData().toString());

        mDevice.click("Log in later");
        assertTrue(mDevice.top() instanceof PageActivity);
        assertTrue(PrefsUtils.hasPassedWelcomeScreen(mContext));
        // Skipping sign-in must not fetch the in-app messages.
        assertEquals(0, count("/inapp/messages"));
    }

    @Test
    public void welcome_promotionWithoutContent_headlineTapOpensNothing() {
        WelcomeActivity welcome = (WelcomeActivity) start(null);
        // A fragment built from null content is placed over the activity's content so that its
        // headline can be tapped directly.
        WelcomeFragment empty = WelcomeFragment.getInstance(null);
        welcome.getSupportFragmentManager().beginTransaction().add(android.R.id.content, empty).commit();
        // Runs the commit now; otherwise getView on the next line could still be null.
        welcome.getSupportFragmentManager().executePendingTransactions();

        empty.getView().findViewById(R.id.welcome_sport_headline_text).performClick();
        // Without content, the tap must send nothing out of the app.
        assertTrue(mDevice.external().isEmpty());
    }

    @Test
    public void signIn_fromWelcome_registersTheDeviceAndOpensHome() {
        start(null);
        mDevice.click("btn_signin");

        assertTrue(mDevice.top() instanceof PageActivity);
        // One sign-in makes exactly one token request, one session and one device registration.
        assertEquals(1, count("/sso/token"));
        assertEquals(1, count("/cd/Subscriber/CreateSession"));
        assertEquals(1, count("/cd/Subscriber/RegisterDevice"));
        assertNotNull(AccountUtils.getInstance(mContext).getAuthenticationKey());
        assertTrue(EspnUserManager.getInstance(mContext).isLoggedIn());
        assertTrue(EspnUserManager.getInstance(mContext).deviceRegistered());
    }

    @Test
    public void signIn_refusedToken_logsOutWithTheDialog_offline_toastsAndShowsTheButtons() {
        // The server refuses the token, so sign-in ends in the fatal-login dialog and the user
        // stays logged out.
        mServer.refuseSsoToken(true);
        WelcomeActivity welcome = (WelcomeActivity) start(null);
        mDevice.click("btn_signin");

        assertTrue(welcome.getSupportFragmentManager().findFragmentByTag("onboarding_error_fragment_tag")
                instanceof ErrorMessageDialogFragment);
        assertNotNull(mDevice.find(welcome.getString(R.string.fatal_login_error)));
        assertFalse(EspnUserManager.getInstance(mContext).isLoggedIn());
        mDevice.click("OK");

        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline. The next sign-in must then
        // stop with the network toast and leave both buttons showing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mDevice.click("btn_signin");
        assertEquals(welcome.getString(R.string.login_network_error_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(texts().containsAll(List.of("Sign in", "Log in later")));
        // The count is still one, because the offline attempt never reached the server.
        assertEquals(1, count("/sso/token"));
    }
}
