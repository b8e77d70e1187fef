/*
 * Plays one audio stream at a time as a bound Android service, wrapping a WrappedExoPlayer and
 * mirroring its state into a foreground notification, a lock-screen RemoteControlClient and the
 * ExoAudioPlayer singleton. A bind hands the track over as intent extras to updateTrack, which
 * either reuses the current player for the same URI or releases it, builds a new ActivePlayerData,
 * starts image fetches and prepares a new player. Player callbacks arrive in onStateChanged, which
 * requests audio focus, schedules polling of the track's API through AudioPollingHelper and
 * rebuilds the notification on a background thread. Notification buttons send ACTION_* intents
 * back to onStartCommand, and stopPlayer is the shared stop path. playerData, mPlayer and mHandler
 * are read from both the main thread and AsyncTask threads.
 */
package com.solrotix.audio;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.solrotix.audio.exoplayer.EventLogger;
import com.solrotix.audio.exoplayer.ExtractorRendererBuilder;
import com.solrotix.audio.exoplayer.HlsRendererBuilder;
import com.solrotix.audio.exoplayer.PersistentMediaController;
import com.solrotix.audio.exoplayer.WrappedExoPlayer;
import com.solrotix.audio.json.JSStation;
import com.solrotix.audio.utils.AudioPollingHelper;
import com.solrotix.imagecache.EspnImageCacheManager;
import com.solrotix.imagecache.ImageUtil;
import com.solrotix.sharedcomponents.R;
import com.solrotix.widgets.utilities.CombinerSettings;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.metadata.GeobMetadata;
import com.google.android.exoplayer.metadata.PrivMetadata;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * The four listener interfaces route player state, ID3 metadata, audio-focus and polling callbacks
 * to this one instance, so they all share the fields below.
 */
public class ExoPlayerService extends Service implements WrappedExoPlayer.Listener,
                                                         WrappedExoPlayer.Id3MetadataListener,
                                                         AudioManager.OnAudioFocusChangeListener,
                                                         AudioPollingHelper.PollingListener {
    //Intent Actions
    protected static final String ACTION_PAUSE = "com.solrotix.audio.action.PAUSE";
    /**
     * PLAY, PAUSE and PLAY_PAUSE are handled alike in onStartCommand: each flips the current play
     * state rather than forcing the one its name suggests.
     */
    protected static final String ACTION_PLAY = "com.solrotix.audio.action.PLAY";
    protected static final String ACTION_PLAY_PAUSE = "com.solrotix.audio.action.PLAY_PAUSE";
    protected static final String ACTION_STOP = "com.solrotix.audio.action.STOP";
    protected static final String ACTION_FORWARD = "com.solrotix.audio.action.FORWARD";
    protected static final String ACTION_REWIND = "com.solrotix.audio.action.REWIND";

    //Intent extras
    protected static final String CLEAR_NOTIFICATION = "com.solrotix.audio.clear_notification";
    protected static final String STOP_FROM_NOTIFICATION = "com.solrotix.audio.stop_from_notification";
    /**
     * Keys of the extras onBind reads and passes to updateTrack; the defaults applied when an
     * extra is missing are set in onBind.
     */
    public static final String CONTENT_SEEK_ENABLED = "content_seek_enabled";
    public static final String CONTENT_API_URL = "content_api_url";
    public static final String CONTENT_DESCRIPTION = "content_description";
    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_TRACK_END_TIME_EXTRA = "content_track_end_time";
    public static final String API_URL ="com.solrotix.audio.apiUrl";
    public static final String CONTENT_TITLE_EXTRA = "content_title";
    public static final String ACTIVITY_NAME_EXTRA = "activity_callback_name";
    public static final String CONTENT_START_POS_EXTRA = "content_start_pos";
    public static final String CONTENT_AUTO_PLAY = "content_auto_play";
    public static final String CONTENT_HD_IMG_EXTRA = "content_hd_img";
    public static final String CONTENT_THUMB_IMG_EXTRA = "content_thumbnail_img";

    //Poller Constants
    private static final int POLLER_RAMP = 1000 * 60; //Polling Ramp used after track End Time and finding NO Update

    /**
     * inferContentType picks TYPE_HLS when the URI's last path segment ends with this suffix.
     */
    private static final String EXT_HLS = ".m3u8";
    /**
     * Values of ActivePlayerData.contentType; getRendererBuilder maps each to a renderer builder
     * and throws IllegalStateException for any other value.
     */
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
    private static final String UID_PARAM = "uid";

    /**
     * Fixed id passed to startForeground, so each notification rebuild replaces the same
     * notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 101;

    /**
     * Incremented on every notification rebuild and used as the request code of the content
     * PendingIntent, so each rebuild gets a distinct PendingIntent. It is static, so the count is
     * shared across service instances in the process.
     */
    private static int NOTIFICATION_UNQ_ID = 0;

    /**
     * A single process-wide cookie store; ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain
     * matches the server that sent them. onCreate installs it as the java.net default handler.
     */
    private static final CookieManager defaultCookieManager;

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    // Notification intent extras
    protected static final String TRACK_URL = "com.solrotix.audio.track_url";
    /**
     * Keys of the extras put on the intent that opens the notification's activity, filled from
     * playerData and the player in SetNotificationTask.
     */
    protected static final String TRACK_TITLE = "com.solrotix.audio.track_title";
    protected static final String TRACK_DESCRIPTION = "com.solrotix.audio.track_description";
    protected static final String TRACK_ID = "com.solrotix.audio.track_id";
    protected static final String TRACK_HD_THUMBNAIL_URL = "com.solrotix.audio.track_hd_thumbnail_url";
    protected static final String TRACK_END_TIME = "com.solrotix.audio.track_end_time";

    private static final String TAG = ExoPlayerService.class.getSimpleName();

    /**
     * Class name of the activity the notification opens; updateTrack sets it only when it builds a
     * new track, not when the same URI is bound again.
     */
    private String notificationActivityName;

    /**
     * May be null; every call made on it in this class is guarded by a null check.
     */
    private ExoAudioListener exoAudioListener;

    private WrappedExoPlayer mPlayer;
    /**
     * Created with the service, so it runs on the main thread; it carries the poll runnables and
     * the posted startForeground calls. onDestroy sets it to null, after which both are skipped.
     */
    private Handler mHandler = new Handler();
    /**
     * Both set in prepareRemoteController and unregistered from AudioManager in stopPlayer.
     */
    private ComponentName mAudioButtonEventReceiver;
    private RemoteControlClient mRemoteControlClient;

    /**
     * Set when a new WrappedExoPlayer is created and cleared once prepare() has run, so each
     * player instance is prepared once however often preparePlayer is called.
     */
    private boolean playerNeedsPrepare;
    /**
     * Set when playback ends and cleared when it starts again in STATE_READY; while set, trackStop
     * reports nothing, so a finished track is not also reported as stopped.
     */
    private boolean mDidComplete = false;
    /**
     * The same binder is returned from every onBind call.
     */
    private final IBinder playerBinder = new PlayerBinder();
    /**
     * The current track; null until updateTrack creates it, replaced whenever a different URI is
     * bound. Its playerPosition is written on release and read when a new player is built.
     */
    private ActivePlayerData playerData;
    private EventLogger eventLogger;

    private String currentHDThumbnailUrl = null;
    private String currentSquareThumbnailUrl = null;
    /**
     * True after a transient focus loss; while true stopPlayer keeps the audio focus, and the next
     * AUDIOFOCUS_GAIN resumes playback and clears it.
     */
    private boolean mAudioFocusLost = false;
    // Set once the notification is cleared, so a rebuild still in flight does not bring it back.
    private boolean mNotificationCleared = false;

    /**
     * Every bind re-sends the whole track: start position defaults to 0, seeking and auto play to
     * true, and the end time to -1, which setupPoller treats as already past.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind(" + intent + ")");
        updateTrack(intent.getData(),
                intent.getStringExtra(CONTENT_TITLE_EXTRA),
                intent.getStringExtra(ACTIVITY_NAME_EXTRA),
                intent.getIntExtra(CONTENT_START_POS_EXTRA, 0),
                intent.getBooleanExtra(CONTENT_SEEK_ENABLED, true),
                intent.getStringExtra(CONTENT_API_URL),
                intent.getStringExtra(CONTENT_DESCRIPTION),
                intent.getStringExtra(CONTENT_ID),
                intent.getLongExtra(CONTENT_TRACK_END_TIME_EXTRA, -1),
                intent.getStringExtra(CONTENT_HD_IMG_EXTRA),
                intent.getStringExtra(CONTENT_THUMB_IMG_EXTRA),
                intent.getBooleanExtra(CONTENT_AUTO_PLAY, true));
        return playerBinder;
    }

    /**
     * Lets clients in the same process reach this service instance directly through the returned
     * binder.
     */
    public class PlayerBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    /**
     * Null flips the player's current playWhenReady, a non-null value forces it; the resulting
     * state, read back from the player, is reported to ExoAudioPlayer. Does nothing when no player
     * exists.
     */
    private void togglePlaybackState(Boolean requestedState) {
        if (mPlayer != null) {
            boolean desiredState;
            if(requestedState != null) {
                desiredState = requestedState;
            } else {
                desiredState = !mPlayer.getPlayWhenReady();
            }
            mPlayer.setPlayWhenReady(desiredState);
            ExoAudioPlayer.getInstance().updateTrackPlaybackState(mPlayer.getPlayWhenReady());
        }
    }

    /**
     * A null intent falls through to the default result. Each handled action returns
     * START_NOT_STICKY, so the system does not recreate the service just to repeat that command.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand with intent " + intent);
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (ACTION_PLAY.equals(intent.getAction()) || ACTION_PAUSE.equals(intent.getAction())
                || ACTION_PLAY_PAUSE.equals(intent.getAction())) {
            togglePlaybackState(null);
            return START_NOT_STICKY;
        } else if (ACTION_STOP.equals(intent.getAction())) {
            // The notification's cancel button sets this extra, so it passes true twice: stop,
            // clear the notification, release the player and unbind. Without the extra the call
            // only pauses and keeps the player.
            boolean clearNotification = intent.getBooleanExtra(CLEAR_NOTIFICATION, false);
            stopPlayer(clearNotification, clearNotification);
            return START_NOT_STICKY;
        } else if (ACTION_FORWARD.equals(intent.getAction()) || ACTION_REWIND
                .equals(intent.getAction())) {
            // Forward and rewind are ignored while the player is still preparing; any exception
            // here is logged and the command still returns START_NOT_STICKY.
            try {
                Log.i(TAG, "Player isPreparing() : "+mPlayer.isPreparing());
                if ((mPlayer != null) && (intent != null) && (!mPlayer.isPreparing()))
                    mPlayer.autoSeek(ACTION_FORWARD.equals(intent.getAction()));
            }catch(Exception e){
                Log.i(TAG,e.getStackTrace().toString());
            }
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Attaches the player's control interface to the given controller; if either the controller or
     * the player is null it only logs a warning.
     */
    public void setMediaController(PersistentMediaController mediaController) {


        if((mediaController == null) || (mPlayer == null))
        {
            Log.w(TAG,"Unable to set media controller as the player is null.");
        }
        else {
            mediaController.setMediaPlayer(mPlayer.getPlayerControl());

        }


    }

    /**
     * Three cases, chosen by playerData. With no track yet and playback false, only the controls
     * are updated and no player is built. With the same URI, the existing player is reused.
     * Otherwise the old track is reported stopped and released without unbinding, and a new
     * ActivePlayerData replaces it. Example: binding "a.m3u8" while "b.mp3" plays stops b, then
     * prepares a as HLS.
     */
    public void updateTrack(Uri contentUri, String contentTitle, String notificationActivityName,
                            int startingPosition, boolean canSeek, String apiUrl,
                            String description, String trackId, long trackEndTime,
                            String hdThumbnailUrl, String squareThumbnailUrl, boolean playback) {
        if (playerData == null || playerData.contentUri == null) {
            if(!playback){
                ExoAudioPlayer.getInstance().updatePlayerControls(canSeek, true, false);
                return;
            }
        }
        else if (playerData.contentUri.equals(contentUri)) {
            // The same URI was bound but its player had been released (for instance by stopPlayer
            // with playIsInitialize), so a new one is built and started; it passes true rather
            // than the playback flag.
            if (mPlayer == null) {
                preparePlayer(true, canSeek);
            } else {
                ExoAudioPlayer.getInstance().updatePlayerControls(canSeek, false, false);
                // Only a paused player takes the requested state; a player that is already playing
                // is left running.
                if (mPlayer != null && !mPlayer.isPlaying()) {
                    mPlayer.setPlayWhenReady(playback);
                }
            }
            return;
        } else {
            // trackStop runs before releasePlayer because it reads the position and duration from
            // mPlayer, which release sets to null.
            trackStop();
            releasePlayer(false);
        }
        // The content type is inferred from the URI's last path segment; the new position replaces
        // the one saved from the previous track.
        playerData = new ActivePlayerData(startingPosition,
                contentUri,
                inferContentType(contentUri, null), contentTitle,
                apiUrl,
                trackId,
                description,
                canSeek,
                trackEndTime,
                hdThumbnailUrl,
                squareThumbnailUrl);

        this.notificationActivityName = notificationActivityName;
        // Images are requested before preparing so they may be ready by the first notification;
        // each fetcher rebuilds the notification when it finishes either way.
        loadImages();
        preparePlayer(playback,canSeek);
    }

    /**
     * Starts a background ImageFetcher only for a bitmap that is still missing and has a URL, so
     * calling it again after a poll does not refetch images already held. Dimensions come from
     * resources in pixels and are truncated to int.
     */
    private void loadImages() {
        int expandedDimen = (int) getResources().getDimension(R.dimen.on_air_thumbnail_expanded);
        int collapsedDimen = (int) getResources().getDimension(R.dimen.on_air_thumbnail_collapsed);

        /*
            If we don't have an expanded image, but we have an URL for it, load it
         */
        if(playerData.expandedBitmap == null && !TextUtils.isEmpty(playerData.hDThumbnailUrl)) {
            new ImageFetcher(false, playerData.hDThumbnailUrl, expandedDimen)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /*
            If we don't have a collapsed image, but we have an URL for it, load it
         */
        if(playerData.collapsedBitmap == null && !TextUtils.isEmpty(playerData.squareThumbnailUrl)) {
            new ImageFetcher(true, playerData.squareThumbnailUrl, collapsedDimen)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        currentHDThumbnailUrl = playerData.hDThumbnailUrl;
        currentSquareThumbnailUrl = playerData.squareThumbnailUrl;
    }

    /**
     * Returns -1 when no player exists, as does getTrackDuration.
     */
    public long getCurrentTrackProgress() {
        return (mPlayer != null) ? mPlayer.getCurrentPosition() : -1;
    }

    public long getTrackDuration() {
        return (mPlayer != null) ? mPlayer.getDuration() : -1;
    }

    /**
     * Returning false means onRebind is not requested when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return false;
    }

    /**
     * Installs the shared cookie manager as the java.net default only when a different handler is
     * installed, so java.net connections made in this process share one cookie store.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Player Service Created.");
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }
    }

    /**
     * releasePlayer cancels the handler's pending callbacks before mHandler is set to null;
     * afterwards setupPoller and SetNotificationTask see null and skip their posts.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        releasePlayer(true);
        mHandler = null;
    }

    /**
     * No-op without a track URI. Builds a player only when none exists, seeking first to the
     * position saved by releasePlayer, attaches the event logger, prepares once, then applies
     * playWhenReady on every call. It also clears mNotificationCleared so notifications for this
     * playback can show again.
     */
    private void preparePlayer(boolean playWhenReady, boolean canSeek) {
        if((playerData != null) && (playerData.contentUri != null)) {
            Log.i(TAG, "preparePlayer");
            mNotificationCleared = false;
            if (mPlayer == null) {
                Log.i(TAG, "Instantiating new WrappedExoPlayer, position: " + playerData.playerPosition+", stream: "+playerData.contentUri);
                mPlayer = new WrappedExoPlayer(getRendererBuilder(), canSeek);
                mPlayer.addListener(this);
                mPlayer.setMetadataListener(this);
                // The seek is issued before prepare(), so a rebuilt player resumes at the saved
                // position instead of the start.
                if (playerData.playerPosition > 0) {
                    mPlayer.seekTo(playerData.playerPosition);
                }
                playerNeedsPrepare = true;
                eventLogger = new EventLogger();
                eventLogger.startSession();
                mPlayer.addListener(eventLogger);
                mPlayer.setInfoListener(eventLogger);
                mPlayer.setInternalErrorListener(eventLogger);
                mPlayer.setBackgrounded(true);
            }
            if (playerNeedsPrepare) {
                mPlayer.prepare();
                playerNeedsPrepare = false;
            }
            mPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Saves the current position into playerData so a rebuilt player can resume there, marks the
     * remote control stopped and cancels every pending handler callback, including scheduled
     * polls. Only with unbind true is ExoAudioPlayer told to unbind.
     */
    private void releasePlayer(boolean unbind) {
        Log.i(TAG, "releasePlayer");

        if (mPlayer != null) {
            playerData.playerPosition = mPlayer.getCurrentPosition();
            mPlayer.release();
            mPlayer = null;
            eventLogger.endSession();
            eventLogger = null;
        }
        if(mRemoteControlClient != null) {
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
        cancelTimer();
        if(unbind) {
            ExoAudioPlayer.getInstance().unbindService();
        }
    }

    /**
     * Selects the renderer builder from playerData.contentType; for example a URI ending in
     * "live.m3u8" gets HlsRendererBuilder, anything else ExtractorRendererBuilder.
     */
    private WrappedExoPlayer.RendererBuilder getRendererBuilder() {
        WrappedExoPlayer.RendererBuilder builder;
        Uri contentUri = playerData.contentUri;
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        switch (playerData.contentType) {
            case TYPE_HLS:
                builder = new HlsRendererBuilder(this, userAgent, contentUri.toString());
                break;
            case TYPE_OTHER:
                builder = new ExtractorRendererBuilder(this, userAgent, contentUri.toString());
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + playerData.contentType);
        }
        return builder;
    }

    /**
     * Audio only, so video size changes are ignored.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Do nothing
    }

    public void setExoAudioListener(ExoAudioListener listener) { exoAudioListener = listener; }

    /**
     * Maps player states to listener calls, controls and the notification. BUFFERING reports
     * loading done and buffering started, ENDED reports completion and stops fully, IDLE with
     * playWhenReady releases the player, PREPARING reports loading, and READY either starts the
     * playing session or pauses.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                if (exoAudioListener != null) {
                    exoAudioListener.onLoadingComplete();
                    exoAudioListener.onBufferingStart();
                }
                updateNotificationUI();
                ExoAudioPlayer.getInstance().updatePlayerControls(false, false, true);
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                // mDidComplete keeps onCompleted from firing twice if ENDED is reported more than
                // once.
                if(!mDidComplete && exoAudioListener != null) {
                    exoAudioListener.onCompleted(mPlayer.getDuration());
                }
                mDidComplete = true;
                // Clears the notification, releases the player and unbinds; because mDidComplete
                // is already true, stopPlayer does not also report a stop.
                stopPlayer(true, true);
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                // The player wants to play yet is idle, so it is released while the notification
                // is kept and rebuilt to show the play button.
                if(playWhenReady) {
                    stopPlayer(false, true);
                    updateNotificationUI();
                }
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                if(exoAudioListener != null)
                    exoAudioListener.onLoadingStart();
                updateNotificationUI();
                ExoAudioPlayer.getInstance().updatePlayerControls(false, false, true);
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                if(exoAudioListener != null) {
                    exoAudioListener.onBufferingComplete();
                }
                // Playback really started: clears mDidComplete, registers media buttons and the
                // remote control, requests transient focus that allows ducking, and schedules the
                // next API poll from the track's end time.
                if(playWhenReady) {
                    mDidComplete = false;
                    prepareRemoteController();
                    if(exoAudioListener != null){
                        exoAudioListener.onPlaybackStarted(playerData.contentTitle, mPlayer.getDuration());
                    }
                    AudioManager am = (AudioManager)ExoPlayerService.this
                            .getSystemService(Context.AUDIO_SERVICE);
                    int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager
                            .AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                    // The focus result is only logged; playback continues whether or not focus was
                    // granted.
                    if(result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                        Log.w(TAG,"Audio Focus not granted.");
                    }
                    setupPoller(true);
                    ExoAudioPlayer.getInstance().updatePlayerControls(playerData.canSeek, false, false);
                } else if (isAudioPlaying()){
                    stopPlayer(false, false);
                } else {
                    ExoAudioPlayer.getInstance().updatePlayerControls(playerData.canSeek, false, false);
                }
                updateNotificationUI();
                break;
            default:
                text += "unknown";
                break;
        }
        Log.d(TAG, "onStateChanged:: " + text);
    }

    /**
     * Delay = track end time minus now plus POLLER_RAMP (60000 ms). Example: a track ending in 30
     * s polls in 90 s; one that ended 2 min ago gives -60000, clamped to 60000. With
     * updateTrackEndTime false, or the default end time -1, the delay is 60 s.
     */
    private void setupPoller(boolean updateTrackEndTime) {
        long pollTime = 0L;
        if (updateTrackEndTime) {
            Date trackEndDate = new Date(playerData.trackEndTime);
            Log.v(TAG, "Track ends at " + trackEndDate);
            //poll 1 minute after the track end time
            pollTime = playerData.trackEndTime - System.currentTimeMillis() + POLLER_RAMP;
        }
        if(pollTime <= 0) {
            pollTime = POLLER_RAMP;
        }
        if(mHandler != null) {
            Log.d(TAG, "Will poll in " + pollTime + "ms");
            final long delay = pollTime;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The poll result comes back through this service's PollingListener methods:
                    // trackUpdated, noUpdate or cancelTimer.
                    AudioPollingHelper
                            .getInstance().makeApiNetRequestAsync(ExoPlayerService.this, playerData, ExoPlayerService.this);
                }
            }, delay);
        }
        else {
            Log.w(TAG,"Unable to setup poller");
        }
    }

    /**
     * Losses are acted on only while audio plays; AUDIOFOCUS_GAIN is handled even when paused,
     * because a transient loss leaves the player paused.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.v(TAG,"onAudioFocusChange: "+focusChange);
        // Losses are ignored unless audio is playing at that moment; a gain also comes while a
        // transient loss keeps the player paused.
        if(isAudioPlaying() || focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducks to 10% volume and marks the loss so that the next gain restores full
                    // volume.
                    mPlayer.setVolume(0.1f);
                    mAudioFocusLost = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Full volume is restored first, so a player ducked earlier does not resume
                    // quietly after the pause.
                    mPlayer.setVolume(1.0f);

                    // Marked first, so that stopPlayer keeps the focus whose gain resumes playback.
                    mAudioFocusLost = true;
                    stopPlayer(false, false);
                    break;
                // Permanent loss pauses; the flag is left unchanged, so the focus is abandoned
                // unless an earlier transient loss is still marked.
                case AudioManager.AUDIOFOCUS_LOSS:
                    stopPlayer(false, false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only after a loss this service marked, then clears the flag so a
                    // later gain does nothing.
                    if (mAudioFocusLost && mPlayer != null) {
                        mPlayer.setVolume(1.0f);
                        mPlayer.setPlayWhenReady(true);
                        mAudioFocusLost = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports the stop with the player's position and duration, or with zeros when no player
     * exists; nothing is reported after the track completed.
     */
    void trackStop() {
        if(exoAudioListener != null && !mDidComplete) {
            if(mPlayer != null) {
                exoAudioListener.onStopped(mPlayer.getCurrentPosition(), mPlayer.getDuration());
            } else {
                exoAudioListener.onStopped(0L, 0L);
            }
        }
    }

    /**
     * Shared stop path. clearNotification removes the foreground notification; playIsInitialize
     * releases the player, and unbinds too when both are true. The listener hears a pause only for
     * seekable content kept alive, otherwise a stop. Example: cancel button (true, true) reports
     * the stop, removes the notification, releases the player and unbinds.
     */
    private void stopPlayer(boolean clearNotification, boolean playIsInitialize) {
        Log.i(TAG, "stopPlayer(clearNotification=" + clearNotification + ", playIsInit="
                + playIsInitialize + ")");
        AudioManager audioManager = (AudioManager)ExoPlayerService.this.getSystemService(Context
                                                                                                 .AUDIO_SERVICE);
        // Media buttons and the remote control are unregistered first, so they stop routing to
        // this service while it stops.
        audioManager.unregisterRemoteControlClient(mRemoteControlClient);
        audioManager.unregisterMediaButtonEventReceiver(mAudioButtonEventReceiver);

        // stopSelf only ends the started state; the service stays alive while clients remain
        // bound.
        stopSelf();
        if(mPlayer != null)
            mPlayer.setPlayWhenReady(false);
        if(exoAudioListener != null) {
            if(playerData.canSeek && !playIsInitialize) {
                exoAudioListener.onPlaybackPaused();
            } else {
                if(!mDidComplete) {
                    trackStop();
                }
            }
        } else {
            Log.w(TAG, "No Listener to notify playback stopped");
        }
        ExoAudioPlayer.getInstance().updatePlayerControls(false, playIsInitialize, false);
        // Removing the notification does not itself release the player; that depends on
        // playIsInitialize below.
        if(clearNotification){
            clearNotification();
        }
        if(playIsInitialize){
            releasePlayer(clearNotification);
        }
        // Focus is abandoned last, after the listener and controls have been updated. A transient
        // loss keeps it, or its gain never arrives.
        if (!mAudioFocusLost) {
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * The flag is set before stopForeground; preparePlayer clears it when playback is prepared
     * again.
     */
    private void clearNotification() {
        mNotificationCleared = true;
        stopForeground(true);
    }

    /**
     * Runs each time playback starts: registers the media button receiver and a
     * RemoteControlClient, marks it playing, advertises fast forward, rewind, play, pause and
     * stop, then pushes the title and artwork.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void prepareRemoteController() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mAudioButtonEventReceiver = new ComponentName(this, RemoteControlEventReceiver.class);
            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            audioManager.registerMediaButtonEventReceiver(mAudioButtonEventReceiver);
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mAudioButtonEventReceiver);
            // Request code 0 with FLAG_UPDATE_CURRENT, so each call reuses the same PendingIntent
            // and updates its extras.
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0,
                                                                          mediaButtonIntent,
                                                                          PendingIntent
                                                                                  .FLAG_UPDATE_CURRENT);
            mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
            audioManager.registerRemoteControlClient(mRemoteControlClient);
            mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            int flags = RemoteControlClient.FLAG_KEY_MEDIA_FAST_FORWARD
                    | RemoteControlClient.FLAG_KEY_MEDIA_REWIND;
            flags |= RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_STOP;
            mRemoteControlClient.setTransportControlFlags(flags);
            updateRemoteControllerView();
        }
    }

    private static final String ID3_TAG_TXXX = "TXXX";
    private static final String ID3_TAG_GEOB = "GEOB";
    private static final String ID3_TAG_PRIV = "PRIV";
    /**
     * Logs each ID3 frame; values are cast to the metadata class matching their key, and frames
     * with any other key are logged by key only. Nothing here changes playback.
     */
    @Override
    public void onId3Metadata(Map<String, Object> metadata) {

        for(Map.Entry<String, Object> entry : metadata.entrySet()) {
            if (ID3_TAG_TXXX.equals(entry.getKey())) {
                TxxxMetadata txxxMetadata = (TxxxMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s",
                                         ID3_TAG_TXXX, txxxMetadata.description,
                                         txxxMetadata.value));
            } else if (ID3_TAG_PRIV.equals(entry.getKey())) {
                PrivMetadata privMetadata = (PrivMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s", ID3_TAG_PRIV,
                                         privMetadata.owner));
            } else if (ID3_TAG_GEOB.equals(entry.getKey())) {
                GeobMetadata geobMetadata = (GeobMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, "
                        + "description=%s", ID3_TAG_GEOB, geobMetadata.mimeType,
                                         geobMetadata.filename, geobMetadata.description));
            } else {
                Log.i(TAG, String.format("ID3 TimedMetadata %s", entry.getKey()));
            }
        }
    }

    /**
     * Reports the error, then releases the player while keeping the notification, which is rebuilt
     * to show the play button; ExoAudioPlayer stays bound.
     */
    @Override
    public void onError(Exception e) {
        if(exoAudioListener != null) {
            exoAudioListener.onError(e);
        }
        stopPlayer(false, true);
        updateNotificationUI();
    }

    /**
     * Builds the notification on the thread pool so bitmap and class loading stay off the main
     * thread; each call starts a new task, so tasks can finish in any order.
     */
    private void updateNotificationUI() {
        Log.v(TAG, "updateNotificationUI");
        new SetNotificationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads playerData and the player in the background, builds the collapsed and, on API 16+,
     * expanded views, then posts startForeground back to the main thread.
     */
    private final class SetNotificationTask extends AsyncTask<Void, Void, Void> {

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        protected Void doInBackground(Void... nothing) {
            // An empty or null title becomes "", so the headline views and ticker below always
            // receive a non-null string.
            if (TextUtils.isEmpty(playerData.contentTitle)) {
                playerData.contentTitle = "";
            }
            // Read once: the main thread may release and clear mPlayer while this runs.
            final WrappedExoPlayer player = mPlayer;
            // Play and loading state are sampled once from the local copy, so both views show the
            // same state.
            boolean isPlaying = player != null ? player.isPlaying() : false;
            boolean isLoading = player != null ? player.isPreparing() : false;

            Intent intent = new Intent(getApplicationContext(), ExoPlayerService.class);

            try {
                if (isPlaying) {
                    intent.setAction(ACTION_PAUSE);
                } else {
                    intent.setAction(ACTION_PLAY);
                }
            } catch (IllegalStateException e) {
                intent.setAction(ACTION_PLAY);
            }
            // Play/pause, forward and rewind share request code 0 but carry different actions, so
            // Android keeps them as separate PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent fwdIntent = new Intent(getApplicationContext(), ExoPlayerService.class);
            fwdIntent.setAction(ACTION_FORWARD);
            PendingIntent fwdPendingIntent = PendingIntent.getService(getApplicationContext(), 0,
                    fwdIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent rewIntent = new Intent(getApplicationContext(), ExoPlayerService.class);
            rewIntent.setAction(ACTION_REWIND);
            PendingIntent rewPendingIntent = PendingIntent.getService(getApplicationContext(), 0,
                    rewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent cancelIntent = new Intent(getApplicationContext(), ExoPlayerService.class);
            cancelIntent.setAction(ACTION_STOP);
            // The cancel intent carries CLEAR_NOTIFICATION, which makes onStartCommand do the full
            // stop and release.
            cancelIntent.putExtra(CLEAR_NOTIFICATION, true);
            cancelIntent.putExtra(STOP_FROM_NOTIFICATION, true);
            PendingIntent cancelPendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                                                                         cancelIntent, PendingIntent
                                                                                 .FLAG_UPDATE_CURRENT);


            // The content intent opens the named activity; if the class cannot be loaded by name,
            // setClassName is used with the same name.
            intent = new Intent();
            if (!TextUtils.isEmpty(notificationActivityName)) {
                try {
                    Class<?> clz = Class.forName(notificationActivityName);
                    intent.setClass(ExoPlayerService.this, clz);
                } catch (Exception e) {
                    // fall back to the class name when the class can't be loaded.
                    intent.setClassName(ExoPlayerService.this, notificationActivityName);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (! TextUtils.isEmpty(notificationActivityName)) {
                    // The custom action and the uid extra both carry the activity name to the
                    // opened activity.
                    intent.setAction("com.solrotix.customAction");
                    intent.putExtra(UID_PARAM, notificationActivityName);
                } else {
                    intent.setAction(Intent.ACTION_MAIN);
                }
            } else {
                // Without an activity name the intent has no component, only ACTION_MAIN limited
                // to this app's package.
                intent.setPackage(getPackageName());
                intent.setAction(Intent.ACTION_MAIN);
            }
            if(!TextUtils.isEmpty(playerData.contentTitle)) {
                intent.putExtra(TRACK_TITLE, playerData.contentTitle);
            }
            if(!TextUtils.isEmpty(playerData.description)) {
                intent.putExtra(TRACK_DESCRIPTION, playerData.description);
            }
            if(!TextUtils.isEmpty(playerData.hDThumbnailUrl)){
                intent.putExtra(TRACK_HD_THUMBNAIL_URL, playerData.hDThumbnailUrl);
            }
            if(playerData.contentUri != null) {
                intent.setData(playerData.contentUri);
            }
            if(!TextUtils.isEmpty(playerData.apiUrl)){
                intent.putExtra(API_URL, playerData.apiUrl);
            }
            if(!TextUtils.isEmpty(playerData.trackId)){
                intent.putExtra(TRACK_ID, playerData.trackId);
            }
            // TRACK_END_TIME is filled with the player's duration, not playerData.trackEndTime,
            // and only when the duration is non-negative.
            if((player != null) && (player.getDuration() >= 0) ) {
                intent.putExtra(TRACK_END_TIME, player.getDuration());
            }
            NOTIFICATION_UNQ_ID ++;
            PendingIntent pIntent = PendingIntent.getActivity(ExoPlayerService.this,
                    NOTIFICATION_UNQ_ID,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews
                    notificationView =
                    new RemoteViews(getApplicationContext().getPackageName(),
                                    R.layout.audio_notification_collapsed);
            // collapsedBitmap may still be null while ImageFetcher runs; the fetcher rebuilds the
            // notification when it finishes.
            notificationView.setImageViewBitmap(R.id.thumbnail, playerData.collapsedBitmap);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                notificationView.setInt(R.id.cancel_button, "setImageAlpha", 96);
            } else {
                notificationView.setInt(R.id.cancel_button, "setAlpha", 96);
            }
            notificationView.setTextViewText(R.id.headline, playerData.contentTitle);

            // Loading shows the refresh view in place of the button; playing shows pause for
            // seekable content or stop otherwise; any other state shows play.
            if(isLoading) {
                notificationView.setViewVisibility(R.id.play_pause_button, View.GONE);
                notificationView.setViewVisibility(R.id.refresh, View.VISIBLE);
            } else if (isPlaying) {
                notificationView.setViewVisibility(R.id.play_pause_button, View.VISIBLE);
                notificationView.setViewVisibility(R.id.refresh, View.GONE);
                if (playerData.canSeek) {
                    notificationView
                            .setImageViewResource(R.id.play_pause_button, R.drawable.notification_pause);
                } else {
                    notificationView
                            .setImageViewResource(R.id.play_pause_button, R.drawable.notification_stop);
                }
            } else {
                notificationView.setViewVisibility(R.id.play_pause_button, View.VISIBLE);
                notificationView.setViewVisibility(R.id.refresh, View.GONE);
                notificationView
                        .setImageViewResource(R.id.play_pause_button, R.drawable.notification_play);
            }
            notificationView.setOnClickPendingIntent(R.id.play_pause_button, pendingIntent);
            // Forward and rewind are shown only for seekable content with a live player; without a
            // player their visibility is not set here.
            if(player != null) {
                if (playerData.canSeek) {
                    notificationView.setOnClickPendingIntent(R.id.ffwd, fwdPendingIntent);
                    notificationView.setViewVisibility(R.id.ffwd, View.VISIBLE);
                    notificationView.setOnClickPendingIntent(R.id.rew, rewPendingIntent);
                    notificationView.setViewVisibility(R.id.rew, View.VISIBLE);
                } else {
                    notificationView.setViewVisibility(R.id.ffwd, View.GONE);
                    notificationView.setViewVisibility(R.id.rew, View.GONE);
                }
            }
            notificationView.setOnClickPendingIntent(R.id.cancel_button, cancelPendingIntent);
            notificationView.setViewVisibility(R.id.AudioNotificationTextWrapper, View.VISIBLE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ExoPlayerService.this).
                    setContent(notificationView).setContentIntent(pIntent).
                    setTicker(playerData.contentTitle).
                    setSmallIcon(R.drawable.ic_stat_notify);

            final Notification notification = notificationBuilder.build();
            // Maximum priority, and ongoing plus no-clear flags, so the notification stays at the
            // top and cannot be swiped away while playing.
            notification.priority = Notification.PRIORITY_MAX;
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

            // The expanded layout is attached through bigContentView, which only API 16 and above
            // show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                RemoteViews
                        notificationExpandedView =
                        new RemoteViews(getApplicationContext().getPackageName(),
                                        R.layout.audio_notification_expanded);
                notificationExpandedView.setImageViewBitmap(R.id.thumbnail, playerData.expandedBitmap);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notificationExpandedView.setInt(R.id.cancel_button, "setImageAlpha", 96);
                } else {
                    notificationExpandedView.setInt(R.id.cancel_button, "setAlpha", 96);
                }
                notificationExpandedView.setTextViewText(R.id.headline, playerData.contentTitle);
                // Asset based buttons:
                try {
                    if(isLoading) {
                        notificationExpandedView.setViewVisibility(R.id.play_pause_button,
                                                                   View.GONE);
                        notificationExpandedView.setViewVisibility(R.id.refresh, View.VISIBLE);
                    } else if (isPlaying) {
                        if (playerData.canSeek) {
                            notificationExpandedView
                                    .setImageViewResource(R.id.play_pause_button,
                                                          R.drawable.notification_pause);
                        } else {
                            notificationExpandedView
                                    .setImageViewResource(R.id.play_pause_button,
                                                          R.drawable.notification_stop);
                        }
                        notificationExpandedView
                                .setViewVisibility(R.id.play_pause_button, View.VISIBLE);
                        notificationExpandedView.setViewVisibility(R.id.refresh, View.GONE);
                    } else {
                        notificationExpandedView
                                .setImageViewResource(R.id.play_pause_button,
                                                      R.drawable.notification_play);
                        notificationExpandedView
                                .setViewVisibility(R.id.play_pause_button, View.VISIBLE);
                        notificationExpandedView.setViewVisibility(R.id.refresh, View.GONE);
                    }
                } catch(IllegalStateException e) {
                    notificationExpandedView
                            .setImageViewResource(R.id.play_pause_button,
                                                  R.drawable.notification_pause);
                }
                notificationExpandedView.setOnClickPendingIntent(R.id.play_pause_button, pendingIntent);
                notificationExpandedView.setOnClickPendingIntent(R.id.cancel_button, cancelPendingIntent);

                if(player != null) {
                    if(playerData.canSeek) {
                        notificationExpandedView.setOnClickPendingIntent(R.id.ffwd, fwdPendingIntent);
                        notificationExpandedView.setViewVisibility(R.id.ffwd, View.VISIBLE);
                        notificationExpandedView.setOnClickPendingIntent(R.id.rew, rewPendingIntent);
                        notificationExpandedView.setViewVisibility(R.id.rew, View.VISIBLE);
                    } else {
                        notificationExpandedView.setViewVisibility(R.id.ffwd, View.GONE);
                        notificationExpandedView.setViewVisibility(R.id.rew, View.GONE);
                    }
                }
                notification.bigContentView = notificationExpandedView;
            }
            // Posted to the main thread, and the cleared flag is checked when the post runs, so a
            // notification cleared after this task started is not shown again.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mNotificationCleared) {
                            startForeground(NOTIFICATION_ID, notification);
                        }
                    }
                });
            }

            return null;
        }
    }

    /**
     * False when no player exists; otherwise whatever the player reports.
     */
    public boolean isAudioPlaying() {
        return (mPlayer != null) && mPlayer.isPlaying();
    }

    /**
     * A given fileExtension replaces the URI's last path segment; the only caller passes null.
     * Example: "stream.m3u8" gives TYPE_HLS; "show.mp3" or a URI with no path segment gives
     * TYPE_OTHER.
     */
    private static int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension
                : uri.getLastPathSegment();
        return lastPathSegment != null && lastPathSegment.endsWith(EXT_HLS) ? TYPE_HLS :
                TYPE_OTHER;
    }

    /**
     * Needs both a remote control and the collapsed bitmap; a mutable copy of the bitmap is sent
     * with the title. Any exception is logged, never thrown.
     */
    private void updateRemoteControllerView(){

        try {
            if ((mRemoteControlClient != null)) {

                if(playerData.collapsedBitmap == null){
                    Log.e(TAG,"Required artWork Image is not available at this point its getting load Asynchronously" );
                }else {

                    Bitmap artWorkBitMap = playerData.collapsedBitmap.copy(playerData.collapsedBitmap.getConfig(), true);

                    if(artWorkBitMap != null) {
                        mRemoteControlClient.editMetadata(true)
                                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, playerData
                                        .contentTitle) .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artWorkBitMap).apply();
                    }
                }

            }
        } catch (Exception e) {
            Log.e(TAG,e.getStackTrace().toString());
        }

    }


    /**
     * Returns null for an empty URL. Both dimensions positive: CombinerSettings adds the size to
     * the URL, which then serves as the cache key. On a cache miss the image is downloaded,
     * decoded sampled to the size and cached; a non-200 response or an IOException leaves null.
     */
    private Bitmap getNotificationImage (String imageUrl, int height, int width){

        final EspnImageCacheManager imageCacheManager = EspnImageCacheManager.getInstance();
        String imageUrlSized = null;
        Bitmap bitmap = null;
        HttpURLConnection con;

        if(TextUtils.isEmpty(imageUrl)) {
            return bitmap;
        }

        // Only size the image when a height and width are given
        if(height > 0 && width > 0) {
            CombinerSettings cs = CombinerSettings.createNew();
            cs.setHeight(height);
            cs.setWidth(width);
            imageUrlSized = cs.addSettingsToUrl(imageUrl);

        }
        else {
            // Don't add combiner.
            imageUrlSized = imageUrl;
        }

        bitmap = imageCacheManager.getBitmap(imageUrlSized);
        if(bitmap == null) {
            URL urldisplay = null;

            try {
                urldisplay = new URL(imageUrlSized);
                con = (HttpURLConnection) urldisplay.openConnection();
                con.setDoInput(true);
                con.connect();
                try {
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = con.getInputStream();
                        // The stream is decoded with sampling toward width and height, so the
                        // bitmap is reduced rather than decoded at full size.
                        bitmap = ImageUtil.decodeSampledBitmapFromInputStream(in, width, height);
                        in.close();
                    }
                } finally {
                    con.disconnect();
                }
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }

            // We got the image from network. Lets put it in the cache
            if(bitmap != null) {
                imageCacheManager.putBitmap(imageUrlSized, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Polling found a new track: loads any missing images, schedules the next poll from the end
     * time, rebuilds the notification and remote control, and passes playerData to ExoAudioPlayer.
     */
    @Override
    public void trackUpdated(long trackEndTime, String responseString, JSStation jsStation) {
        Log.v(TAG, "Track update detected.");
        loadImages();
        setupPoller(true);
        updateNotificationUI();
        updateRemoteControllerView();
        if(ExoAudioPlayer.getInstance() != null ){
            ExoAudioPlayer.getInstance().trackUpdated(playerData);
        }

    }

    /**
     * Removes every pending callback and message on the handler, both poll runnables and queued
     * startForeground posts.
     */
    @Override
    public void cancelTimer() {
        Log.v(TAG,"Cancelling timers");
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * No change found, so the next poll runs after the fixed POLLER_RAMP delay.
     */
    @Override
    public void noUpdate() {
        Log.v(TAG, "No track update detected.");
        setupPoller(false);
    }

    /**
     * Downloads one thumbnail off the main thread into playerData; isCollapsed selects the square
     * bitmap field over the HD one.
     */
    private class ImageFetcher extends AsyncTask<Void,Void,Void> {

        private final boolean isCollapsed;
        private final int dimen;
        private final String url;

        private ImageFetcher(boolean isCollapsed, String url, int dimen) {
            this.isCollapsed = isCollapsed;
            this.dimen = dimen;
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The same dimension is used for height and width, so the requested image is square.
            Bitmap bitmapToSet = getNotificationImage(url,
                                                              dimen,
                                                              dimen);
            // The result is written only while the current track still has this image URL.
            if(playerData != null && url.equals(isCollapsed ? playerData.squareThumbnailUrl : playerData.hDThumbnailUrl)) {
                if(isCollapsed) {
                    playerData.collapsedBitmap = bitmapToSet;
                } else {
                    playerData.expandedBitmap = bitmapToSet;
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after every fetch, even when nothing was stored, rebuilding the
         * notification and the remote control's artwork.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            updateNotificationUI();
            updateRemoteControllerView();
        }
    }
}
