package com.solrotix.pass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.solrotix.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The app started from its launcher, LoadingActivity, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppScreenTestBase {

    /** Lets the app work until the screen in front is of the given type and shows the text. */
    private void await(Class<? extends Activity> screen, String text) {
        // Twenty seconds of wall time limit the loop. Each settle lets queued work run, so a
        // screen that never appears ends in the assertion instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!(screen.isInstance(mDevice.top()) && texts().contains(text)) && System.currentTimeMillis() < end) {
            mDevice.settle();
        }
        // The condition is checked again because the loop also stops on timeout; the message names
        // the screen and text that were expected.
        assertTrue(screen.getSimpleName() + " showing " + text, screen.isInstance(mDevice.top()) && texts().contains(text));
    }

    @Test
    public void firstRun_opensWelcome_thenHomeOnTheNextStart_tabletHomeUnderWelcome() throws Exception {
        start(null);
        await(WelcomeActivity.class, "Log in later");
        // The promotion's image is on the settled screen.
        assertNotNull(((ImageView) mDevice.find("welcome_sport_image_view")).getDrawable());

        mDevice.click("Log in later");
        // Going back leaves no screens. The next start therefore runs with the welcome already
        // passed and must go straight to home.
        mDevice.back();
        start(null);
        await(PageActivity.class, "Pass");
        // Exactly one activity and one "Pass" show that home opened once, not stacked twice.
        assertEquals(1, mDevice.activities().size());
        assertEquals(1, Collections.frequency(texts(), "Pass"));

        mDevice.back();
        // Clearing the preferences makes the next start a first run again. The qualifiers then
        // switch to a large landscape screen, where the welcome must open on top of home.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        RuntimeEnvironment.setQualifiers("sw720dp-w1280dp-h800dp-land");
        start(null);
        await(WelcomeActivity.class, "Log in later");
        assertEquals(2, mDevice.activities().size());
        assertTrue(mDevice.activities().get(0) instanceof PageActivity);
    }

    @Test
    public void configUnreachable_showsError_andRetryGoesOn() throws Exception {
        // With the server stopped, loading the config fails and the loading screen offers Retry.
        mServer.stop();
        start(null);
        await(LoadingActivity.class, "Retry");

        // The server restarts on the same port, so the address the app already uses reaches it
        // again.
        mServer = StandInServer.start(StandInServer.PORT);
        mDevice.click("view_error_retry");
        await(WelcomeActivity.class, "Log in later");
    }

    @Test
    public void eventLink_opensTheGameOverHome_byEventIdOrListingId() throws Exception {
        start("espnpass://x/showEvent?eventId=502");
        await(GameActivity.class, "ENG vs FRA");
        // The game screen must sit directly on top of home, which is second from the top of the
        // stack.
        assertTrue(mDevice.activities().get(mDevice.activities().size() - 2) instanceof PageActivity);

        // id= picks the game by listing id instead of by event id.
        start("espnpass://x/showEvent?id=1004");
        await(GameActivity.class, "LIV vs EVE");

        // An event the schedule doesn't have falls back to the home page.
        start("espnpass://x/showEvent?eventId=999");
        await(PageActivity.class, "Pass");

        // So does an id that is not a number.
        start("espnpass://x/showEvent?id=abc");
        await(PageActivity.class, "Pass");
    }

    @Test
    public void productLink_opensTheProductPageWithItsRows() throws Exception {
        start("espnpass://x/showProduct?sport=rugby");
        await(PageActivity.class, "FRA vs ENG");
        // The product page's first text is its title. Rows from other sports, such as the soccer
        // match, must not appear.
        assertEquals("Rugby", texts().get(0));
        assertFalse(texts().contains("ARS vs CHE"));
    }
}
