package com.solrotix.pass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.solrotix.onboarding.espnonboarding.EspnOnboarding;
import com.solrotix.onboarding.espnonboarding.EspnUserManager;
import com.solrotix.pass.fetcher.StandInServerTestBase;
import com.solrotix.start.Device;
import com.solrotix.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** The app started from its launcher, LoadingActivity, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandInServerTestBase {

    private final Device mDevice = new Device();

    /**
     * The app's screens stay registered on the EventBus until they are closed; the onboarding set up
     * by LoadingActivity is kept for the process, which ends with the test.
     */
    @After
    public void closeApp() throws Exception {
        for (Activity activity : mDevice.activities()) {
            activity.finish();
        }
        mDevice.settle();
        for (Field instance : new Field[] {EspnOnboarding.class.getDeclaredField("sOnboardingInstance"),
                EspnUserManager.class.getDeclaredField("sInstance")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private Activity start(String link) throws Exception {
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        return mDevice.launch(intent);
    }

    private List<String> texts() {
        return Device.texts(mDevice.top().getWindow().getDecorView());
    }

    /** Lets the app work until the screen in front is of the given type and shows the text. */
    private void await(Class<? extends Activity> screen, String text) {
        long end = System.currentTimeMillis() + 20000;
        while (!(screen.isInstance(mDevice.top()) && texts().contains(text)) && System.currentTimeMillis() < end) {
            mDevice.settle();
        }
        assertTrue(screen.getSimpleName() + " showing " + text, screen.isInstance(mDevice.top()) && texts().contains(text));
    }

    @Test
    public void firstRun_opensWelcome_thenHomeOnTheNextStart_tabletHomeUnderWelcome() throws Exception {
        start(null);
        await(WelcomeActivity.class, "Log in later");

        mDevice.click("Log in later");
        mDevice.back();
        start(null);
        await(PageActivity.class, "Pass");
        assertEquals(1, mDevice.activities().size());
        assertEquals(1, Collections.frequency(texts(), "Pass"));

        mDevice.back();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        RuntimeEnvironment.setQualifiers("sw720dp-w1280dp-h800dp-land");
        start(null);
        await(WelcomeActivity.class, "Log in later");
        assertEquals(2, mDevice.activities().size());
        assertTrue(mDevice.activities().get(0) instanceof PageActivity);
    }

    @Test
    public void configUnreachable_showsError_andRetryGoesOn() throws Exception {
        mServer.stop();
        start(null);
        await(LoadingActivity.class, "Retry");

        mServer = StandInServer.start(StandInServer.PORT);
        mDevice.click("view_error_retry");
        await(WelcomeActivity.class, "Log in later");
    }

    @Test
    public void eventLink_opensTheGameOverHome_byEventIdOrListingId() throws Exception {
        start("espnpass://x/showEvent?eventId=502");
        await(GameActivity.class, "ENG vs FRA");
        assertTrue(mDevice.activities().get(mDevice.activities().size() - 2) instanceof PageActivity);

        start("espnpass://x/showEvent?id=1004");
        await(GameActivity.class, "LIV vs EVE");
    }

    @Test
    public void productLink_opensTheProductPageWithItsRows() throws Exception {
        start("espnpass://x/showProduct?sport=rugby");
        await(PageActivity.class, "FRA vs ENG");
        assertEquals("Rugby", texts().get(0));
        assertFalse(texts().contains("ARS vs CHE"));
    }
}
