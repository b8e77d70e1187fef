package com.solrotix.pass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.pass.R;
import com.solrotix.pass.fetcher.EventRecorder;
import com.solrotix.pass.fetcher.StandInServerTestBase;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.session.AuthorizationToken;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.CastAuthenticationService;
import com.solrotix.pass.utils.CastUtils;
import com.solrotix.pass.utils.PrefsUtils;
import com.solrotix.start.Device;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.gson.Gson;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.player.IMediaAuthListener;
import com.google.sample.castcompanionlibrary.cast.player.MediaAuthStatus;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Casting to the stand-in device: cast button, cast from the game, hand-over, kick-out, captions. */
@RunWith(RobolectricTestRunner.class)
public class CastTest extends StandInServerTestBase {

    /**
     * The plan the server marks as entitled, and the one the auth service is given.
     */
    private static final int PRICING_PLAN_ID = 5501;
    /**
     * The message expected as the last one sent after a disconnect or a kick-out.
     */
    private static final String DISCONNECT = "{\"type\":\"disconnect\"}";

    private final Device mDevice = new Device();
    private VideoCastManager mCast;
    private Listings.Listing mListing;

    /**
     * Each test is a new start of the app's process: a new EventBus (screens left open by other
     * tests do not answer this test's events); the base resets the sign-in singletons.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        // Runs both before and after each test. Clearing the static field makes
        // EventBus.getDefault build a new bus. Before a test this runs after the base's
        // startServer, so the base's recorder is dropped and a new one registers on the new bus.
        // After a test it runs before the base's stopServer, which unregisters the replacement.
        mEvents.unregister();
        clear(EventBus.class, "defaultInstance");
        mEvents = new EventRecorder();
    }

    private static void clear(Class<?> type, String singleton) throws Exception {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        // The field is static, so the object argument is null.
        field.set(null, null);
    }

    /** The app starts (its config fetched again), the game screen opens. */
    private void startAppAndOpenGame() throws Exception {
        fetchReplay();
        // Marks the welcome screen as passed, so LoadingActivity goes straight on.
        PrefsUtils.setPrefHasPassedWelcomeScreen(mContext);
        // Clearing the cached config makes LoadingActivity fetch it again, so the server's current
        // settings apply.
        AppConfigUtils.setAppConfig(null);
        mDevice.launch(new Intent(mContext, LoadingActivity.class));
        mDevice.launch(GameActivity.getIntent(mContext, mListing));
        // Taken after the screens have started.
        mCast = VideoCastManager.getInstance();
    }

    /** Billing answers entitled; the user signs in on the replay's game screen. */
    private void openEntitledGame() throws Exception {
        mServer.setEntitled("all", PRICING_PLAN_ID);
        startAppAndOpenGame();
        mDevice.click("btn_signin");
        // The wait lets the sign-in finish before the caller goes on.
        mDevice.waitFor(1000);
    }

    private void fetchReplay() throws Exception {
        fetchAppConfig();
        mComponent.provideListingFetcher().fetchListingData(1005);
        mListing = mEvents.await(Listings.class).getListings().get(0);
    }

    private void castFromGame() throws Exception {
        openEntitledGame();
        // The device connects before play is pressed, so play goes to the device instead of the
        // local player.
        mCast.connectDevice("Living Room");
        mDevice.click("game_play_btn");
    }

    private String lastMessage() {
        List<String> messages = mCast.getDataMessages();
        // Null when nothing has been sent yet.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Test
    public void castButton_shownOnlyWhenTheConfigEnablesIt() throws Exception {
        fetchReplay();
        PrefsUtils.setPrefHasPassedWelcomeScreen(mContext);
        // Disabled first, then enabled, each time with a fresh start of the app.
        for (boolean enabled : new boolean[] {false, true}) {
            mServer.setChromecastEnabled(enabled);
            // A new start of the app: it fetches the config again.
            AppConfigUtils.setAppConfig(null);
            mDevice.launch(new Intent(mContext, LoadingActivity.class));
            assertTrue(mDevice.top() instanceof PageActivity);
            // The button must be visible exactly when the flag is on, on both the page and the
            // game screen.
            assertEquals(enabled, mDevice.find("media_route_button").getVisibility() == View.VISIBLE);
            mDevice.launch(GameActivity.getIntent(mContext, mListing));
            assertEquals(enabled, mDevice.find("media_route_button").getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void playWhileConnected_castsThroughTheAuthServiceToTheController() throws Exception {
        castFromGame();

        assertTrue(mDevice.top() instanceof CastControllerActivity);
        assertTrue(Device.texts(mDevice.top().getWindow().getDecorView()).contains(mListing.getDisplayName()));
        assertEquals(mListing.getLargeImageUrl(),
                ((NetworkImageView) mDevice.find("activity_game_header_image")).getImageURL());
        MediaInfo media = mCast.getLoadedMedia();
        assertEquals(mListing.getDefaultStartSessionUrl(), media.getContentId());
        JSONObject session = media.getCustomData().getJSONObject("contentDirectSession");
        assertEquals(mListing.getAiringId(), session.getString("productExternalReference"));
        // The auth token request must have used the same session id that the media's custom data
        // carries.
        assertTrue(lastRequest("/auth/token").query.contains("sessionId=" + session.getString("sessionId")));
        assertFalse(media.getCustomData().getJSONObject("authorization").getString("token").isEmpty());
        // Captions start off in the first load.
        assertFalse(mCast.getLoadedCustomData().getJSONObject("captions").getBoolean("enabled"));

        // Tapping the captions button sends a message turning them on; a message from the device
        // turning them off must deactivate the button.
        mDevice.click("ccButton");
        assertTrue(new JSONObject(lastMessage()).getJSONObject("captions").getBoolean("enabled"));
        mCast.receiveDataMessage("{\"captions\":{\"enabled\":false}}");
        assertFalse(mDevice.find("ccButton").isActivated());
    }

    @Test
    public void connectingWhilePlaying_handsPlaybackOverAtThePosition() throws Exception {
        openEntitledGame();
        mDevice.click("game_play_btn");
        assertTrue(mDevice.top() instanceof PlayerActivity);
        // Plays locally for 5000 ms, so the hand-over below must start within 1000 ms of that
        // position.
        mDevice.waitFor(5000);

        mCast.connectDevice("Living Room");
        // settle lets the hand-over finish before the screens are checked.
        mDevice.settle();

        assertTrue(mDevice.top() instanceof CastControllerActivity);
        // No PlayerActivity may stay open after the hand-over.
        for (android.app.Activity screen : mDevice.activities()) {
            assertFalse(screen instanceof PlayerActivity);
        }
        assertEquals(mListing.getDefaultStartSessionUrl(), mCast.getLoadedMedia().getContentId());
        assertEquals(5000, mCast.getLoadedPosition(), 1000);
    }

    @Test
    public void connectingWhileThePlayerLoads_handsOverBeforeTheSessionStarts() throws Exception {
        openEntitledGame();
        // The device connects as soon as the player opens, while its stream still loads.
        ((Application) mContext).registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    // Every callback in the interface returns void, so null is returned for all;
                    // only PlayerActivity's resume acts. Posting to the main looper makes the
                    // connect run after the resume returns, while the stream still loads.
                    if (method.getName().equals("onActivityResumed") && args[0] instanceof PlayerActivity) {
                        new Handler(Looper.getMainLooper()).post(() -> mCast.connectDevice("Living Room"));
                    }
                    return null;
                }));
        mDevice.click("game_play_btn");

        assertTrue(mDevice.top() instanceof CastControllerActivity);
        assertEquals(mListing.getDefaultStartSessionUrl(), mCast.getLoadedMedia().getContentId());
    }

    @Test
    public void disconnectWithoutTheMediaOfTheApp_closesTheControllerWithoutPlayingLocally() throws Exception {
        openEntitledGame();
        mCast.connectDevice("Living Room");
        // The controller opens (as from the cast notification) while the device has no media loaded.
        mDevice.launch(new Intent(mContext, CastControllerActivity.class));

        mCast.disconnectDevice();
        mDevice.settle();

        // With none of the app's media on the device, the disconnect falls back to the game screen
        // rather than the local player, and the disconnect message is sent.
        assertTrue(mDevice.top() instanceof GameActivity);
        assertEquals(DISCONNECT, lastMessage());
    }

    @Test
    public void streamLimitKickOutAndDisconnect_tellTheDeviceFromTheScreenInFront() throws Exception {
        castFromGame();
        JSONObject kickOut = new JSONObject("{\"type\":\"STREAMLIMIT_KICKOUT\",\"message\":\"Too many\"}");

        // The kick-out must show the multiple-sessions toast, return to the game screen and send a
        // disconnect.
        mCast.reportFailure(R.string.player_error_multiple_sessions, RemoteMediaPlayer.STATUS_FAILED, kickOut);
        mDevice.settle();
        assertTrue(mDevice.top() instanceof GameActivity);
        assertEquals(mContext.getString(R.string.player_error_multiple_sessions), ShadowToast.getTextOfLatestToast());
        assertEquals(DISCONNECT, lastMessage());

        int sent = mCast.getDataMessages().size();
        mCast.reportFailure(R.string.player_error_multiple_sessions, RemoteMediaPlayer.STATUS_FAILED, kickOut);
        mCast.disconnectDevice();
        // A second kick-out and a disconnect add exactly two messages, the last one a disconnect.
        assertEquals(sent + 2, mCast.getDataMessages().size());
        assertEquals(DISCONNECT, lastMessage());
    }

    @Test
    public void leavingCaptionSettingsWhileConnected_sendsTheCaptionsToTheDevice() throws Exception {
        fetchAppConfig();
        // Mode 0 is private. The global switch turns captions on and the font colour is set to
        // yellow, which must arrive as rgba(255,255,0,1.0).
        mContext.getSharedPreferences("captions_preference_name", 0).edit()
                .putBoolean(mContext.getString(R.string.captions_global_switch_key), true)
                .putString(mContext.getString(R.string.captions_font_color_key), "#FFFF00").commit();
        mDevice.launch(new Intent(mContext, CaptionActivity.class));
        mCast = VideoCastManager.getInstance();
        mCast.connectDevice("Living Room");
        // Connecting alone sends nothing; the captions go out only when the settings screen is
        // left.
        assertTrue(mCast.getDataMessages().isEmpty());
        mDevice.back();

        JSONObject captions = new JSONObject(lastMessage()).getJSONObject("captions");
        assertTrue(captions.getBoolean("enabled"));
        assertEquals("rgba(255,255,0,1.0)", captions.getJSONObject("style").getString("textColor"));
    }

    @Test
    public void captionColours_keepTheDecimalPointOnADeviceThatWritesACommaForIt() throws Exception {
        Locale locale = Locale.getDefault();
        // A German locale writes decimals with a comma, so an alpha formatted by locale would read
        // "1,0"; the test expects "1.0". The finally block restores the previous default.
        Locale.setDefault(Locale.GERMANY);
        try {
            JSONObject style = CastUtils.buildClosedCaptions(mContext, true).getJSONObject("style");
            assertEquals("rgba(255,255,255,1.0)", style.getString("textColor"));
            assertEquals("rgba(0,0,0,1.0)", style.getString("textBackgroundColor"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void authorizingAListingWithoutAStream_failsAndLeavesTheEventBus() throws Exception {
        mServer.setEntitled("all", PRICING_PLAN_ID);
        fetchReplay();
        registerDevice();
        // Round-trips the listing through Gson with its quoted start URL replaced by null, which
        // gives a copy without a stream.
        Listings.Listing noStream = new Gson().fromJson(new Gson().toJson(mListing)
                .replace("\"" + mListing.getDefaultStartSessionUrl() + "\"", "null"), Listings.Listing.class);
        CastAuthenticationService auth = new CastAuthenticationService(noStream, mContext,
                mComponent.providePlaybackSessionFetcher(), mComponent.provideInitializationFetcher(),
                mComponent.provideContentDirectFetcher(), PRICING_PLAN_ID);
        final List<String> failures = new ArrayList<>();
        IMediaAuthListener listener = new IMediaAuthListener() {
            @Override
            public void onResult(MediaAuthStatus status, MediaInfo mediaInfo, String message, int startPoint,
                                 JSONObject customData) {
            }

            @Override
            public void onFailure(String failureMessage) {
                failures.add(failureMessage);
            }
        };
        auth.setOnResult(listener);
        auth.start();
        // Waits until the authorization token has arrived; settle then lets the failure reach the
        // listener.
        mEvents.await(AuthorizationToken.class);
        mDevice.settle();

        // Exactly one failure with this message, and the service must have unregistered itself
        // from the bus.
        assertEquals(Arrays.asList("Error Retrieving Event"), failures);
        assertFalse(EventBus.getDefault().isRegistered(auth));
    }
}
