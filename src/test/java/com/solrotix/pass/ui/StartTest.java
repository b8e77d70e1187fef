package com.solrotix.pass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.solrotix.start.Device;
import com.solrotix.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The app started from its launcher, LoadingActivity, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StandInServer mServer;
    private final Device mDevice = new Device();

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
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

    @Test
    public void firstRun_opensWelcome_thenHomeOnTheNextStart_tabletHomeUnderWelcome() throws Exception {
        mServer = StandInServer.start(StandInServer.PORT);
        assertTrue(start(null) instanceof WelcomeActivity);

        mDevice.click("Log in later");
        mDevice.back();
        assertTrue(start(null) instanceof PageActivity);
        assertEquals(1, mDevice.activities().size());
        assertEquals(1, Collections.frequency(texts(), "Pass"));

        mDevice.back();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        RuntimeEnvironment.setQualifiers("sw720dp-w1280dp-h800dp-land");
        assertTrue(start(null) instanceof WelcomeActivity);
        assertEquals(2, mDevice.activities().size());
        assertTrue(mDevice.activities().get(0) instanceof PageActivity);
    }

    @Test
    public void configUnreachable_showsError_andRetryGoesOn() throws Exception {
        assertTrue(start(null) instanceof LoadingActivity);
        assertTrue(mDevice.find("view_error_retry").isShown());

        mServer = StandInServer.start(StandInServer.PORT);
        mDevice.click("view_error_retry");
        assertTrue(mDevice.top() instanceof WelcomeActivity);
    }

    @Test
    public void eventLink_opensTheGameOverHome_byEventIdOrListingId() throws Exception {
        mServer = StandInServer.start(StandInServer.PORT);
        assertTrue(start("espnpass://x/showEvent?eventId=502") instanceof GameActivity);
        assertTrue(mDevice.activities().get(mDevice.activities().size() - 2) instanceof PageActivity);
        assertTrue(texts().contains("ENG vs FRA"));

        assertTrue(start("espnpass://x/showEvent?id=1004") instanceof GameActivity);
        assertTrue(texts().contains("LIV vs EVE"));
    }

    @Test
    public void productLink_opensTheProductPage() throws Exception {
        mServer = StandInServer.start(StandInServer.PORT);
        assertTrue(start("espnpass://x/showProduct?sport=rugby") instanceof PageActivity);
        System.out.println("PRODUCT " + texts());
        mDevice.waitFor(3000);
        System.out.println("PRODUCT2 " + texts());
    }
}
