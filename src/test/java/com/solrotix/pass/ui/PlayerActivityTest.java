/*
 * Starts PlayerActivity directly with the extras a game screen passes. Against the server's
 * request log, it checks: the call chain that starts a stream, the error each failure shows, the
 * session timers, degraded mode, tracker events, ID3 ad metadata and a preroll ad. play records
 * the request count before launching, so paths() sees only that start's traffic. timers() must be
 * called before play so its callback can swap in the recording scheduler. Private player, session
 * and tracker state is read by reflection. closePlayer finishes every activity after each test.
 */
package com.solrotix.pass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.comscore.streaming.StreamSense;
import com.comscore.streaming.StreamSenseEventType;
import com.conviva.ConvivaContentInfo;
import com.conviva.LivePass;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.gson.Gson;
import com.solrotix.pass.R;
import com.solrotix.pass.fetcher.EventRecorder;
import com.solrotix.pass.fetcher.StandInServerTestBase;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.session.BaseSession;
import com.solrotix.start.Device;
import com.solrotix.stub.StandInServer;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tv.freewheel.hybrid.StreamStitcherHelper;

/**
 * PlayerActivity started as GameEntitledFragment starts it, over the stand-in server (entitled only
 * by each test's own call), player, IMA SDK and trackers.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends StandInServerTestBase {

    /**
     * Sent as extra_pricing_plan_id; entitled tests grant it for one airing or for "all".
     */
    private static final int PLAN = 5501;
    /**
     * In ms; the maintain timer is expected at TTL - 90000 = 510000 ms.
     */
    private static final long TTL = 600000;

    private Device mDevice;
    /** The count of requests the server had when the player was last started. */
    private int mStart;

    @Before
    public void signIn() throws Exception {
        fetchAppConfig();
        // Both run before every test, so each player starts with config and device registration
        // already done.
        registerDevice();
        mDevice = new Device();
    }

    /** The player stays registered on the EventBus until it is closed. */
    @After
    public void closePlayer() {
        for (Activity activity : mDevice.activities()) {
            activity.finish();
        }
        mDevice.settle();
    }

    private PlayerActivity play(int listingId, boolean degradation) throws Exception {
        // A recorder of its own, unregistered right after, so it stops collecting once the listing
        // is in hand.
        EventRecorder events = new EventRecorder();
        mComponent.provideListingFetcher().fetchListingData(listingId);
        Listings.Listing listing = events.await(Listings.class).getListings().get(0);
        events.unregister();
        // Taken after the listing fetch and before launch, so paths() holds only the player's own
        // requests.
        mStart = mServer.requests().size();
        return (PlayerActivity) mDevice.launch(new Intent(mContext, PlayerActivity.class)
                .putExtra("extra_pricing_plan_id", PLAN)
                .putExtra("extra_listing", new Gson().toJson(listing))
                .putExtra("extra_degradation", degradation));
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField searches only the object's runtime class, not its superclasses; an
        // unknown name throws NoSuchFieldException and fails the test.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static VOCommonPlayer player(PlayerActivity activity) throws Exception {
        // Null when playback was stopped or never started, which several tests assert.
        return (VOCommonPlayer) field(activity, "mVoPlayer");
    }

    /** The app's requests since the player was last started, without Adobe's. */
    private List<String> paths() {
        return paths(mStart);
    }

    private List<String> paths(int since) {
        List<String> paths = new ArrayList<>();
        // Starts at index since; since must not exceed the current request count.
        for (StandInServer.Received request : mServer.requests().subList(since, mServer.requests().size())) {
            // The analytics SDK sends its hits in its own time, so those paths are dropped to keep
            // the ordered lists exact.
            if (!request.path.startsWith("/b/ss/") && !request.path.equals("/id")) {
                paths.add(request.path);
            }
        }
        return paths;
    }

    private String text(String id) {
        return ((TextView) mDevice.find(id)).getText().toString();
    }

    /** A tap on the video shows the controls. */
    private void tap() {
        View video = mDevice.find("player_activity_container");
        long now = SystemClock.uptimeMillis();
        // DOWN then UP 50 ms later at the centre reads as a tap; the 500 ms wait gives the
        // controls time to appear before they are checked or clicked.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, video.getWidth() / 2, video.getHeight() / 2, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, video.getWidth() / 2, video.getHeight() / 2, 0));
        mDevice.waitFor(500);
    }

    /** The player's session scheduler, in place once its surface exists: it keeps each timer for the test to run. */
    private static class Timers extends ScheduledThreadPoolExecutor {
        /**
         * A TreeMap keyed by delay in ms, so iteration is shortest first; two timers with the same
         * delay would overwrite each other, keeping the last.
         */
        private final Map<Long, Runnable> mTimers = new TreeMap<>();

        Timers() {
            // One core thread; timers are still handed to super.schedule, but their delays are
            // minutes long.
            super(1);
        }

        @Override
        public synchronized ScheduledFuture<?> schedule(Runnable timer, long delay, TimeUnit unit) {
            mTimers.put(unit.toMillis(delay), timer);
            return super.schedule(timer, delay, unit);
        }

        /** Runs the timers set so far as if their time had come; returns their delays in ms, shortest first. */
        synchronized List<Long> run() {
            List<Long> delays = new ArrayList<>(mTimers.keySet());
            for (Runnable timer : mTimers.values()) {
                // Runs each timer on the calling thread, in delay order; clearing then means the
                // next run returns only timers scheduled again.
                timer.run();
            }
            mTimers.clear();
            return delays;
        }
    }

    /** Puts Timers in place of the scheduler of the next player started. */
    private Timers timers() {
        // Hooks every later resume; once the surface reports its size, the player's
        // mSessionService is replaced with these Timers, before the session timers are set.
        final Timers timers = new Timers();
        ((Application) mContext).registerActivityLifecycleCallbacks(new OnResumed() {
            @Override
            public void onActivityResumed(final Activity activity) {
                ((SurfaceView) activity.findViewById(R.id.surfaceView)).getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        try {
                            Field scheduler = PlayerActivity.class.getDeclaredField("mSessionService");
                            scheduler.setAccessible(true);
                            scheduler.set(activity, timers);
                        } catch (ReflectiveOperationException e) {
                            // A missing or inaccessible field fails the test instead of being lost
                            // inside the callback.
                            throw new AssertionError(e);
                        }
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                    }
                });
            }
        });
        return timers;
    }

    /**
     * Empty bodies for every other lifecycle callback, so timers() only writes onActivityResumed.
     */
    private abstract static class OnResumed implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    @Test
    public void play_chainThenControlsTitleAndCaptionStyle() throws Exception {
        // Grants the plan for airing 81001 only, the one listing 1001 plays.
        mServer.setEntitled("81001", PLAN);
        // Captions on with yellow text before the start, so the player picks them up;
        // previewSubtitle then shows Color.YELLOW applied.
        mContext.getSharedPreferences("captions_preference_name", 0).edit()
                .putBoolean(mContext.getString(R.string.captions_global_switch_key), true)
                .putString(mContext.getString(R.string.captions_font_color_key), "#FFFF00").apply();
        PlayerActivity activity = play(1001, false);

        // The start chain in order: sign-on token, billing session, auth token, stream start, then
        // the master playlist.
        assertEquals(Arrays.asList("/sso/token", "/cd/Subscriber/CreateSession", "/auth/token", "/video/81001/start",
                "/video/81001/master.m3u8"), paths());
        VOCommonPlayer player = player(activity);
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player.getPlayerStatus());
        assertTrue(player.isLiveStreaming());
        assertEquals("ARS vs CHE", text("toolbar_title"));
        TextView caption = new TextView(activity);
        player.previewSubtitle("Goal", caption);
        assertEquals(Color.YELLOW, caption.getCurrentTextColor());

        tap();
        assertEquals(1f, mDevice.find("videoControls").getAlpha(), 0f);
        mDevice.click("stopButton");
        // Stop releases the player; Play builds a new one and plays again.
        assertNull(player(activity));
        mDevice.click("playPauseButton");
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player(activity).getPlayerStatus());
    }

    @Test
    public void startErrors_unpaidBlackoutAndUnrecoverable() throws Exception {
        // Nothing granted yet: the default error shows inline and no player is built.
        PlayerActivity activity = play(1001, false);
        assertEquals(mContext.getString(R.string.player_error_default), text("error_text"));
        assertTrue(mDevice.find("error_container").isShown());
        assertNull(player(activity));
        mDevice.back();

        mServer.setEntitled("all", PLAN);
        // Both statuses follow one flow, differing only in the dialog text; OK then finishes the
        // activity.
        for (String status : new String[]{"blackout", "error"}) {
            mServer.setStartSessionStatus(status);
            activity = play(1001, false);
            assertNull(player(activity));
            assertTrue(Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(mContext.getString(
                    status.equals("blackout") ? R.string.player_error_blackout_message : R.string.player_error_message)));
            mDevice.click("OK");
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void sessionTimers_maintainBeforeTtlRunsOutAndProgressEveryThreeMinutes() throws Exception {
        mServer.setEntitled("all", PLAN);
        Timers timers = timers();
        PlayerActivity activity = play(1001, false);
        // The maintain request's path and query both carry this session token.
        String token = ((BaseSession) field(activity, "mCurrentSession")).session.token;

        for (int round = 0; round < 2; round++) {
            int before = mServer.requests().size();
            // Each run returns progress at 180000 ms and maintain at 510000 ms; a second round
            // gives the same list, so both timers set themselves again after running.
            assertEquals(Arrays.asList(180000L, TTL - 90000), timers.run());
            mDevice.settle();
            assertTrue(paths(before).containsAll(Arrays.asList("/cd/Subscriber/UpdateContentProgress", "/video/maintain/" + token)));
            assertTrue(lastRequest("/video/maintain/" + token).query.contains("token=" + token));
        }
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player(activity).getPlayerStatus());
    }

    @Test
    public void progressFault1050_stopsPlaybackWithTheStreamLimitMessage() throws Exception {
        mServer.setEntitled("all", PLAN);
        Timers timers = timers();
        PlayerActivity activity = play(1001, false);
        // Set after the start, so only the timer's progress update fails; fault 1050 stops
        // playback with the multiple-sessions message.
        mServer.setProgressFault(1050);

        timers.run();
        mDevice.settle();

        assertNull(player(activity));
        assertTrue(mDevice.find("error_container").isShown());
        assertEquals(mContext.getString(R.string.player_error_multiple_sessions), text("error_text"));
    }

    @Test
    public void degradedMode_playsWithTheTokenAloneOrCloses() throws Exception {
        mServer.setEntitled("all", PLAN);
        mServer.setDegraded(true);
        Timers timers = timers();

        PlayerActivity activity = play(1001, true);

        // Degraded, /degradation replaces the sign-on and billing-session calls, and the auth
        // token request carries an empty sessionId.
        assertEquals(Arrays.asList("/degradation", "/auth/token", "/video/81001/start", "/video/81001/master.m3u8"),
                paths());
        assertTrue(lastRequest("/auth/token").query.contains("&sessionId=&"));
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player(activity).getPlayerStatus());
        // One timer only: the progress timer needs the billing session that degraded mode skips.
        assertEquals("maintain only, no progress", Arrays.asList(TTL - 90000), timers.run());
        mDevice.back();

        mServer.setDegraded(false);
        // Degradation requested by the extra but off at the server: the player closes, leaving no
        // activity on top.
        play(1001, true);
        assertNull(mDevice.top());
    }

    @Test
    public void tracking_startPauseScrubStopReachTheTrackers() throws Exception {
        mServer.setEntitled("all", PLAN);
        mServer.setAdInsertion(true);
        // Listing 1005 is on demand, with ad insertion on, so the ad tracker starts on the
        // stitched stream.
        PlayerActivity activity = play(1005, false);
        VOCommonPlayer player = player(activity);
        assertFalse(player.isLiveStreaming());
        StreamSense comScore = (StreamSense) field(activity.mComScoreTracker, "mStreamSense");
        StreamStitcherHelper freeWheel = (StreamStitcherHelper) field(activity.mFreeWheelTracker, "mStreamStitcherHelper");
        // The most recent Conviva session, checked again after back to see it removed.
        LivePass.Session conviva = LivePass.lastSession;
        assertEquals("France vs. England", comScore.clip.get("ns_st_pr"));
        assertEquals("vc12", comScore.clip.get("ns_st_ct"));
        assertTrue(freeWheel.started);
        assertTrue(freeWheel.streamUrl.toString().startsWith(mServer.getBaseUrl() + "/video/81005/master.m3u8?_fw_syncing_token="));
        ConvivaContentInfo content = conviva.contentInfo;
        assertEquals("France vs. England", content.tags.get("eventName"));
        assertFalse(content.isLive);
        assertTrue(LivePass.sessions.containsValue(conviva));

        tap();
        mDevice.click("playPauseButton");
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED, player.getPlayerStatus());
        SeekBar seekBar = (SeekBar) mDevice.find("seekBar");
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Start and stop tracking around setProgress, as a drag would; 600000 ms must become the
        // player's position.
        seeking.onStartTrackingTouch(seekBar);
        seekBar.setProgress(600000);
        seeking.onStopTrackingTouch(seekBar);
        assertEquals(600000, player.getPosition());
        mDevice.back();

        // Exactly play, pause and end; the seek adds no comScore event.
        assertEquals(Arrays.asList(StreamSenseEventType.PLAY, StreamSenseEventType.PAUSE, StreamSenseEventType.END), types(comScore));
        assertFalse(freeWheel.started);
        assertFalse(LivePass.sessions.containsValue(conviva));
        // URL-encoded, because they are matched inside the raw hit body.
        for (String action : new String[]{"Video%20Start", "Video%20Pause", "Video%20Scrub", "Event%20Stop"}) {
            assertTrue(action, adobeHit(action).contains("vid=" + DEVICE_ID));
        }
        assertTrue(adobeHit("Event%20Stop").contains("ProgramName=France%20vs.%20England&"));
    }

    private static List<StreamSenseEventType> types(StreamSense comScore) {
        List<StreamSenseEventType> types = new ArrayList<>();
        for (StreamSense.Event event : comScore.events) {
            types.add(event.type);
        }
        return types;
    }

    /** The body of the Adobe Analytics hit for this action, which the SDK sends in its own time. */
    private String adobeHit(String action) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart (about ten seconds); returns "" if no hit arrives,
        // so the caller's contains check fails.
        for (int wait = 0; wait < 100; wait++) {
            for (StandInServer.Received request : mServer.requests()) {
                if (request.path.startsWith("/b/ss/") && request.body.contains("&action=" + action + "&")) {
                    return request.body;
                }
            }
            Thread.sleep(100);
        }
        return "";
    }

    @Test
    public void id3AdIds_afterALargeFrameAndEndingInAnyCharacter_reachFreeWheel() throws Exception {
        mServer.setEntitled("all", PLAN);
        mServer.setAdInsertion(true);
        PlayerActivity activity = play(1005, false);
        // The player's listener is where the stream delivers tags; each CUSTOMER_TAG event below
        // is read as timed metadata.
        VOCommonPlayerListener stream = (VOCommonPlayerListener) field(player(activity), "mListener");
        StreamStitcherHelper freeWheel = (StreamStitcherHelper) field(activity.mFreeWheelTracker, "mStreamStitcherHelper");

        // A 144-byte frame before the title; then titles without a terminator.
        for (byte[] tag : new byte[][] {id3(frame("PRIV", new byte[144]), frame("TIT2", utf8("ad-77"))),
                id3(frame("TIT2", utf8("ad-1250"))), id3(frame("TIT2", utf8("ad-café")))}) {
            stream.onVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG, 1, 0, tag);
        }

        List<String> adIds = new ArrayList<>();
        for (StreamStitcherHelper.Metadata metadata : freeWheel.metadata) {
            adIds.add(metadata.value);
        }
        // All three titles arrive in order: the first after a large frame, the last with a
        // non-ASCII character.
        assertEquals(Arrays.asList("ad-77", "ad-1250", "ad-café"), adIds);
    }

    private static byte[] utf8(String text) {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] body = new byte[bytes.length + 1];
        // A leading encoding byte of 3, then the UTF-8 text with no terminating zero.
        body[0] = 3;
        System.arraycopy(bytes, 0, body, 1, bytes.length);
        return body;
    }

    /** An ID3 v2.3 frame: id, 32-bit size, two flag bytes, body. */
    private static byte[] frame(String id, byte[] body) {
        // A 10-byte header: 4-byte id, 4-byte body size, 2 zero flag bytes; the size counts the
        // body only.
        return java.nio.ByteBuffer.allocate(10 + body.length).put(id.getBytes()).putInt(body.length)
                .putShort((short) 0).put(body).array();
    }

    /** An ID3 v2.3 tag of these frames, its size syncsafe. */
    private static byte[] id3(byte[]... frames) {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (byte[] frame : frames) {
            body.write(frame, 0, frame.length);
        }
        // Syncsafe: the size goes out as four 7-bit groups, each byte's top bit zero; a 300-byte
        // body gives 0, 0, 2 (300 >> 7) and 44 (300 & 0x7f).
        int size = body.size();
        // Header: "ID3", version 3, revision 0, flags 0, then the four size bytes.
        byte[] tag = java.nio.ByteBuffer.allocate(10 + size).put("ID3".getBytes()).put((byte) 3).put((byte) 0)
                .put((byte) 0).put((byte) (size >> 21 & 0x7f)).put((byte) (size >> 14 & 0x7f))
                .put((byte) (size >> 7 & 0x7f)).put((byte) (size & 0x7f)).put(body.toByteArray()).array();
        return tag;
    }

    @Test
    public void adPlugin_contentWithoutAdAndAdBeforeContent() throws Exception {
        mServer.setEntitled("all", PLAN);
        PlayerActivity activity = play(1001, false);
        assertTrue(player(activity).isLiveStreaming());
        // With no ad queued, live content plays and the ad playlist is never requested.
        assertFalse(paths().contains("/ads/ad1.m3u8"));
        mDevice.back();

        // The next ad load returns this 15-second ad, so the following start opens on it.
        AdsLoader.queueAd(new Ad("ad1", "stand-in", "Ad", "", "application/x-mpegURL", "", 640, 360, 15,
                mServer.getBaseUrl() + "/ads/ad1.m3u8"));
        activity = play(1001, false);
        VOCommonPlayer player = player(activity);
        assertFalse(player.isLiveStreaming());
        // Playing the ad: not live, 15000 ms long.
        assertEquals(15000, player.getDuration());
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player.getPlayerStatus());
        List<StreamSenseEventType> tracked = types((StreamSense) field(activity.mComScoreTracker, "mStreamSense"));

        // Waits past the ad's 15 s so the content resumes.
        mDevice.waitFor(16000);

        assertTrue(player.isLiveStreaming());
        assertEquals(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING, player.getPlayerStatus());
        // More PLAY events after the ad than during it: the content's restart reaches the tracker.
        assertTrue("the player's listener sees the content play again",
                Collections.frequency(types((StreamSense) field(activity.mComScoreTracker, "mStreamSense")), StreamSenseEventType.PLAY)
                        > Collections.frequency(tracked, StreamSenseEventType.PLAY));
        List<String> paths = paths();
        assertEquals("/video/81001/master.m3u8", paths.get(paths.size() - 1));
        // The ad playlist is fetched before the final master playlist request.
        assertTrue(paths.indexOf("/ads/ad1.m3u8") < paths.lastIndexOf("/video/81001/master.m3u8"));
    }
}
