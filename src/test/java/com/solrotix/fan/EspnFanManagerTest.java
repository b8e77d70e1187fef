/*
 * Tests of the EspnFanManager singleton against the test server. The listener puts every callback
 * into a blocking queue as an Object[], and next() pumps the main looper while polling that queue.
 * Completions arrive as endpoint, success, raw JSON; feeds arrive alone. The tests cover reading,
 * adding, updating and deleting favourites and user info, creating an unknown fan on add, and a
 * fetch for an unknown fan that fails without creating it.
 */
package com.solrotix.fan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.solrotix.composer.EspnComposerCookies;
import com.solrotix.composer.data.UserInfoFeed;
import com.solrotix.fan.EspnFanManager.EspnFanEndPointType;
import com.solrotix.fan.data.FanFeed;
import com.solrotix.pass.fetcher.StandInServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EspnFanManagerTest extends StandInServerTestBase {

    /**
     * A blocking queue, so next() can wait with a timeout for callbacks delivered on another
     * thread.
     */
    private final LinkedBlockingQueue<Object[]> mReplies = new LinkedBlockingQueue<>();

    private final EspnFanManager.EspnFanListener mListener = new EspnFanManager.EspnFanListener() {
        @Override
        public void onFanOperationCompleted(EspnFanEndPointType endpoint, boolean success, String json) {
            // Three elements tell a completion apart from the one-element feed replies.
            mReplies.add(new Object[] {endpoint, success, json});
        }

        @Override
        public void onFavoritesUpdated(FanFeed feed) {
            mReplies.add(new Object[] {feed});
        }

        @Override
        public void onUserInfoObtained(UserInfoFeed userInfoFeed) {
            mReplies.add(new Object[] {userInfoFeed});
        }
    };

    private final EspnFanManager.EspnFanEndPointRetriever mEndpoints = new EspnFanManager.EspnFanEndPointRetriever() {
        // All endpoints point at the test server. The manager puts the URL-encoded swid where %@
        // stands, as the request paths asserted below show.
        public String getFanFetchEndpoint() { return mServer.getBaseUrl() + "/fan/%@"; }
        public String getFanAddPreferencesEndpoint() { return mServer.getBaseUrl() + "/fan/%@/favorites"; }
        public String getFanRemovePreferencesEndpoint() { return mServer.getBaseUrl() + "/fan/%@/favorites"; }
        public String getFanUpdateFavoritesEndpoint() { return mServer.getBaseUrl() + "/fan/%@/favorites/%u"; }
        // Built from SWID directly, with no %@ slot, which lets getUserInfo run with null cookies
        // at 737.
        public String getUserInfoEndpoint() { return mServer.getBaseUrl() + "/fan/" + Uri.encode(SWID) + "/userinfo"; }
        public String getCreateFanEndpoint() { return mServer.getBaseUrl() + "/fan"; }
        public String getFanReadStatusEndpoint() { return mServer.getBaseUrl() + "/fan/%@/read"; }
    };

    /**
     * Cookies carry only a swid and an auth value, enough for every call in these tests.
     */
    private static EspnComposerCookies cookies(String swid) {
        EspnComposerCookies cookies = new EspnComposerCookies();
        cookies.swid = swid;
        cookies.authCookie = "auth";
        return cookies;
    }

    /** Waits for the next callback; onFanOperationCompleted replies come as endpoint, success, raw. */
    private Object[] next() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] reply = mReplies.poll(20, TimeUnit.MILLISECONDS);
            if (reply != null) {
                return reply;
            }
        }
        fail("No fan API callback");
        return null;
    }

    private FanFeed fetch(String swid) throws InterruptedException {
        EspnFanManager.INSTANCE.getFavorites(mContext, mListener, mEndpoints, cookies(swid));
        // A fetch answers twice, in this order: first onFavoritesUpdated with the feed, then the
        // Fetch completion. The cast at [0] depends on that order.
        FanFeed feed = (FanFeed) next()[0];
        assertEquals(EspnFanEndPointType.Fetch, next()[0]);
        return feed;
    }

    private void assertCompleted(EspnFanEndPointType type) throws InterruptedException {
        Object[] reply = next();
        assertEquals(type, reply[0]);
        assertEquals(true, reply[1]);
    }

    @Test
    public void favourites_readAddUpdateDelete_andUserInfo() throws Exception {
        EspnFanManager fans = EspnFanManager.INSTANCE;
        assertEquals("team-359", fetch(SWID).favorites.get(0).id);
        // Each request carries this source header, checked here on the fetch.
        assertEquals("pass-android", lastRequest("/fan/" + Uri.encode(SWID)).header("X-Personalization-Source"));

        fans.addFavorites(mContext, mListener, mEndpoints,
                "{\"id\":\"sport-600\",\"type\":\"sport\",\"metaData\":{\"sportId\":\"600\"}}", cookies(SWID));
        assertCompleted(EspnFanEndPointType.AddPreference);
        fans.updateFavorite(mContext, mListener, mEndpoints,
                "{\"metaData\":{\"sportId\":\"600\",\"sport\":{\"name\":\"Soccer\"}}}", "sport-600", cookies(SWID));
        assertCompleted(EspnFanEndPointType.UpdateFavorites);
        fans.deleteFavorites(mContext, mListener, mEndpoints, Arrays.asList("team-359"), cookies(SWID));
        assertCompleted(EspnFanEndPointType.RemovePreference);

        FanFeed feed = fetch(SWID);
        assertEquals(1, feed.favorites.size());
        assertEquals("Soccer", feed.favorites.get(0).metaData.sport.name);

        fans.getUserInfo(mContext, mListener, mEndpoints, null);
        // User info answers with onUserInfoObtained first, then the GetUserInfo completion, whose
        // raw JSON counts the one remaining favourite.
        assertNotNull(next()[0]);
        Object[] reply = next();
        assertEquals(EspnFanEndPointType.GetUserInfo, reply[0]);
        assertTrue(((String) reply[2]).contains("\"favoritesCount\":1"));
    }

    @Test
    public void add_unknownFan_createsTheFanThenAdds() throws Exception {
        // The braces in this swid are escaped by Uri.encode when the request paths are built.
        String swid = "{NEW-FAN}";
        EspnFanManager.INSTANCE.addFavoritesUpdate(mContext, mListener, mEndpoints,
                "[{\"id\":\"podcast-7\",\"type\":\"podcast\"}]", cookies(swid), true);

        // With the final flag true and an unknown fan, the fan is first created through /fan with
        // its id in the body, then the favourites are sent with PUT. All of this is reported as
        // AddPreferenceWithPut.
        assertCompleted(EspnFanEndPointType.AddPreferenceWithPut);
        assertTrue(lastRequest("/fan").body.contains("\"id\":\"" + swid + "\""));
        assertEquals("PUT", lastRequest("/fan/" + Uri.encode(swid) + "/favorites").method);
        assertEquals("podcast-7", fetch(swid).favorites.get(0).id);
    }

    @Test
    public void fetch_unknownFan_failsWithoutCreating() throws Exception {
        EspnFanManager.INSTANCE.getFavorites(mContext, mListener, mEndpoints, cookies("{NOBODY}"));

        // An unknown fan yields a null feed, then a failed Fetch completion, and no creation
        // request reaches /fan.
        assertNull(next()[0]);
        Object[] reply = next();
        assertEquals(EspnFanEndPointType.Fetch, reply[0]);
        assertFalse((Boolean) reply[1]);
        assertNull(lastRequest("/fan"));
    }
}
