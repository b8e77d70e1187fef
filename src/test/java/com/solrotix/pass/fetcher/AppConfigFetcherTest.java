/*
 * Checks AppConfigFetcher against the test server. A successful fetch must parse the config and
 * store it, so that AppConfigUtils answers with the server's ids, with URLs built on its base URL,
 * and with its flags. A failed connection or a response that is not JSON must post an APP_CONFIG
 * PassError instead.
 */
package com.solrotix.pass.fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrotix.pass.model.AppConfig;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * mServer, mComponent, mEvents, mContext, DEVICE_ID and the fetchAppConfig and lastRequest helpers
 * come from StandInServerTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigFetcherTest extends StandInServerTestBase {

    @Test
    public void fetchAppConfig_postsAndStoresTheConfig() throws Exception {
        AppConfig config = fetchAppConfig();
        String base = mServer.getBaseUrl();

        assertEquals(DEVICE_ID, config.deviceId);
        assertTrue(AppConfigUtils.isAppConfigSet());
        assertEquals(DEVICE_ID, AppConfigUtils.getDeviceId());
        assertEquals("home", AppConfigUtils.getHomePageId());
        assertEquals("welcome", AppConfigUtils.getWelcomePageID());
        // Ids are appended to a path on the server base URL; for example, listing 1003 gives base
        // + /api/listing/1003 and event "501" gives base + /api/event/501.
        assertEquals(base + "/api/listing/1003", AppConfigUtils.getListingUrl(1003));
        assertEquals(base + "/api/event/501", AppConfigUtils.getEventUrl("501"));
        assertEquals(base + "/cd", AppConfigUtils.getContentDirectBaseUrl());
        assertEquals(base + "/cd/Subscriber/CreateSession", AppConfigUtils.getCreateSessionUrl());
        assertEquals("Full Game", AppConfigUtils.getDefaultSubtypeMappingName());
        assertTrue(AppConfigUtils.isChromecastEnabled());
        assertFalse(AppConfigUtils.isInAppMessagingEnabled());
        assertEquals(3, AppConfigUtils.getSettings().size());

        // lastRequest returns the request the fetcher sent for the config path: it must be a GET
        // that accepts JSON.
        StandInServer.Received request = lastRequest("/config/app.json");
        assertEquals("GET", request.method);
        assertEquals("application/json", request.header("Accept"));
    }

    @Test
    public void fetchAppConfig_serverDown_postsAppConfigError() throws Exception {
        // With the server stopped the request cannot connect, and that must surface as an
        // APP_CONFIG error on the bus rather than as an exception.
        mServer.stop();
        mServer = null;

        mComponent.provideAppConfigFetcher().fetchAppConfig();

        mEvents.awaitError(PassError.ErrorReason.APP_CONFIG);
    }

    @Test
    public void fetchAppConfig_pageNotJson_postsAppConfigError() throws Exception {
        AppConfigFetcher appConfigFetcher = mComponent.provideAppConfigFetcher();
        // This second fetcher reuses the component's OkHttpClient and Gson but points at an error
        // page. The response arrives, but its body fails to parse as JSON.
        new AppConfigFetcher(mContext, appConfigFetcher.mOkHttpClient, appConfigFetcher.mGson,
                mServer.getBaseUrl() + "/web/error").fetchAppConfig();

        mEvents.awaitError(PassError.ErrorReason.APP_CONFIG);
    }
}
