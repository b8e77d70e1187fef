/*
 * Checks one path. With messaging switched on at the server, nothing is fetched while the welcome
 * screen shows. Leaving it via "Log in later" fetches messages with the app key, shows the
 * message, and sends its button to the help page as an external intent.
 */
package com.solrotix.pass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solrotix.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In-app messaging switched on in the served config: the first screen past the welcome screen shows the message. */
@RunWith(RobolectricTestRunner.class)
public class InAppMessagingTest extends AppScreenTestBase {

    @Test
    public void message_onTheFirstScreenPastWelcome() {
        mServer.setInAppMessagingEnabled(true);
        start(null);
        // Zero here ties the fetch to leaving welcome, not to app start.
        assertEquals(0, count("/inapp/messages"));

        mDevice.click("Log in later");

        StandInServer.Received request = lastRequest("/inapp/messages");
        assertEquals("appKey=stand-in-app-key", request.query);
        assertNotNull(mDevice.find("New this season"));
        assertNotNull(mDevice.find("Condensed replays are now on every match page."));
        mDevice.click("Show me");
        assertEquals(mServer.getBaseUrl() + "/web/help", mDevice.external().get(0).getData().toString());
    }
}
