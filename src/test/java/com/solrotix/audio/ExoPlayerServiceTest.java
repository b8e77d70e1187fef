/*
 * Robolectric tests of ExoPlayerService playing streams from the test server. bind() creates and
 * binds the service with a stream intent and a proxy listener that records callback names. await()
 * pumps the main looper until a condition holds, because playback and network replies arrive from
 * other threads. The notification helpers inflate the last foreground notification to read its
 * headline and play/pause icon. tap() and deliverStartedService() hand started-service intents to
 * onStartCommand by hand, since the shadow only records them.
 */
package com.solrotix.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotix.pass.fetcher.StandInServerTestBase;
import com.solrotix.sharedcomponents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerServiceTest extends StandInServerTestBase {

    private ExoPlayerService mService;

    private Intent stream(String path) {
        // The track end time is "now", so the service sees the current track as already over; the
        // test at 583 relies on this.
        return new Intent(mContext, ExoPlayerService.class)
                .setData(Uri.parse(mServer.getBaseUrl() + path))
                .putExtra(ExoPlayerService.CONTENT_TITLE_EXTRA, "The Morning Show")
                .putExtra(ExoPlayerService.CONTENT_ID, "morning-show")
                .putExtra(ExoPlayerService.CONTENT_API_URL, mServer.getBaseUrl() + "/audio/nowplaying.json")
                .putExtra(ExoPlayerService.CONTENT_TRACK_END_TIME_EXTRA, System.currentTimeMillis());
    }

    /** Binds the service to play the stream; returns the names of the ExoAudioListener calls it makes. */
    private List<String> bind(Intent intent) {
        ServiceController<ExoPlayerService> controller = Robolectric.buildService(ExoPlayerService.class, intent);
        mService = controller.create().get();
        // Thread-safe list, because listener calls may come from player threads while the test
        // thread reads the list.
        final List<String> heard = new CopyOnWriteArrayList<>();
        // The proxy answers every ExoAudioListener method by recording its name and returning
        // null, which suits methods returning void. It is set before bind(), so calls made from
        // binding onward are heard.
        mService.setExoAudioListener((ExoAudioListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ExoAudioListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        controller.bind();
        return heard;
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 s. Each round runs posted main-thread work and then sleeps 20 ms for
        // other threads; on timeout it fails with "Not " plus the description.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Not " + what);
    }

    /** The notification in front, as the status bar draws it. */
    private View notificationView() {
        Notification notification = shadowOf(mService).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into real views so the test reads what the
        // status bar would draw; no foreground notification gives null.
        return notification == null ? null : notification.contentView.apply(mContext, new FrameLayout(mContext));
    }

    private String headline() {
        View view = notificationView();
        return view == null ? null : ((TextView) view.findViewById(R.id.headline)).getText().toString();
    }

    private int playPauseIcon() {
        View view = notificationView();
        // Compares icons by the drawable's resource id; 0 means no notification is in front.
        return view == null ? 0 : shadowOf(((ImageView) view.findViewById(R.id.play_pause_button)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a notification button; its PendingIntent starts the service with the button's action. */
    private void tap(int buttonId) {
        // Clicking fires the button's PendingIntent, which the shadow records as a started
        // service; the intent is then delivered at once.
        notificationView().findViewById(buttonId).performClick();
        deliverStartedService();
    }

    private void deliverStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails unless the next recorded start targets ExoPlayerService; it is delivered with
        // flags 0 and start id 1.
        assertEquals(ExoPlayerService.class.getName(), started.getComponent().getClassName());
        mService.onStartCommand(started, 0, 1);
    }

    @Test
    public void stream_playsWithNotification_controlsPauseResumeStop_andPollsNowPlaying() throws Exception {
        bind(stream("/audio/live.m3u8"));

        await("playing", () -> mService.isAudioPlaying());
        await("showing pause", () -> playPauseIcon() == R.drawable.notification_pause);
        assertEquals("The Morning Show", headline());

        tap(R.id.play_pause_button);
        // Pausing takes effect at once, while the icon change arrives later through the looper,
        // hence the await.
        assertFalse(mService.isAudioPlaying());
        await("showing play", () -> playPauseIcon() == R.drawable.notification_play);

        // A play/pause key sent to RemoteControlEventReceiver makes it start the service; that
        // start is delivered by hand at 579 and resumes playback.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(mContext, RemoteControlEventReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartedService();
        await("playing again", () -> mService.isAudioPlaying());

        // The track ended when playback began: the station is asked a minute later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await("showing the next track", () -> "The Afternoon Drive".equals(headline()));
        assertEquals("GET", lastRequest("/audio/nowplaying.json").method);

        tap(R.id.cancel_button);
        assertFalse(mService.isAudioPlaying());
        // Stopping resets the track duration to -1.
        assertEquals(-1, mService.getTrackDuration());
        // The real wait lets other threads finish stopping before the looper runs again; only then
        // is the foreground notification gone.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mService).getLastForegroundNotification());
    }

    @Test
    public void mediaStop_onlyPauses_brokenStream_reportsErrorAndKeepsNotification() throws Exception {
        // The first binding's listener log; the later bind() at 605 returns a fresh log and
        // replaces mService.
        List<String> paused = bind(stream("/audio/live.m3u8"));
        await("playing", () -> mService.isAudioPlaying());
        // The receiver is called directly with a stop key. Stop only pauses: the notification
        // stays, showing play, and the listener hears onPlaybackPaused.
        new RemoteControlEventReceiver().onReceive(mContext, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP)));
        deliverStartedService();
        await("showing play", () -> playPauseIcon() == R.drawable.notification_play);
        assertTrue(paused.contains("onPlaybackPaused"));

        List<String> heard = bind(stream("/audio/missing.m3u8"));
        // A missing stream path makes the new service report onError, show the play icon and keep
        // its notification.
        await("told the error", () -> playPauseIcon() == R.drawable.notification_play && heard.contains("onError"));
        assertEquals(-1, mService.getTrackDuration());
    }

    @Test
    public void transientFocusLoss_pauses_theGainResumes() throws Exception {
        bind(stream("/audio/live.m3u8"));
        await("playing", () -> mService.isAudioPlaying());
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The focus listener the service registered is taken from the shadow, so focus changes can
        // be played to it directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(mService.isAudioPlaying());
        // A transient loss pauses without abandoning focus, so the later gain can resume playback.
        assertNull("focus kept for its gain", shadowOf(audio).getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        await("playing again", () -> mService.isAudioPlaying());
    }
}
