/*
 * Full-screen video playback screen that turns a listing, passed in as JSON, into a playing HLS
 * stream on the native player. Playback is gated by a chain of main-thread event-bus events:
 * single sign-on token, create session, authorization token and start session each trigger the
 * next fetch, and a degradation path jumps straight to the authorization token. Engine callbacks
 * go through a static table to processors that are handed this activity. Once rendering starts,
 * the activity runs session-maintenance and content-progress pings on one executor, seek-bar
 * refreshes on another, and five-minute analytics beacons on a weak-referencing handler.
 * stopVideoPlayback tears all of these down, and a new player is built only after both onResume
 * and surface creation have happened.
 */
package com.solrotix.pass.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindBool;
import butterknife.ButterKnife;

import com.adobe.mobile.Config;
import com.android.volley.toolbox.NetworkImageView;
import com.comscore.analytics.comScore;
import com.comscore.streaming.StreamSenseEventType;
import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.analytics.ComScoreTracker;
import com.solrotix.pass.analytics.ConvivaTracker;
import com.solrotix.pass.analytics.FreeWheelTracker;
import com.solrotix.pass.analytics.VideoPlayerTracker;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.fetcher.InitializationFetcher;
import com.solrotix.pass.fetcher.PlaybackSessionFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.solrotix.pass.model.DegradationPingSessionResponse;
import com.solrotix.pass.model.DegradationResponse;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.model.csg.ContentDirectError;
import com.solrotix.pass.model.csg.CreateSession;
import com.solrotix.pass.model.csg.ProductContextResponse;
import com.solrotix.pass.model.csg.UpdateContentProgress;
import com.solrotix.pass.model.session.AuthorizationToken;
import com.solrotix.pass.model.session.BaseSession;
import com.solrotix.pass.model.session.MaintainSession;
import com.solrotix.pass.model.session.StartSession;
import com.solrotix.pass.model.ssoToken.SingleSignOn;
import com.solrotix.pass.player.PlayerEventListener;
import com.solrotix.pass.player.event.VideoBufferStartEventProcessor;
import com.solrotix.pass.player.event.VideoBufferStopEventProcessor;
import com.solrotix.pass.player.event.VideoCodecNotSupportedEventProcessor;
import com.solrotix.pass.player.event.VideoCompleteEventProcessor;
import com.solrotix.pass.player.event.VideoCustomerTagEventProcessor;
import com.solrotix.pass.player.event.VideoErrorEventProcessor;
import com.solrotix.pass.player.event.VideoHttpStartDownloadEventProcessor;
import com.solrotix.pass.player.event.VideoOpenedEventProcessor;
import com.solrotix.pass.player.event.VideoRenderStartEventProcessor;
import com.solrotix.pass.player.event.VideoSizeChangedEventProcessor;
import com.solrotix.pass.player.event.VideoStreamingInfoEventProcessor;
import com.solrotix.pass.player.event.VideoStreamingWarningEventProcessor;
import com.solrotix.pass.player.event.TelviNexEventProcessor;
import com.solrotix.pass.ui.fragments.CaptionsFragment;
import com.solrotix.pass.ui.fragments.ErrorMessageDialogFragment;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.AnalyticsUtils;
import com.solrotix.pass.utils.CastUtils;
import com.solrotix.pass.utils.DateTimeFormatUtils;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.utils.NetworkUtils;
import com.solrotix.pass.utils.PlayerUtils;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.gson.Gson;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_MODULE_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.json.JSONObject;

import static com.solrotix.pass.utils.AppConfigUtils.isAppConfigSet;
import static com.solrotix.pass.utils.AppConfigUtils.isChromecastEnabled;
import static com.solrotix.pass.utils.AppConfigUtils.loadAppConfigFromPrefs;
import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;
import static com.solrotix.pass.utils.LogUtils.LOGW;
import static com.solrotix.pass.utils.PrefsUtils.shouldUseSoftwareRendering;

/**
 * Acts as the engine's playback event sink, the audio-focus listener and the error dialog's
 * callback target, so one instance coordinates player state, analytics trackers, session
 * keep-alives and system UI visibility.
 */
public class PlayerActivity extends AppCompatActivity implements PlayerEventListener, AudioManager.OnAudioFocusChangeListener, ErrorMessageDialogFragment.ErrorMessageDialogListener {
    private static final String TAG = LogUtils.makeLogTag(PlayerActivity.class);
    private static final String TAG_VIDEO_ERROR = TAG + "-video-error";

    private static final String STATE_VIDEO_POSITION = "state_video_position";
    /**
     * Sentinel meaning no restore position is known; onVideoOpened skips seeking to a saved spot
     * when it sees this value, and onSaveInstanceState only writes a position that differs from
     * it.
     */
    private static final long DEFAULT_VIDEO_POSITION = -1;

    /**
     * Message codes for VideoPlaybackHandler; each code is also used to cancel just that kind of
     * pending message without touching the others.
     */
    private static final int WHAT_HIDE_SYSTEM_UI = 1;
    private static final int WHAT_UPDATE_VIDEO_POSITION = 2;
    private static final int WHAT_FIVE_MINUTE_MILESTONE = 3;

    private static final long VIDEO_CONTROL_HIDE_DELAY = TimeUnit.MILLISECONDS.convert(4, TimeUnit.SECONDS);
    private static final int VIDEO_CONTROL_HIDE_SHORT_DELAY = 600;
    /**
     * Subtracted from a session's ttl so the maintain request goes out before expiry; a 600000 ms
     * ttl schedules the request after 510000 ms.
     */
    private static final long SESSION_PADDING = TimeUnit.MILLISECONDS.convert(90, TimeUnit.SECONDS);
    /**
     * Delay before each content-progress ping; the next ping is scheduled again whenever an
     * UpdateContentProgress response arrives, so pings repeat roughly every three minutes.
     */
    private static final long PING_SESSION_DELAY = TimeUnit.MILLISECONDS.convert(3, TimeUnit.MINUTES);
    private static final long FIVE_MINUTE_MILESTONE_DELAY = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);

    private static final String TIME_FORMAT_SHORT = "%02d:%02d";
    private static final String TIME_FORMAT_LONG = "%02d:%02d:%02d";

    private static final String HEADER_SET_COOKIE = "Set-Cookie";

    /**
     * Sentinel for width and height until onVideoSizeChange reports real video dimensions; while
     * both hold it, updateScreenSize fills the full display height.
     */
    private static final int DEFAULT_VIDEO_SCREEN_SIZE = -1;
    /**
     * Initial bitrates handed to the player by connection type; the Wi-Fi value also seeds
     * mCurrentBitRate, which beacons report until onBitRateChanged updates it.
     */
    private static final int BIT_RATE_WIFI = 2200000;
    private static final int BIT_RATE_CELLULAR = 1000000;


    /**
     * Volume used while another app may duck us during a transient focus loss; VOLUME_FULL is
     * restored when focus is regained.
     */
    private static final float VOLUME_REDUCED = 0.1f;
    private static final float VOLUME_FULL = 1.0f;

    /* Intent Extras */
    public static final String EXTRA_LISTING = "extra_listing";
    /**
     * A value of -100 makes initializeVideoPlayer fetch entitlement first instead of building a
     * player; an absent extra reads as -1, which does not take that path.
     */
    public static final String EXTRA_PRICING_PLAN_ID = "extra_pricing_plan_id";
    public static final String EXTRA_DEGRADATION = "extra_degradation";
    /**
     * When present, this casting position overrides any position restored from saved state, so
     * local playback resumes where the cast left off.
     */
    public static final String EXTRA_CHROMECAST_POSITION = "extra_chromecast_position";

    /**
     * Static, so it is shared by every activity instance; several event ids map to the same
     * processor object, for example all ten failure ids map to one error processor. Events without
     * an entry are logged and ignored by PlayerListener.
     */
    private static Map<VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID, TelviNexEventProcessor> mPlayerEventListeners = new HashMap<>();

    static {
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, new VideoOpenedEventProcessor());

        TelviNexEventProcessor bufferStartProcessor = new VideoBufferStartEventProcessor();
        TelviNexEventProcessor bufferStopProcessor = new VideoBufferStopEventProcessor();
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_START_BUFFER, bufferStartProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_STOP_BUFFER, bufferStopProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, bufferStartProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, bufferStopProcessor);

        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START, new VideoRenderStartEventProcessor());

        TelviNexEventProcessor errorProcessor = new VideoErrorEventProcessor();
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR, errorProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL, errorProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL, errorProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR, errorProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_REJECTED, errorProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_NOT_SECURE, errorProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL, errorProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_TIMEOUT, errorProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_LOSS, errorProcessor);
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL, errorProcessor);

        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, new VideoCompleteEventProcessor());
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED, new VideoSizeChangedEventProcessor());
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, new VideoStreamingInfoEventProcessor());
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING, new VideoStreamingWarningEventProcessor());
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD, new VideoHttpStartDownloadEventProcessor());
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG, new VideoCustomerTagEventProcessor());
        mPlayerEventListeners.put(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_CODEC_NOT_SUPPORT, new VideoCodecNotSupportedEventProcessor());
    }

    /**
     * Filled by the Dagger component in onCreate before super.onCreate, so every injected fetcher
     * and tracker is ready by the time any lifecycle or event method runs.
     */
    @Inject
    InitializationFetcher mInitializationFetcher;
    @Inject
    PlaybackSessionFetcher mPlaybackSessionFetcher;
    @Inject
    ContentDirectFetcher mContentDirectFetcher;

    @Inject
    VideoPlayerTracker mVideoPlayerTracker;
    @Inject
    OnboardingListener mOnboardingListener;
    @Inject
    ConvivaTracker mConvivaTracker;
    @Inject
    ComScoreTracker mComScoreTracker;
    @Inject
    FreeWheelTracker mFreeWheelTracker;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.toolbar_title)
    TextView mToolBarTitleTextView;
    @Bind(R.id.videoControls)
    RelativeLayout mVideoControls;
    @Bind(R.id.playPauseButton)
    ImageView mPlayPauseButton;
    @Bind(R.id.stopButton)
    ImageView mStopButton;
    @Bind(R.id.ccButton)
    RelativeLayout mCaptionsToggleButton;
    @Bind(R.id.positionControls)
    View mPositionControlsView;
    @Bind(R.id.liveText)
    View mLiveBadge;
    @Bind(R.id.seekBar)
    SeekBar mSeekBar;
    @Bind(R.id.loadingIndicator)
    ProgressBar mLoadingIndicator;
    @Bind(R.id.background_image)
    NetworkImageView mBackgroundImage;
    @Bind(R.id.videoPosition)
    TextView mPositionTextView;
    @Bind(R.id.videoDuration)
    TextView mDurationTextView;
    @Bind(R.id.error_container)
    View mErrorContainer;
    @Bind(R.id.error_text)
    TextView mErrorTextView;

    @Bind(R.id.media_route_button)
    MediaRouteButton mMediaRouteButton;
    @Inject
    VideoCastManager mVideoCastManager;

    @Bind(R.id.player_activity_container)
    View mPlayerContainer;

    @BindBool(R.bool.tablet)
    boolean mTablet;

    private Listings.Listing mListing;
    /**
     * mStartSession keeps the original start-session response, read for its ad-insertion flag,
     * while mCurrentSession is replaced by each MaintainSession and supplies the live token for
     * cookies, casting and the next maintain request.
     */
    private StartSession mStartSession;
    /**
     * Volatile so a write made by an event handler is visible to any other thread that reads the
     * current session.
     */
    private volatile BaseSession mCurrentSession;

    /**
     * mUpdateService drives seek-bar refreshes and is recreated on each start or seek;
     * mSessionService holds the delayed maintain and ping tasks and is created per player in
     * initializeVideoPlayer. Both are shut down in stopVideoPlayback.
     */
    private ScheduledExecutorService mUpdateService;
    private ScheduledExecutorService mSessionService;

    private VOCommonPlayer mVoPlayer;
    private VOCommonPlayerListener mVoPlayerListener = new PlayerListener();
    private SurfaceView mPlayerSurfaceView;
    /**
     * Set in onResume when a player still exists, so the next surfaceCreated resumes that player
     * on the new surface instead of starting a fresh one.
     */
    private boolean mResumeVideo;
    private boolean mVideoStarted = false;

    /**
     * Passed through to the content-progress update sent from onPause; startCasting clears it
     * before finishing, so the update sent during that teardown carries false.
     */
    private boolean mNotCasting = true;
    private boolean mDegradation;
    private int mPricingPlanId;
    private String mCurrentSessionId;
    private String mViewContentReference;
    private String mStartSessionUrl;
    private String mVideoUrl;
    /**
     * Offset in milliseconds where the listing's content begins; getReplayPosition,
     * getReplayDuration and setPosition shift by it so the controls show times relative to that
     * point.
     */
    private long mSeekInMilliseconds;

    private int mVideoScreenWidth = DEFAULT_VIDEO_SCREEN_SIZE;
    private int mVideoScreenHeight = DEFAULT_VIDEO_SCREEN_SIZE;
    private View mDecorView;

    private final NoisyAudioReceiver mNoisyAudioReceiver = new NoisyAudioReceiver(this);
    private final IntentFilter mNoisyAudioIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final SurfaceHolder.Callback mPlayerSurfaceHolderCallback = new PlayerSurfaceHolderCallback();
    private final Handler mVideoPlaybackHandler = new VideoPlaybackHandler(this);

    private boolean mVideoDurationHasHours = false;
    /**
     * Two-party start gate shared by onResume and surfaceCreated: the first caller only sets it,
     * and the second sees true and initializes the player. surfaceDestroyed resets it, so a new
     * surface is needed before another start.
     */
    private AtomicBoolean mStartVideoPlayback = new AtomicBoolean(false);
    /**
     * Position to seek to after the next open, in the same shifted time base as getReplayPosition;
     * filled from saved state, a cast hand-off, onPause or displayError.
     */
    private long mPreviousVideoPosition = DEFAULT_VIDEO_POSITION;
    private int mCurrentBitRate = BIT_RATE_WIFI;
    /**
     * System.nanoTime of the last milestone beacon, or -1 before render has ever started;
     * stopVideoPlayback only sends stop analytics once this is set.
     */
    private long mLastBeaconFiredTime = -1;

    /**
     * Decoder bit values start as software and are switched to hardware auto-select in
     * startVideoPlayback when allowed; onCodecNotSupported forces them back to software.
     */
    private int mVideoDecoder = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
    private int mAudioDecoder = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
    /**
     * When true, startVideoPlayback keeps the software decoders; refreshed from preferences on
     * every onResume and forced true after an unsupported codec.
     */
    private boolean mOnlySwDecoder = false;
    private SharedPreferences mSharedPreferences;
    /**
     * Preference keys for caption styling, resolved from string resources once in onCreate and
     * read by configCC and the captions toggle.
     */
    private String mCaptionKeyEnabled;
    private String mCaptionKeyFont;
    private String mCaptionKeyFontColor;
    private String mCaptionKeyFontSize;
    private String mCaptionKeyFontOpacity;
    private String mCaptionKeyBackgroundColor;
    private String mCaptionKeyBackgroundOpacity;
    private String mCaptionKeyWindowColor;
    private String mCaptionKeyWindowOpacity;
    private String mCaptionKeyCharacterEdge;
    private String mCaptionKeyCharacterEdgeColor;
    private String mCaptionKeyCharacterEdgeOpacity;
    protected VideoCastConsumerImpl mVideoCastConsumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOGD(TAG, "onCreate");

        // Injection runs before super.onCreate so injected fields exist even if the superclass
        // restores fragments that call back into the activity.
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp) getApplication()).videoAppComponent())
                .build().inject(this);

        // The app configuration may not be loaded when the process is recreated straight into this
        // screen, so it is reloaded from preferences.
        if (!isAppConfigSet()) {
            loadAppConfigFromPrefs(this, mOnboardingListener);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        ButterKnife.bind(this);

        // Tablets follow the sensor in any orientation, while phones are held to either landscape
        // direction.
        if (mTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // The listing extra is required here: the next line dereferences the parsed object to get
        // the start-session URL.
        mListing = new Gson().fromJson(getIntent().getStringExtra(EXTRA_LISTING), Listings.Listing.class);
        mStartSessionUrl = mListing.getDefaultStartSessionUrl();
        mPricingPlanId = getIntent().getIntExtra(EXTRA_PRICING_PLAN_ID, -1);
        mDegradation = getIntent().getBooleanExtra(EXTRA_DEGRADATION, false);
        // Converts the listing's seek offset from seconds; an offset of 30 seconds becomes 30000
        // ms.
        mSeekInMilliseconds = TimeUnit.MILLISECONDS.convert(mListing.getSeekInSeconds(), TimeUnit.SECONDS);
        mDecorView = getWindow().getDecorView();

        mPlayerSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // Surface callbacks are registered before the first layout so surfaceCreated can take part
        // in the start gate.
        mPlayerSurfaceView.getHolder().addCallback(mPlayerSurfaceHolderCallback);
        mSharedPreferences = getSharedPreferences(CaptionsFragment.CAPTIONS_PREFERENCE_NAME, MODE_PRIVATE);
        mCaptionKeyEnabled = getString(R.string.captions_global_switch_key);
        mCaptionKeyFont = getString(R.string.captions_font_key);
        mCaptionKeyFontColor = getString(R.string.captions_font_color_key);
        mCaptionKeyFontSize = getString(R.string.captions_font_size_key);
        mCaptionKeyFontOpacity = getString(R.string.captions_font_opacity_key);
        mCaptionKeyBackgroundColor = getString(R.string.captions_background_color_key);
        mCaptionKeyBackgroundOpacity = getString(R.string.captions_background_opacity_key);
        mCaptionKeyWindowColor = getString(R.string.captions_window_color_key);
        mCaptionKeyWindowOpacity = getString(R.string.captions_window_opacity_key);
        mCaptionKeyCharacterEdge = getString(R.string.captions_character_edge_key);
        mCaptionKeyCharacterEdgeColor = getString(R.string.captions_character_edge_color_key);
        mCaptionKeyCharacterEdgeOpacity = getString(R.string.captions_character_edge_opacity_key);

        // Enters immersive full screen and wires controls before any playback starts, so the
        // controls' alpha is in a known state for controlsAreVisible.
        hideSystemUI();
        initializeVideoControls();

        /* Keep Screen On While Playing Video */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.UNKNOWN);

        /* Copy Player Configuration Files */
        PlayerUtils.copyfile(this, "voVidDec.dat", "voVidDec.dat");
        PlayerUtils.copyfile(this, "cap.xml", "cap.xml");

        /* Set Default Background Image */
        mBackgroundImage.setDefaultImageResId(R.drawable.placeholder_img);

        // Restores the last on-demand position across recreation; the cast extra below, when
        // present, takes precedence.
        if (savedInstanceState != null) {
            mPreviousVideoPosition = savedInstanceState.getLong(STATE_VIDEO_POSITION, DEFAULT_VIDEO_POSITION);
        }

        if (this.getIntent().hasExtra(EXTRA_CHROMECAST_POSITION)) {
            mPreviousVideoPosition = this.getIntent().getIntExtra(EXTRA_CHROMECAST_POSITION, (int) DEFAULT_VIDEO_POSITION);
        }

        // Cast callbacks: on connection local playback pauses and a loader replaces the controls;
        // once the receiver application connects, startCasting hands playback over and finishes
        // this activity.
        mVideoCastConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
                                               boolean wasLaunched) {
                startCasting();
            }

            @Override
            public void onConnected() {
                if (mVoPlayer != null) {
                    mVoPlayer.pause();
                }
                mVideoControls.setVisibility(View.GONE);
                mLoadingIndicator.setVisibility(View.VISIBLE);
            }

        };
    }

    @Override
    protected void onResume() {
        LOGD(TAG, "onResume");

        super.onResume();

        // Analytics lifecycle calls are paired with the exit and pause calls in onPause.
        comScore.onEnterForeground();
        comScore.onUxActive();
        Config.collectLifecycleData(this);

        // Sticky registration redelivers the last posted instance of each event type, which is why
        // error handlers remove the sticky PassError before it can be replayed on a later resume.
        EventBus.getDefault().registerSticky(this);

        // Reread each resume so a changed software-rendering preference applies to the next player
        // built.
        mOnlySwDecoder = shouldUseSoftwareRendering(this);
        // getAndSet returns the old value, so initialization happens here only if surfaceCreated
        // already ran first; otherwise surfaceCreated will do it.
        if (mStartVideoPlayback.getAndSet(true)) {
            LOGD(TAG, "onResume: Starting Video Playback");
            initializeVideoPlayer();
        }

        // Unregistered in onPause, so headphone-unplug handling only runs while the screen is in
        // the foreground.
        registerReceiver(mNoisyAudioReceiver, mNoisyAudioIntentFilter);

        if (mVoPlayer != null) {
            mResumeVideo = true;
        }
        // The route button is hidden when casting is disabled by configuration, but it is still
        // registered with the cast manager below.
        if (!isChromecastEnabled()) {
            mMediaRouteButton.setVisibility(View.GONE);
        }else if(mVideoCastManager != null) {
            mMediaRouteButton.setVisibility(View.VISIBLE);
        }
        // Consumer registration and UI counter increment are paired with the removal and decrement
        // in onPause.
        mVideoCastManager.addMediaRouterButton(mMediaRouteButton);
        mVideoCastManager.addVideoCastConsumer(mVideoCastConsumer);
        mVideoCastManager.incrementUiCounter();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Audio focus is requested after resume completes; if it is denied, an error dialog is
        // shown and playback stops, and dismissing the dialog finishes the activity.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            ErrorMessageDialogFragment.newInstance(getString(R.string.player_error_message_start), getString(R.string.player_error_title)).show(getSupportFragmentManager(), TAG_VIDEO_ERROR);
            stopVideoPlayback(false);
        }
    }

    @Override
    protected void onPause() {
        LOGD(TAG, "onPause");

        super.onPause();

        comScore.onExitForeground();
        comScore.onUxInactive();
        Config.pauseCollectingLifecycleData();

        // Stops event delivery while paused; fetch responses posted meanwhile reach the activity
        // as sticky events on the next registration.
        EventBus.getDefault().unregister(this);

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);

        unregisterReceiver(mNoisyAudioReceiver);

        // Only on-demand streams keep a restore point; a non-positive replay position falls back
        // to the sentinel so onVideoOpened will not seek.
        if (mVoPlayer != null && !mVoPlayer.isLiveStreaming()) {
            mPreviousVideoPosition = getReplayPosition() > 0 ? getReplayPosition() : DEFAULT_VIDEO_POSITION;
        }
        // Local playback is always torn down on pause; returning creates a new player through the
        // start gate.
        stopVideoPlayback(false);

        mVideoCastManager.removeVideoCastConsumer(mVideoCastConsumer);
        mVideoCastManager.decrementUiCounter();

        // Reports content progress once more on the way out, only when both a session id and view
        // reference were obtained during the start chain.
        if (!TextUtils.isEmpty(mViewContentReference) && !TextUtils.isEmpty(mCurrentSessionId)) {
            mContentDirectFetcher.fetchUpdateContentProgress(mListing.getAiringId(), mPricingPlanId, mViewContentReference, mCurrentSessionId, mNotCasting);
        }

        /* Remove Messages */
        mVideoPlaybackHandler.removeCallbacksAndMessages(null);

        mVideoControls.setVisibility(View.GONE);
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LOGD(TAG, "onConfigurationChanged");

        // Recomputes the surface size for the new display dimensions before the framework applies
        // the change.
        updateScreenSize();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a real restore point is saved, so the sentinel never overrides a cast position on
        // restore.
        if (mPreviousVideoPosition != DEFAULT_VIDEO_POSITION) {
            outState.putLong(STATE_VIDEO_POSITION, mPreviousVideoPosition);
        }

        if (mListing != null) {
            outState.putString(EXTRA_LISTING, new Gson().toJson(mListing));
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LOGD(TAG, "onWindowFocusChanged: " + hasFocus);
        // The hide timer only runs after playback has rendered; losing focus cancels it so the
        // bars stay visible behind dialogs.
        if (hasFocus && mVideoStarted) {
            delayHideSystemUI(VIDEO_CONTROL_HIDE_DELAY);
        } else {
            mVideoPlaybackHandler.removeMessages(WHAT_HIDE_SYSTEM_UI);
        }
    }

    /**
     * Returns the raw engine position clamped at zero, or -1 when no player exists; startCasting
     * passes it to the cast controller.
     */
    public long getCurrentPlaybackPosition() {
        if (mVoPlayer == null) {
            return DEFAULT_VIDEO_POSITION;
        }
        long position = mVoPlayer.getPosition();
        return position > 0 ? position : 0;
    }

    /**
     * Width always fills the real display; height keeps the video's aspect ratio once a size is
     * known, so a 1280x720 video on a 1920-pixel-wide display gets a height of 1920*720/1280 =
     * 1080.
     */
    private void updateScreenSize() {
        LOGD(TAG, "updateScreenSize: " + mVideoScreenWidth + " - " + mVideoScreenHeight);
        int width = PlayerUtils.getRealDisplayWidth(this);
        int height;
        if (mVideoScreenWidth == DEFAULT_VIDEO_SCREEN_SIZE && mVideoScreenHeight == DEFAULT_VIDEO_SCREEN_SIZE) {
            height = PlayerUtils.getRealDisplayHeight(this);
        } else {
            // Multiplies before dividing so the integer division loses less precision.
            height = (mVideoScreenHeight * width) / mVideoScreenWidth;
        }
        LOGD(TAG, "updateScreenSize: Adjusted Values: " + width + " - " + height);

        ViewGroup.LayoutParams lp = mPlayerSurfaceView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mPlayerSurfaceView.setLayoutParams(lp);

        // The engine is told the same size as the surface so its rendering matches the layout.
        if (mVoPlayer != null) {
            mVoPlayer.setViewSize(width, height);
        }
    }

    /**
     * Wires all controls; each click handler checks controlsAreVisible so a tap on faded-out
     * controls only reveals the UI and does not act.
     */
    private void initializeVideoControls() {
        LOGD(TAG, "initializeVideoControls");
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsAreVisible()) {
                    if (mVoPlayer != null) {
                        // Toggles by asking the engine for its status; states other than paused or
                        // playing are only logged.
                        if (mVoPlayer.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
                            LOGD(TAG, "Playing Video");
                            mVideoPlayerTracker.trackVideoPlay();
                            mComScoreTracker.trackPlayerState(StreamSenseEventType.PLAY, mVoPlayer.getPosition());
                            mVoPlayer.start();
                            mPlayPauseButton.setImageResource(R.drawable.ic_video_pause);
                            delayHideSystemUI(VIDEO_CONTROL_HIDE_DELAY);
                        } else if (mVoPlayer.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
                            LOGD(TAG, "Pausing Video");
                            mVideoPlayerTracker.trackVideoPause();
                            mComScoreTracker.trackPlayerState(StreamSenseEventType.PAUSE, mVoPlayer.getPosition());
                            pauseVideoPlayback();
                        } else {
                            LOGW(TAG, "Play/Pause Button Clicked in Unknown State: " + mVoPlayer.getPlayerStatus());
                        }
                    } else {
                        // A null player means playback was stopped; the stop button shows but
                        // stays unclickable until updateVideoControls enables it for a live
                        // stream.
                        LOGD(TAG, "Restarting Video Player");
                        mPlayPauseButton.setVisibility(View.INVISIBLE);
                        mStopButton.setVisibility(View.VISIBLE);
                        mStopButton.setClickable(false);
                        mLoadingIndicator.setVisibility(View.VISIBLE);
                        initializeVideoPlayer();
                    }
                }
            }
        });

        // Stopping destroys the player, so the play button switches to the restart path above and
        // the system UI stays shown.
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsAreVisible()) {
                    stopVideoPlayback(false);
                    mStopButton.setVisibility(View.INVISIBLE);
                    mPlayPauseButton.setImageResource(R.drawable.ic_video_play);
                    mPlayPauseButton.setVisibility(View.VISIBLE);
                    mVideoPlaybackHandler.removeMessages(WHAT_HIDE_SYSTEM_UI);
                    showSystemUI();
                }
            }
        });

        // Single taps toggle full screen: a clear hide-navigation bit means the bars are shown, so
        // the tap hides them, and otherwise it shows them.
        final GestureDetector.SimpleOnGestureListener tapDetectorListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LOGD(TAG, "onSingleTapUp: " + mDecorView.getSystemUiVisibility());

                if ((mDecorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    LOGD(TAG, "onSingleTapUp: Hiding System UI");
                    hideSystemUI();
                } else {
                    LOGD(TAG, "onSingleTapUp: Showing System UI");
                    showSystemUI();
                }

                return true;
            }
        };

        final GestureDetector tapDetector = new GestureDetector(this, tapDetectorListener);

        // Touches on the container feed the gesture detector, whose return value decides whether
        // the touch is consumed.
        mPlayerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LOGD(TAG, "onTouch");
                return tapDetector.onTouchEvent(event);
            }
        });

        // Fades the controls and toolbar with the system bars; controlsAreVisible reads this
        // alpha, so the animation also gates every control action.
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                LOGD(TAG, "onSystemUiVisibilityChange: " + visibility);

                boolean fullscreenVisibility = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;

                // When only the fullscreen flag remains the bars are half shown; the full flag set
                // is dispatched again and a short 600 ms hide is scheduled instead of fading the
                // controls in.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && visibility == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                    LOGD(TAG, "onSystemUiVisibilityChange: Partly Visible...");
                    mDecorView.dispatchSystemUiVisibilityChanged(getSystemVisibilityFlags());
                    delayHideSystemUI(VIDEO_CONTROL_HIDE_SHORT_DELAY);
                } else {
                    mVideoControls.animate().alpha(fullscreenVisibility ? 1.0f : 0.0f);
                    mToolbar.animate().alpha(fullscreenVisibility ? 1.0f : 0.0f);

                    if (fullscreenVisibility) {
                        delayHideSystemUI(VIDEO_CONTROL_HIDE_DELAY);
                    }
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBarListener());

        // The toggle starts from the saved caption preference, and each click writes the new state
        // back so configCC applies it to later players.
        mCaptionsToggleButton.setActivated(mSharedPreferences.getBoolean(mCaptionKeyEnabled, false));
        mCaptionsToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsAreVisible()) {
                    v.setActivated(!v.isActivated());
                    mSharedPreferences.edit().putBoolean(mCaptionKeyEnabled, v.isActivated()).apply();

                    if (mVoPlayer != null) {
                        mVoPlayer.enableSubtitle(v.isActivated());
                    }
                }
            }
        });

        // The retry button rebuilds the player, which rejoins the start chain from entitlement or
        // sign-on.
        findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSystemUI();
                mLoadingIndicator.setVisibility(View.VISIBLE);
                initializeVideoPlayer();
            }
        });

        initToolbar();
    }

    /**
     * Requires both the controls and toolbar to be opaque to some degree; either fully faded
     * counts as hidden.
     */
    private boolean controlsAreVisible() {
        return mVideoControls.getAlpha() != 0 && mToolbar.getAlpha() != 0;
    }

    private void initToolbar() {
        if (mToolbar != null) {

            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_video_back_arrow);
            mToolbar.setNavigationContentDescription(R.string.player_navigation_icon_description);

            // Back navigation stops playback and finishes, but only while the controls are
            // visible.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlsAreVisible()) {
                        stopVideoPlayback(false);
                        finish();
                    }
                }
            });

            mToolBarTitleTextView.setText(mListing.getDisplayName());
        }
    }

    /**
     * Live streams get a stop button and no seek bar; on-demand streams get play/pause, duration
     * text and a seek bar whose maximum is the shifted duration in milliseconds.
     */
    private void updateVideoControls() {
        LOGD(TAG, "updateVideoControls");
        if (mVoPlayer != null) {
            if (mVoPlayer.isLiveStreaming()) {
                mPositionControlsView.setVisibility(View.GONE);
                mStopButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setVisibility(View.GONE);
                mStopButton.setClickable(true);
            } else {
                mLiveBadge.setVisibility(View.GONE);
                mStopButton.setVisibility(View.GONE);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                // Chooses the hh:mm:ss format for every time shown when the duration is an hour or
                // more.
                mVideoDurationHasHours = TimeUnit.MILLISECONDS.toHours(getReplayDuration()) > 0;
                mDurationTextView.setText(getFormattedTime(getReplayDuration()));
                mPositionTextView.setText(getFormattedTime(getReplayPosition()));
                mSeekBar.setMax((int) getReplayDuration());
            }
        }
    }

    private void updateSeekBarPosition() {
        LOGD(TAG, "updateSeekBarPosition");
        if (mVoPlayer != null) {
            // Seek-bar progress uses the same shifted millisecond scale as its maximum.
            mSeekBar.setProgress((int) getReplayPosition());
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; 3725000 ms gives "01:02:05" in long
     * format or "02:05" in short format, where the hour is dropped.
     */
    private String getFormattedTime(long milliTime) {
        LOGD(TAG, "getFormattedTime");
        long hours = TimeUnit.MILLISECONDS.toHours(milliTime);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliTime) % TimeUnit.HOURS.toMinutes(1);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliTime) % TimeUnit.MINUTES.toSeconds(1);
        return mVideoDurationHasHours ? String.format(TIME_FORMAT_LONG, hours, minutes, seconds) : String.format(TIME_FORMAT_SHORT, minutes, seconds);
    }

    /**
     * Hide-navigation alone applies on every level; API 16 adds fullscreen and stable layout
     * flags, and API 19 adds immersive mode so the bars reappear on swipe.
     */
    private int getSystemVisibilityFlags() {
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        return flags;
    }

    private void hideSystemUI() {
        LOGD(TAG, "hideSystemUI");
        mDecorView.setSystemUiVisibility(getSystemVisibilityFlags());
    }

    /**
     * Keeps the stable fullscreen layout flags but clears the hide flags, so the bars appear
     * without resizing the video; below API 16 nothing changes.
     */
    private void showSystemUI() {
        LOGD(TAG, "showSystemUI");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    /**
     * Removing first leaves at most one pending hide, so each call restarts the countdown.
     */
    private void delayHideSystemUI(long delayTime) {
        LOGD(TAG, "delayHideSystemUI");
        mVideoPlaybackHandler.removeMessages(WHAT_HIDE_SYSTEM_UI);
        mVideoPlaybackHandler.sendEmptyMessageDelayed(WHAT_HIDE_SYSTEM_UI, delayTime);
    }


    /**
     * The current session's token is passed to the receiver; before the start-session response
     * there is none yet, and the token goes empty. Local playback stops before the cast controller
     * takes over.
     */
    private void startCasting() {
        JSONObject customDataObj = CastUtils.buildCustomDataObj(this, AccountUtils.getInstance(this).getEspnCredentialSwid());
        JSONObject mediaInfoCustomDataObj = CastUtils.buildMediaInfoCustomDataObj(
                mListing,
                mPricingPlanId,
                mCurrentSessionId,
                getResources().getInteger(R.integer.device_type_code),
                mViewContentReference,
                mCurrentSession != null ? mCurrentSession.session.token : "",
                "GATEKEEPER");
        MediaInfo mediaInfo = CastUtils.buildMediaInfo(
                mListing,
                mStartSessionUrl,
                mediaInfoCustomDataObj);
        // Flags the cast library preference before launching the controller.
        Utils.saveBooleanToPreference(this, "ccl-start-cast-activity", true);
        // Hands the cast controller the current raw engine position and the degradation flag so
        // the receiver continues from the same point.
        CastUtils.startCastControllerActivity(this, mediaInfo, false,
                (int) getCurrentPlaybackPosition(), true, customDataObj,mDegradation );
        // Local playback stops before finishing, and mNotCasting is cleared before finish so the
        // onPause progress update reports casting.
        stopVideoPlayback(false);
        mNotCasting = false;
        finish();
    }

    private void initializeVideoPlayer() {
        LOGD(TAG, "initializeVideoPlayer");
        /* Pricing plan still unknown: check entitlement first */
        if (mPricingPlanId == -100) {
            // The answer comes back as a ProductContextResponse event, which sets the pricing plan
            // and calls this method again.
            mContentDirectFetcher.fetchEntitlement(mListing.getAiringId());
        } else {
            // The spinner is forced visible and any previous inline error is hidden for the new
            // attempt.
            if (mLoadingIndicator.getVisibility() == View.GONE) {
                mLoadingIndicator.setVisibility(View.VISIBLE);
            }
            mErrorContainer.setVisibility(View.GONE);

            // A new engine is built on every call; stopVideoPlayback destroys and nulls the
            // previous one.
            mVoPlayer = new VOCommonPlayerImpl();
            VO_OSMP_PLAYER_ENGINE engine = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
            String libPath = PlayerUtils.getUserNativeLibraryPath(this);
            VOOSMPInitParam initParam = new VOOSMPInitParam();
            initParam.setContext(this);
            initParam.setLibraryPath(libPath);

            mVoPlayer.init(engine, initParam);
            // Captions are configured right after init and before the view is attached or a source
            // opened.
            configCC();

            mVoPlayer.setView(mPlayerSurfaceView);
            updateScreenSize();

            mVoPlayer.setOnEventListener(mVoPlayerListener);

            // Device capabilities are read from the cap.xml copied in onCreate.
            String capFile = PlayerUtils.getUserPath(this) + File.separator + "cap.xml";
            mVoPlayer.setDeviceCapabilityByFile(capFile);

            mVoPlayer.setDRMAdapter("libvoDRMCommonAES128.so", true);
            mVoPlayer.setLicenseContent(PlayerUtils.getFileContents(this, "voVidDec.dat"));

            // The starting bitrate depends on whether Wi-Fi is connected; adaptive playback then
            // adjusts it.
            if (NetworkUtils.wifiConnected(this)) {
                mVoPlayer.setInitialBitrate(BIT_RATE_WIFI);
            } else {
                mVoPlayer.setInitialBitrate(BIT_RATE_CELLULAR);
            }
            mVoPlayer.enableVOAdaptivePlayback(true);

            // A fresh session executor is created per player because stopVideoPlayback shuts the
            // previous one down, and shut-down executors cannot be reused.
            mSessionService = Executors.newSingleThreadScheduledExecutor();

            // Starts the network chain; the stream is only opened once a StartSession event
            // arrives.
            initiateVideoPlayback();
        }
    }

    /**
     * Applies each stored caption preference; an empty string leaves the engine's default, and the
     * font also stays default when it matches the default entry. Colors go through
     * Color.parseColor and numeric settings through Integer.parseInt, while bold and italic are
     * always turned off.
     */
    private void configCC() {
        boolean enabled = mSharedPreferences.getBoolean(mCaptionKeyEnabled, false);
        mVoPlayer.enableSubtitle(enabled);

        String fontName = mSharedPreferences.getString(mCaptionKeyFont, "");
        LOGD(TAG, "Configure Captions: Font Name: " + fontName);
        if (!TextUtils.isEmpty(fontName) && !TextUtils.equals(fontName, getString(R.string.caption_font_entry_value_default))) {
            mVoPlayer.setSubtitleFontName(fontName);
        }

        String fontColor = mSharedPreferences.getString(mCaptionKeyFontColor, "");
        LOGD(TAG, "Configure Captions: Font Color: " + fontColor);
        if (!TextUtils.isEmpty(fontColor)) {
            mVoPlayer.setSubtitleFontColor(Color.parseColor(fontColor));
        }

        String fontSize = mSharedPreferences.getString(mCaptionKeyFontSize, "");
        LOGD(TAG, "Configure Captions: Font Size: " + fontSize);
        if (!TextUtils.isEmpty(fontSize)) {
            mVoPlayer.setSubtitleFontSizeScale(Integer.parseInt(fontSize));
        }

        String fontOpacity = mSharedPreferences.getString(mCaptionKeyFontOpacity, "");
        LOGD(TAG, "Configure Captions: Font Opacity: " + fontOpacity);
        if (!TextUtils.isEmpty(fontOpacity)) {
            mVoPlayer.setSubtitleFontOpacity(Integer.parseInt(fontOpacity));
        }

        String backgroundColor = mSharedPreferences.getString(mCaptionKeyBackgroundColor, "");
        LOGD(TAG, "Configure Captions: Background Color: " + backgroundColor);
        if (!TextUtils.isEmpty(backgroundColor)) {
            mVoPlayer.setSubtitleFontBackgroundColor(Color.parseColor(backgroundColor));
        }

        String backgroundOpacity = mSharedPreferences.getString(mCaptionKeyBackgroundOpacity, "");
        LOGD(TAG, "Configure Captions: Background Opacity: " + backgroundOpacity);
        if (!TextUtils.isEmpty(backgroundOpacity)) {
            mVoPlayer.setSubtitleFontBackgroundOpacity(Integer.parseInt(backgroundOpacity));
        }

        String windowColor = mSharedPreferences.getString(mCaptionKeyWindowColor, "");
        LOGD(TAG, "Configure Captions: Window Color: " + windowColor);
        if (!TextUtils.isEmpty(windowColor)) {
            mVoPlayer.setSubtitleWindowBackgroundColor(Color.parseColor(windowColor));
        }

        String windowOpacity = mSharedPreferences.getString(mCaptionKeyWindowOpacity, "");
        LOGD(TAG, "Configure Captions: Window Opacity: " + windowOpacity);
        if (!TextUtils.isEmpty(windowOpacity)) {
            mVoPlayer.setSubtitleWindowBackgroundOpacity(Integer.parseInt(windowOpacity));
        }

        String characterEdge = mSharedPreferences.getString(mCaptionKeyCharacterEdge, "");
        LOGD(TAG, "Configure Captions: Character Edge: " + characterEdge);
        if (!TextUtils.isEmpty(characterEdge)) {
            mVoPlayer.setSubtitleFontEdgeType(Integer.parseInt(characterEdge));
        }

        String characterEdgeColor = mSharedPreferences.getString(mCaptionKeyCharacterEdgeColor, "");
        LOGD(TAG, "Configure Captions: Character Edge Color: " + characterEdgeColor);
        if (!TextUtils.isEmpty(characterEdgeColor)) {
            mVoPlayer.setSubtitleFontEdgeColor(Color.parseColor(characterEdgeColor));
        }

        String characterEdgeOpacity = mSharedPreferences.getString(mCaptionKeyCharacterEdgeOpacity, "");
        LOGD(TAG, "Configure Captions: Character Edge Opacity: " + characterEdgeOpacity);
        if (!TextUtils.isEmpty(characterEdgeOpacity)) {
            mVoPlayer.setSubtitleFontEdgeOpacity(Integer.parseInt(characterEdgeOpacity));
        }

        mVoPlayer.setSubtitleFontBold(false);
        mVoPlayer.setSubtitleFontItalic(false);
    }

    private void startVideoPlayback() {
        LOGD(TAG, "startVideoPlayback");
        Window window = getWindow();
        // Hardware decoding is chosen only when software is not forced, the window is hardware
        // accelerated and the device runs API 17 or higher; otherwise the software values set
        // earlier stay.
        if (!mOnlySwDecoder && window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LOGD(TAG, "startVideoPlayback: Auto Selecting Video Decoder");
            mVideoDecoder = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();
            mAudioDecoder = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.getValue();
        }

        VOOSMPOpenParam openParam = new VOOSMPOpenParam();
        // The video and audio decoder types are combined into one bit mask for the open call.
        openParam.setDecoderType(mVideoDecoder | mAudioDecoder);

        mPlayerSurfaceView.setVisibility(View.VISIBLE);

        String playerVersion = String.format(Locale.getDefault(), getString(R.string.player_name), mVoPlayer.getVersion(VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK));
        // The analytics session is created before open so it observes the whole load.
        mConvivaTracker.createSession(mListing, playerVersion, mStartSession, mVoPlayer);

        // Opens asynchronously as HLS; completion comes back as an engine event that the
        // open-finished processor handles.
        mVoPlayer.open(mVideoUrl, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC, VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_FFSTREAMING_HLS, openParam);
    }

    /**
     * Safe to call repeatedly: each block checks for null or shutdown. Pass true after a completed
     * video to skip the stop beacon already covered by the show-complete beacon.
     */
    private void stopVideoPlayback(boolean videoComplete) {
        LOGD(TAG, "stopVideoPlayback");

        // Analytics need the player's position, so they run before the player is destroyed, and
        // only once render start has set the beacon time.
        if (mLastBeaconFiredTime != -1 && mVoPlayer != null) {
            if (!videoComplete) {
                mVideoPlayerTracker.trackEventStop(mListing, mCurrentBitRate, getCurrentVideoSegment(), getTimeSpent());
            }

            mComScoreTracker.trackPlayerState(StreamSenseEventType.END, mVoPlayer.getPosition());

            if (mStartSession != null && mStartSession.isAdInsertionEnabled()) {
                mFreeWheelTracker.stopAdTracking();
            }
        }

        // Stop, close and destroy run in that order and the field is nulled, which other methods
        // read as meaning no playback.
        if (mVoPlayer != null) {
            mConvivaTracker.stopSession();
            mVoPlayer.stop();
            mVoPlayer.close();
            mVoPlayer.destroy();
            mVoPlayer = null;
        }

        // shutdownNow drops any pending refresh, maintain or ping tasks so none fire after
        // teardown.
        if (mUpdateService != null) {
            if (!mUpdateService.isShutdown()) {
                mUpdateService.shutdownNow();
            }
        }

        if (mSessionService != null) {
            if (!mSessionService.isShutdown()) {
                mSessionService.shutdownNow();
            }
        }

        mVideoPlaybackHandler.removeMessages(WHAT_FIVE_MINUTE_MILESTONE);
    }

    /**
     * Only on-demand playback has a seek bar to refresh; a previous service is shut down so two
     * refresh loops never run together.
     */
    private void startUpUpdateService() {
        LOGD(TAG, "startUpUpdateService");
        if (mVoPlayer != null && !mVoPlayer.isLiveStreaming()) {
            if (mUpdateService != null) {
                if (!mUpdateService.isShutdown()) {
                    LOGD(TAG, "startUpUpdateService: Shutting Down Previous Update Service");
                    mUpdateService.shutdownNow();
                }
            }

            LOGD(TAG, "startUpUpdateService: Starting New Update Service");
            mUpdateService = Executors.newSingleThreadScheduledExecutor();
            // The first tick comes after 100 ms and then one every second; the runnable posts to
            // the handler because seek-bar updates must run on the main thread.
            mUpdateService.scheduleAtFixedRate(new UpdateRunnable(mVideoPlaybackHandler), 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Pausing happens only from the playing state; the play icon and visible system UI tell the
     * user it is paused.
     */
    private void pauseVideoPlayback() {
        LOGD(TAG, "pauseVideoPlayback");
        if (mVoPlayer != null && mVoPlayer.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            mVoPlayer.pause();
            mPlayPauseButton.setImageResource(R.drawable.ic_video_play);
            mVideoPlaybackHandler.removeMessages(WHAT_HIDE_SYSTEM_UI);
            showSystemUI();
        }
    }

    /**
     * Degraded mode starts with degradation info; otherwise the chain begins with the sign-on
     * token.
     */
    private void initiateVideoPlayback() {
        LOGD(TAG, "initiateVideoPlayback");
        if (mDegradation) {
            mInitializationFetcher.fetchDegradationInfo();
        } else {
            mInitializationFetcher.fetchSingleSignOnToken();
        }
    }

    /**
     * Reschedules from the given session's ttl, url and token; the MaintainSession response calls
     * this again, forming a loop that ends when the executor is shut down.
     */
    private void initiateMaintainSession(BaseSession session) {
        LOGD(TAG, "initiateMaintainSession");
        String maintainUrl = session.session.maintainUrl;
        // Example: a ttl of 100000 ms gives a delay of 10000 ms; a ttl under 90 seconds yields a
        // negative delay, which the executor treats as no delay.
        long delay = session.session.ttl - SESSION_PADDING;
        String token = session.session.token;

        if (!mSessionService.isShutdown()) {
            mSessionService.schedule(new MaintainSessionRunnable(mPlaybackSessionFetcher, maintainUrl, token), delay, TimeUnit.MILLISECONDS);
        }
    }

    private void initiatePingSession() {
        LOGD(TAG, "initiatePingSession");
        // No pings in degraded mode; the loop ends once mDegradation is set or the executor is
        // shut down.
        if (!mDegradation && !mSessionService.isShutdown()) {
            mSessionService.schedule(new PingSessionRunnable(mContentDirectFetcher, mListing.getAiringId(), mCurrentSessionId,
                    mPricingPlanId, mViewContentReference), PING_SESSION_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Called with false at render start just to record the time and arm the timer; the handler
     * calls it with true every five minutes, sending a beacon that reports the minutes spent since
     * the last one.
     */
    private void initiateMilestoneTracking(boolean trackMilestone) {
        LOGD(TAG, "initiateMilestoneTracking");
        if (trackMilestone) {
            mVideoPlayerTracker.trackFiveMinMilestone(mListing, mCurrentBitRate, getCurrentVideoSegment(), getTimeSpent());
        }
        mLastBeaconFiredTime = System.nanoTime();
        mVideoPlaybackHandler.sendEmptyMessageDelayed(WHAT_FIVE_MINUTE_MILESTONE, FIVE_MINUTE_MILESTONE_DELAY);
    }

    private void displayDialogError(int messageResId, int titleResId) {
        displayDialogError(getString(messageResId), getString(titleResId));
    }

    /**
     * Modal errors stop playback first; the dialog's response callback then finishes the activity.
     */
    private void displayDialogError(String message, String title) {
        stopVideoPlayback(false);
        ErrorMessageDialogFragment.newInstance(message, title).show(getSupportFragmentManager(), TAG_VIDEO_ERROR);
    }

    private void displayUnrecoverableError() {
        displayDialogError(R.string.player_error_message, R.string.player_error_title);
    }

    private void displayError() {
        displayError(R.string.player_error_default);
    }

    /**
     * Inline errors keep the activity open with a retry button; the on-demand position is saved
     * first so a retry resumes near the same point.
     */
    private void displayError(int errorResId) {
        mErrorTextView.setText(errorResId);
        if (mVoPlayer != null && !mVoPlayer.isLiveStreaming()) {
            mPreviousVideoPosition = getReplayPosition() > 0 ? getReplayPosition() : DEFAULT_VIDEO_POSITION;
        }
        stopVideoPlayback(false);
        mPlayerSurfaceView.setVisibility(View.GONE);
        showSystemUI();
        mLoadingIndicator.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
        mVideoControls.setVisibility(View.GONE);
    }

    /**
     * Returns a five-minute bucket label: live listings measure from the scheduled start time,
     * on-demand ones from the engine position, and "0-0" is returned when neither applies or date
     * parsing throws.
     */
    private String getCurrentVideoSegment() {
        try {
            if (mListing.isLive()) {
                Date startDate = DateTimeFormatUtils.getDate(mListing.getStartTime());
                long millis = new Date().getTime() - startDate.getTime();
                // Whole minutes are divided by five with integer division and then multiplied by
                // five, so 13 minutes gives 10 and the label "10-15".
                int start = Math.round(TimeUnit.MINUTES.convert(millis, TimeUnit.MILLISECONDS) / 5) * 5;
                return Long.toString(start) + "-" + Long.toString(start + 5);
            } else if (mVoPlayer != null) {
                int start = Math.round(TimeUnit.MINUTES.convert(mVoPlayer.getPosition(), TimeUnit.MILLISECONDS) / 5) * 5;
                return Long.toString(start) + "-" + Long.toString(start + 5);
            }
        } catch (Exception e) {
            LOGE(TAG, "getCurrentVideoSegment", e);
        }
        return "0-0";
    }

    /**
     * Elapsed time since the last beacon in minutes with up to four decimals, truncated to whole
     * seconds first; 90 seconds gives "1.5", 100 seconds gives "1.6667", and "0" is returned
     * before any beacon.
     */
    private String getTimeSpent() {
        String result;
        if (mLastBeaconFiredTime == -1) {
            result = String.valueOf(0);
        } else {
            double timeInSeconds = TimeUnit.SECONDS.convert(System.nanoTime() - mLastBeaconFiredTime, TimeUnit.NANOSECONDS);
            double timeInMinutes = timeInSeconds / 60;
            DecimalFormat decimalFormat = new DecimalFormat("#.####");
            result = decimalFormat.format(timeInMinutes);
        }
        return result;
    }

    /**
     * The engine position minus the seek offset; with a 30000 ms offset, an engine position of
     * 90000 ms reads as 60000 ms.
     */
    private long getReplayPosition() {
        return mVoPlayer != null ? mVoPlayer.getPosition() - mSeekInMilliseconds : 0;
    }

    private long getReplayDuration() {
        return mVoPlayer != null ? mVoPlayer.getDuration() - mSeekInMilliseconds : 0;
    }

    /**
     * Reverse of getReplayPosition: adds the offset back, so setPosition(0) seeks to the start of
     * the listing's content.
     */
    private void setPosition(long position) {
        if (mVoPlayer != null) {
            mVoPlayer.setPosition(mSeekInMilliseconds + position);
        }
    }

    /**
     * First step of the start chain: the sign-on token is used to create a content session.
     */
    public void onEventMainThread(SingleSignOn singleSignOn) {
        LOGD(TAG, "Received Single Sign On Token");
        mContentDirectFetcher.fetchCreateSession(singleSignOn.token);
    }

    /**
     * Keeps the session id for pings, casting and progress updates, then requests an authorization
     * token for this airing and pricing plan.
     */
    public void onEventMainThread(CreateSession createSession) {
        LOGD(TAG, "Received Create Session");
        mCurrentSessionId = createSession.SessionId;
        mPlaybackSessionFetcher.fetchAuthorizationToken(mListing.getAiringId(), mPricingPlanId, createSession.SessionId);
    }

    /**
     * Keeps the view content reference, then exchanges the token for a start session at the
     * listing's default URL.
     */
    public void onEventMainThread(AuthorizationToken authorizationToken) {
        LOGD(TAG, "Received Authorization Token");
        mViewContentReference = authorizationToken.viewContentReference;
        mPlaybackSessionFetcher.fetchStartSession(mStartSessionUrl, authorizationToken);
    }

    /**
     * The start session supplies the stream URL and becomes the current session for cookies and
     * maintenance, then the player opens the stream.
     */
    public void onEventMainThread(StartSession startSession) {
        LOGD(TAG, "Received Start Session");
        mStartSession = startSession;
        mCurrentSession = startSession;
        mVideoUrl = startSession.getPlaybackUrl();
        LOGD(TAG, "Video Playback URL: " + mVideoUrl);
        startVideoPlayback();
    }

    /**
     * Each maintain response replaces the current token and schedules the next maintain request.
     */
    public void onEventMainThread(MaintainSession maintainSession) {
        LOGD(TAG, "Received Maintain Session");
        mCurrentSession = maintainSession;
        initiateMaintainSession(maintainSession);
    }

    /**
     * A successful ping response schedules the next ping.
     */
    public void onEventMainThread(UpdateContentProgress updateContentProgress) {
        LOGD(TAG, "Received Update Content Progress");
        initiatePingSession();
    }

    /**
     * A degraded backend skips sign-on and session creation and requests the authorization token
     * with an empty session id; a non-degraded answer here closes the screen.
     */
    public void onEventMainThread(DegradationResponse degradationResponse) {
        LOGD(TAG, "Received DegradationResponse: " + degradationResponse.degraded());
        if (degradationResponse.degraded()) {
            mDegradation = true;
            mPlaybackSessionFetcher.fetchAuthorizationToken(mListing.getAiringId(), mPricingPlanId, "");
        } else {
            showSystemUI();
            stopVideoPlayback(false);
            finish();
        }
    }

    /**
     * When a failed ping is followed by a degraded answer, mDegradation stops further pings;
     * otherwise pinging resumes.
     */
    public void onEventMainThread(DegradationPingSessionResponse degradationPingSessionResponse) {
        LOGD(TAG, "Received DegradationPingSessionResponse: " + degradationPingSessionResponse.degraded());
        if (degradationPingSessionResponse.degraded()) {
            mDegradation = true;
        } else {
            initiatePingSession();
        }
    }

    /**
     * Only an exceeded concurrency limit is acted on, with an inline error; other reasons are only
     * logged.
     */
    public void onEventMainThread(ContentDirectError contentDirectError) {
        LOGE(TAG, "Received Content Direct Error: " + contentDirectError.getErrorReason());
        switch (contentDirectError.getErrorReason()) {
            case CONCURRENCY_LIMIT_EXCEEDED: {
                displayError(R.string.player_error_multiple_sessions);
                break;
            }
        }
    }

    /**
     * Maps each failure reason to recovery or display: create-session and ping failures turn to
     * the degradation checks, token failures show an inline retry, start-session failures show a
     * dialog with the server's message, and maintain failures and network errors are only logged
     * or ignored.
     */
    public void onEventMainThread(PassError passError) {
        LOGE(TAG, "Received Pass Error: " + passError.getErrorReason());
        switch (passError.getErrorReason()) {
            case CREATE_SESSION: {
                mInitializationFetcher.fetchDegradationInfo();
                break;
            }
            case SSO_TOKEN:
            case AUTH_TOKEN: {
                // Removing the sticky copy keeps the same error from being replayed when the
                // activity registers again on resume.
                EventBus.getDefault().removeStickyEvent(PassError.class);
                displayError();
                break;
            }
            case START_SESSION: {
                EventBus.getDefault().removeStickyEvent(PassError.class);
                try {
                    // The error data is expected to be a message string; if the cast fails, the
                    // generic inline error is shown instead.
                    String errorMessage = (String) passError.getErrorData();
                    displayDialogError(errorMessage, getString(R.string.player_error_title));
                } catch (Exception e) {
                    displayError();
                }
                break;
            }
            case START_SESSION_UNRECOVERABLE:
            case MAINTAIN_SESSION_UNRECOVERABLE: {
                displayUnrecoverableError();
                break;
            }
            case UPDATE_CONTENT_PROGRESS: {
                mInitializationFetcher.fetchDegradationInfoForPingSession();
                break;
            }
            case MAINTAIN_SESSION: {
                LOGE(TAG, "Maintain Session Failure");
                break;
            }
            case BLACKOUT: {
                displayDialogError(R.string.player_error_blackout_message, R.string.player_error_blackout_title);
                break;
            }
            case NETWORK: {
                break;
            }
            default: {
                displayError();
                break;
            }
        }
    }

    /**
     * Answers the entitlement check from initializeVideoPlayer: an entitled user gets the returned
     * pricing plan and a new initialization attempt in non-degraded mode, and anyone else leaves
     * the screen.
     */
    public void onEventMainThread(ProductContextResponse productContextResponse) {
        LOGD(TAG, "Received ProductContextResponse: " + productContextResponse.isEntitled());
        mDegradation = false;
        if (productContextResponse.isEntitled()) {
            mPricingPlanId = productContextResponse.getPricingPlanId();
            initializeVideoPlayer();
        } else {
            finish();
        }
    }

    /**
     * When audio is about to go to the speaker, live streams are stopped and the restart play
     * button is shown, while on-demand streams are paused.
     */
    private void handleAudioNoisy() {
        LOGD(TAG, "handleAudioNoisy");
        if (mVoPlayer != null) {
            if (mVoPlayer.isLiveStreaming()) {
                stopVideoPlayback(false);
                mStopButton.setVisibility(View.INVISIBLE);
                mPlayPauseButton.setImageResource(R.drawable.ic_video_play);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mVideoPlaybackHandler.removeMessages(WHAT_HIDE_SYSTEM_UI);
                showSystemUI();
            } else {
                pauseVideoPlayback();
            }
        }
    }

    /**
     * Before starting, on-demand streams seek to the saved position or, with no saved position and
     * a nonzero offset, to the start of the listing's content; live streams start where the engine
     * opened.
     */
    @Override
    public void onVideoOpened() {
        LOGD(TAG, "onVideoOpened");
        if (!mVoPlayer.isLiveStreaming()) {
            if (mPreviousVideoPosition != DEFAULT_VIDEO_POSITION) {
                setPosition(mPreviousVideoPosition);
            } else if (mSeekInMilliseconds != 0) {
                setPosition(0);
            }
        }
        mVoPlayer.start();
    }

    /**
     * The spinner tracks buffering, and the analytics state switches to buffer and back to play at
     * the current position.
     */
    @Override
    public void onBufferingStart() {
        LOGD(TAG, "onBufferingStart");
        mLoadingIndicator.setVisibility(View.VISIBLE);
        if (mVoPlayer != null) {
            mComScoreTracker.trackPlayerState(StreamSenseEventType.BUFFER, mVoPlayer.getPosition());
        }
    }

    @Override
    public void onBufferingStop() {
        LOGD(TAG, "onBufferingStop");
        mLoadingIndicator.setVisibility(View.GONE);
        if (mVoPlayer != null) {
            mComScoreTracker.trackPlayerState(StreamSenseEventType.PLAY, mVoPlayer.getPosition());
        }
    }

    /**
     * Engine errors go to the inline error with retry, after being reported to the analytics
     * session.
     */
    @Override
    public void onVideoError() {
        LOGE(TAG, "onVideoError");
        mConvivaTracker.reportError();
        displayError();
    }

    /**
     * The show-complete beacon is sent before teardown, and true suppresses the duplicate stop
     * beacon.
     */
    @Override
    public void onVideoComplete() {
        LOGD(TAG, "onVideoComplete");
        mVideoPlayerTracker.trackShowComplete(mListing, mCurrentBitRate, getCurrentVideoSegment(), getTimeSpent());
        stopVideoPlayback(true);
        showSystemUI();
        finish();
    }

    /**
     * Stores the real video size so updateScreenSize keeps its aspect ratio from now on.
     */
    @Override
    public void onVideoSizeChange(int videoWidth, int videoHeight) {
        LOGD(TAG, "onVideoSizeChange: " + videoWidth + " - " + videoHeight);
        mVideoScreenWidth = videoWidth;
        mVideoScreenHeight = videoHeight;
        updateScreenSize();
    }

    /**
     * First rendered frame: fires start analytics, shows controls, and only now starts the session
     * maintain loop, ping loop, seek-bar refresh and milestone timer, since they need a running
     * stream and mSessionService.
     */
    @Override
    public void onVideoRenderStart() {
        LOGD(TAG, "onVideoRenderStart");
        mVideoPlayerTracker.trackVideoStart(mListing, mCurrentBitRate, getCurrentVideoSegment());

        long videoPosition = mVoPlayer.getPosition();
        mComScoreTracker.trackVideoStart(videoPosition > 0 ? videoPosition : 0, mVoPlayer.getDuration(), mListing,
                mVoPlayer.isLiveStreaming() ? ComScoreTracker.ComScoreEventType.LIVE : ComScoreTracker.ComScoreEventType.REPLAY);

        // mStartSession is dereferenced here, so render start is expected only after a
        // StartSession event has been handled.
        if (mStartSession.isAdInsertionEnabled()) {
            mFreeWheelTracker.startAdTracking(this, mVideoUrl);
        }

        mVideoControls.setVisibility(View.VISIBLE);
        mPlayPauseButton.setImageResource(R.drawable.ic_video_pause);

        updateVideoControls();

        mVideoStarted = true;

        // The first maintain delay is computed from whichever session is current at render time.
        initiateMaintainSession(mCurrentSession);
        initiatePingSession();
        startUpUpdateService();
        initiateMilestoneTracking(false);

        delayHideSystemUI(VIDEO_CONTROL_HIDE_DELAY);
        mBackgroundImage.setVisibility(View.GONE);
    }

    /**
     * Every modal error ends the screen once the user responds.
     */
    @Override
    public void onErrorMessageDialogResponse() {
        LOGD(TAG, "onErrorMessageDialogResponse");
        stopVideoPlayback(false);
        finish();
    }

    /**
     * Before HTTP downloads the engine gets a Set-Cookie header built from the current session's
     * cookie name and token, with an expiry in epoch seconds.
     */
    @Override
    public void onVideoHttpStartDownload() {
        LOGD(TAG, "onVideoHttpStartDownload");
        BaseSession session = mCurrentSession;
        if (session != null) {
            // Adds the ttl to the current time and converts to seconds; a 600000 ms ttl sets the
            // expiry 600 seconds after now.
            String ttl = Long.toString((System.currentTimeMillis() + session.session.ttl) / 1000);
            String value = session.session.authorizationCookieName + "=" + session.session.token + "; Path=/; Domain=stream.example; Expires=" + ttl + ";/r/n";

            if (mVoPlayer != null) {
                mVoPlayer.setHTTPHeader(HEADER_SET_COOKIE, value);
            }
        }
    }

    /**
     * Stored for the bitrate field of later analytics beacons.
     */
    @Override
    public void onBitRateChanged(int bitRate) {
        LOGD(TAG, "onBitRateChanged: " + bitRate);
        mCurrentBitRate = bitRate;
    }

    /**
     * An ad id pulled from the tag bytes triggers ad-start analytics, and also ad tracking when
     * the start session enables ad insertion.
     */
    @Override
    public void onMetaDataReceived(byte[] tag) {
        LOGD(TAG, "onMetaDataReceived");
        String adId = AnalyticsUtils.extractAdId(tag);
        if (!TextUtils.isEmpty(adId)) {
            mVideoPlayerTracker.trackAdStart(adId);
            if (mVoPlayer != null && mStartSession != null && mStartSession.isAdInsertionEnabled()) {
                mFreeWheelTracker.trackAd(adId, mVoPlayer.getPosition());
            }
        }
    }

    /**
     * Rebuilds the player with software decoders after an unsupported codec; mOnlySwDecoder keeps
     * startVideoPlayback from choosing hardware again until the next resume rereads the
     * preference.
     */
    @Override
    public void onCodecNotSupported() {
        LOGD(TAG, "onCodecNotSupported");
        stopVideoPlayback(false);
        mOnlySwDecoder = true;
        mVideoDecoder = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
        mAudioDecoder = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
        initializeVideoPlayer();
    }

    /**
     * Ducking lowers the volume, transient loss pauses on-demand or stops live playback, permanent
     * loss closes the screen, and gain resumes a paused player at full volume.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK): {
                LOGD(TAG, "Audio Focus: Loss Transient Can Duck");
                if (mVoPlayer != null) {
                    mVoPlayer.setVolume(VOLUME_REDUCED);
                }
                break;
            }
            case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT): {
                LOGD(TAG, "Audio Focus: Loss Transient");
                if (mVoPlayer != null) {
                    if (mVoPlayer.isLiveStreaming()) {
                        stopVideoPlayback(false);
                        mVideoPlaybackHandler.removeMessages(WHAT_HIDE_SYSTEM_UI);
                        showSystemUI();
                    } else {
                        pauseVideoPlayback();
                    }
                }
                break;
            }
            case (AudioManager.AUDIOFOCUS_LOSS): {
                LOGD(TAG, "Audio Focus: Loss");
                stopVideoPlayback(false);
                finish();
                break;
            }
            case (AudioManager.AUDIOFOCUS_GAIN): {
                LOGD(TAG, "Audio Focus: Gain");
                if (mVoPlayer != null) {
                    if (mVoPlayer.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
                        mVoPlayer.start();
                    }
                    mVoPlayer.setVolume(VOLUME_FULL);
                }
                break;
            }
        }
    }

    /**
     * Holds the handler weakly so a scheduled task cannot keep the activity alive; it only posts a
     * message, leaving view work to the main thread.
     */
    private static class UpdateRunnable implements Runnable {
        private WeakReference<Handler> mHandlerRef;

        public UpdateRunnable(Handler handler) {
            mHandlerRef = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            LOGD(TAG, "UpdateRunnable: Run");
            Handler handler = mHandlerRef.get();
            if (handler != null) {
                handler.sendEmptyMessage(WHAT_UPDATE_VIDEO_POSITION);
            }
        }
    }

    /**
     * Captures url and token at scheduling time, so a run sends the token from the session that
     * scheduled it; exceptions are logged so the executor thread does not end with an uncaught
     * failure.
     */
    private static class MaintainSessionRunnable implements Runnable {
        private final PlaybackSessionFetcher mPlaybackSessionFetcher;
        private final String mMaintainSessionUrl;
        private final String mAuthorizationToken;

        public MaintainSessionRunnable(PlaybackSessionFetcher playbackSessionFetcher, String maintainSessionUrl, String authorizationToken) {
            mPlaybackSessionFetcher = playbackSessionFetcher;
            mMaintainSessionUrl = maintainSessionUrl;
            mAuthorizationToken = authorizationToken;
        }

        @Override
        public void run() {
            LOGD(TAG, "MaintainSessionRunnable: Run");
            try {
                mPlaybackSessionFetcher.fetchMaintainSession(mMaintainSessionUrl, mAuthorizationToken);
            } catch (Exception e) {
                LOGE(TAG, "MaintainSessionRunnable Exception", e);
            }
        }
    }

    /**
     * Captures the session identifiers when scheduled; the response arrives as an
     * UpdateContentProgress event, which schedules the next ping.
     */
    private static class PingSessionRunnable implements Runnable {
        private final ContentDirectFetcher mContentDirectFetcher;
        private final String mAiringId;
        private final String mSessionId;
        private final int mPricingPlanId;
        private final String mViewContentReference;

        public PingSessionRunnable(ContentDirectFetcher contentDirectFetcher, String airingId,
                                   String sessionId, int pricingPlanId, String viewContentReference) {
            mContentDirectFetcher = contentDirectFetcher;
            mAiringId = airingId;
            mSessionId = sessionId;
            mPricingPlanId = pricingPlanId;
            mViewContentReference = viewContentReference;
        }

        @Override
        public void run() {
            LOGD(TAG, "PingSessionRunnable: Run");
            try {
                // Passes false in the position where onPause passes mNotCasting.
                mContentDirectFetcher.fetchUpdateContentProgress(mAiringId, mPricingPlanId, mViewContentReference, mSessionId, false);
            } catch (Exception e) {
                LOGE(TAG, "PingSessionRunnable Exception", e);
            }
        }
    }

    /**
     * Weakly references the activity so the registered receiver does not keep it alive, then
     * forwards to handleAudioNoisy.
     */
    private static class NoisyAudioReceiver extends BroadcastReceiver {
        private WeakReference<PlayerActivity> mPlayerActivityRef;

        public NoisyAudioReceiver(PlayerActivity playerActivity) {
            mPlayerActivityRef = new WeakReference<>(playerActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LOGD(TAG, "Received Noisy Broadcast");
            PlayerActivity playerActivity = mPlayerActivityRef.get();
            if (playerActivity != null) {
                playerActivity.handleAudioNoisy();
            }
        }
    }

    /**
     * Created with the activity on the main thread, so its messages run there; a weak reference
     * lets the activity be collected while messages are still queued.
     */
    private static class VideoPlaybackHandler extends Handler {
        private WeakReference<PlayerActivity> mPlayerActivityRef;

        public VideoPlaybackHandler(PlayerActivity playerActivity) {
            mPlayerActivityRef = new WeakReference<>(playerActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerActivity playerActivity = mPlayerActivityRef.get();
            if (playerActivity != null) {
                switch (msg.what) {
                    case WHAT_HIDE_SYSTEM_UI: {
                        LOGD(TAG, "Message Received: Hide System UI");
                        playerActivity.hideSystemUI();
                        break;
                    }
                    case WHAT_UPDATE_VIDEO_POSITION: {
                        LOGD(TAG, "Message Received: Update Video Position");
                        playerActivity.updateSeekBarPosition();
                        break;
                    }
                    case WHAT_FIVE_MINUTE_MILESTONE: {
                        LOGD(TAG, "Message Received: Five Minute Milestone");
                        playerActivity.initiateMilestoneTracking(true);
                        break;
                    }
                    default: {
                        LOGW(TAG, "Message Received: Unknown Message: " + msg.what);
                    }
                }
            }
        }
    }

    /**
     * Inner class so it can reach the player; it completes the start gate and detaches the view
     * when the surface goes away.
     */
    private class PlayerSurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
            LOGD(TAG, "Surface Changed: " + width + " - " + height);
            if (mVoPlayer != null) {
                mVoPlayer.setSurfaceChangeFinished();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            LOGD(TAG, "Surface Created");
            // A player kept from onResume is resumed on the new surface; otherwise this call
            // competes with onResume for the gate.
            if (mVoPlayer != null && mResumeVideo) {
                mVoPlayer.resume(mPlayerSurfaceView);
                mResumeVideo = false;
            } else if (mStartVideoPlayback.getAndSet(true)) {
                LOGD(TAG, "Surface Created: Starting Video Playback");
                initializeVideoPlayer();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            LOGD(TAG, "Surface Destroyed");
            // Resetting the gate means a new surface is needed before another start.
            mStartVideoPlayback.set(false);
            if (mVoPlayer != null) {
                mVoPlayer.setView(null);
            }
        }
    }

    /**
     * Seek-bar progress is in shifted milliseconds; position text follows the thumb only while the
     * controls are visible.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LOGD(TAG, "onProgressChanged");
            if (controlsAreVisible()) {
                mPositionTextView.setText(getFormattedTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LOGD(TAG, "onStartTrackingTouch");
            if (controlsAreVisible()) {
                mVideoPlayerTracker.trackVideoScrub();
                mVideoPlaybackHandler.removeMessages(WHAT_HIDE_SYSTEM_UI);
                // The refresh loop stops during a drag so timer updates do not move the thumb
                // under the finger; onStopTrackingTouch starts a new one.
                mUpdateService.shutdownNow();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LOGD(TAG, "onStopTrackingTouch");
            if (mVoPlayer != null && controlsAreVisible()) {
                // Seeks to the dragged position plus the offset, then restarts the refresh loop
                // and the hide countdown.
                setPosition(seekBar.getProgress());
                startUpUpdateService();
                delayHideSystemUI(VIDEO_CONTROL_HIDE_DELAY);
            }
        }
    }

    /**
     * Routes engine events to the processor table; the same processor instances are shared by
     * every activity through the static map.
     */
    private class PlayerListener implements VOCommonPlayerListener {
        @Override
        public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID eventId, int param1, int param2, Object obj) {
            TelviNexEventProcessor eventProcessor = mPlayerEventListeners.get(eventId);
            if (eventProcessor != null) {
                LOGD(TAG, "onVOEvent: Processing Event: " + eventProcessor.getClass().getSimpleName());
                eventProcessor.processTelviNexEvent(PlayerActivity.this, param1, param2, obj);
            } else {
                LOGD(TAG, "onVOEvent: Not Processing Event: " + eventId);
            }
            // Always reports success to the engine, whether or not a processor handled the event.
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        /**
         * Synchronous events are not processed.
         */
        @Override
        public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID eventId, int param1, int param2, Object obj) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    }

}
