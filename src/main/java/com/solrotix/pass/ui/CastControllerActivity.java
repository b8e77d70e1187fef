/*
 * Shows a control screen for a listing that is playing on a remote Cast receiver, built on the
 * Cast companion library's VideoCastControllerActivity. onCreate injects dependencies and takes
 * MediaInfo from the intent or from the receiver. It then fills the header image, titles and
 * category line from a Listing parsed out of that media's custom data. A CastControllerConsumer,
 * registered only between onResume and onPause, redraws those views on remote updates, mirrors the
 * receiver's caption state onto the CC button, and hands playback to PlayerActivity on disconnect.
 * mMediaInfo, mListing and the caption button are shared between these callbacks and the view
 * code.
 */
package com.solrotix.pass.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.adobe.mobile.Config;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.comscore.analytics.comScore;
import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.login.OnboardingListener;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.ui.fragments.CaptionsFragment;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.CastUtils;
import com.solrotix.pass.utils.ConversionUtils;
import com.solrotix.pass.utils.DateTimeFormatUtils;
import com.solrotix.pass.utils.LogUtils;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.google.gson.Gson;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity;
import com.google.sample.castcompanionlibrary.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class CastControllerActivity extends VideoCastControllerActivity {
    /**
     * Sent as the pricing plan id when playback falls back to PlayerActivity after a disconnect.
     */
    public static final int DEFAULT_PRICING_PLAN_ID = -100;
    private static final String TAG = LogUtils.makeLogTag(CastControllerActivity.class);

    @Inject
    ImageLoader mImageLoader;
    @Inject
    VideoCastManager mVideoCastManager;
    @Inject
    OnboardingListener mOnboardingListener;

    @Bind(R.id.toolbar)
    protected Toolbar mToolBar;
    @Bind(R.id.media_route_button)
    protected MediaRouteButton mMediaRouteButton;
    @Bind(R.id.activity_game_header_image)
    protected NetworkImageView mHeaderImageView;
    @Bind(R.id.activity_game_title)
    protected TextView mTitleTextView;
    @Bind(R.id.activity_game_category_title)
    protected TextView mCategoryTitleTextView;
    @Bind(R.id.activity_game_description)
    protected TextView mDescriptionTextView;

    private TextView mToolBarTitleTextView;
    /**
     * Parsed from the media's "extra_listing" custom data in populateViews and null until a parse
     * succeeds; onDisconnected only falls back to local playback when it is set.
     */
    private Listings.Listing mListing;
    private CastControllerConsumer mCastControllerConsumer;
    private SharedPreferences mSharedPreferences;
    /**
     * Key under which the caption switch's on/off state is stored, in the preference file named by
     * CaptionsFragment.CAPTIONS_PREFERENCE_NAME.
     */
    private String mCaptionKeyEnabled;
    private RelativeLayout mCaptionsToggleButton;
    /**
     * Set from the intent's "media" bundle or fetched from the receiver; when neither is available
     * it stays null and populateViews leaves the views untouched.
     */
    private MediaInfo mMediaInfo;
    /**
     * Copied from the "extra_degradation" intent extra and forwarded unchanged to PlayerActivity
     * on disconnect.
     */
    private boolean mDegradation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs first because the app-config fallback just below uses
        // mOnboardingListener, and later steps use mVideoCastManager.
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp)getApplication()).videoAppComponent())
                .build()
                .inject(this);
        if (!AppConfigUtils.isAppConfigSet()) {
            AppConfigUtils.loadAppConfigFromPrefs(this, mOnboardingListener);
        }

        mCastControllerConsumer = new CastControllerConsumer();
        // Orientation is requested before super.onCreate: devices where R.bool.tablet is true
        // follow the sensor, all others stay in portrait.
        if (getResources().getBoolean(R.bool.tablet))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // Fields are bound after super.onCreate and before loadAndSetupViews and initToolbar, both
        // of which read the bound views.
        ButterKnife.bind(this);

        mSharedPreferences = getSharedPreferences(CaptionsFragment.CAPTIONS_PREFERENCE_NAME, Context.MODE_PRIVATE);
        mCaptionKeyEnabled = getString(R.string.captions_global_switch_key);

        // An explicit "media" bundle wins; without one the current remote media is fetched, which
        // leaves mMediaInfo null if that fetch throws.
        if (getIntent().hasExtra("media")) {
            Bundle mediaWrapper = getIntent().getBundleExtra("media");
            mMediaInfo = Utils.toMediaInfo(mediaWrapper);
        } else {
            getRemoteMediaInfo();
        }

        // Amounts to copying the extra, with false when it is absent.
        if (getIntent().getBooleanExtra("extra_degradation", false)) {
            mDegradation = true;
        } else {
            mDegradation = false;
        }

        loadAndSetupViews();
        initToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The consumer is added here and removed in onPause, so remote callbacks only reach this
        // screen's views while it is in the foreground.
        mVideoCastManager.reconnectSessionIfPossible();
        mVideoCastManager.addVideoCastConsumer(mCastControllerConsumer);

        // this is where we are taking the app to front
        comScore.onEnterForeground();
        Config.collectLifecycleData(this);
    }

    @Override
    protected void onPause() {
        mVideoCastManager.removeVideoCastConsumer(mCastControllerConsumer);

        // here we are taking the app to background
        comScore.onExitForeground();
        // Undoes onResume: the consumer is removed and lifecycle collection paused before
        // super.onPause runs.
        Config.pauseCollectingLifecycleData();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still lets the menu be shown, with nothing in it.
        return true;
    }

    private void loadAndSetupViews() {
        // Sizes the header before any image URL is set on it.
        setHeaderImageDimensions();
        mToolBarTitleTextView = (TextView) findViewById(R.id.toolbar_title);

        mCaptionsToggleButton = (RelativeLayout) findViewById(R.id.ccButton);
        // The initial caption state comes from the saved preference, false if it was never saved;
        // a reply from the receiver, handled in onDataMessageReceived, may then overwrite it.
        mCaptionsToggleButton.setActivated(mSharedPreferences.getBoolean(mCaptionKeyEnabled, false));
        queryRemoteCaptionState(); // make sure we are in sync with the receiver
        // A tap flips the button, saves the new state with an asynchronous apply and sends the
        // matching captions message, so the preference and the receiver get the same value.
        mCaptionsToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setActivated(!v.isActivated());
                mSharedPreferences.edit().putBoolean(mCaptionKeyEnabled, v.isActivated()).apply();
                sendClosedCaptionMsg();
            }
        });

        populateViews();
    }

    private void populateViews() {
        if (mMediaInfo != null) {
            try {
                // The listing is parsed with Gson from the "extra_listing" string in the media's
                // custom data. A JSONException, for example when that key is absent, is logged and
                // the method returns before any view is touched.
                mListing = new Gson().fromJson(mMediaInfo.getCustomData().getString("extra_listing"), Listings.Listing.class);
            } catch (JSONException e) {
                LogUtils.LOGE(TAG, "JSONException with getting extra_listing from receiver: " + e);
                return;
            }

            mHeaderImageView.setDefaultImageResId(R.drawable.placeholder_img);

            if (!mMediaInfo.getMetadata().getImages().isEmpty()) {
                // Use the second image when there is more than one, otherwise the first
                int imageIndex = (mMediaInfo.getMetadata().getImages().size() > 1) ? 1 : 0;

                // With three images imageIndex is 1, and with exactly one it is 0; when the list
                // is empty this is skipped and the placeholder set above remains.
                mHeaderImageView.setImageUrl(mMediaInfo.getMetadata().getImages().get(imageIndex).getUrl().toString(), mImageLoader);
            }

            // The toolbar title comes from the listing, while the title view below comes from the
            // media metadata's KEY_TITLE.
            mToolBarTitleTextView.setText(mListing.getDisplayName().trim());

            // Gone for blank lines
            if (!TextUtils.isEmpty(mMediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE))) {
                mTitleTextView.setText(mMediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE).trim());
                mTitleTextView.setVisibility(View.VISIBLE);
            } else {
                mTitleTextView.setVisibility(View.GONE);
            }

            String description = mListing.getDescription();
            StringBuilder stringBuilder = new StringBuilder();

            // A non-empty description is shown with one trailing space appended; a null or empty
            // description hides the view.
            if (description != null && !description.isEmpty()) {
                stringBuilder.append(description).append(" ");
            }
            if (!stringBuilder.toString().isEmpty()) {
                mDescriptionTextView.setText(stringBuilder.toString());
                mDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mDescriptionTextView.setVisibility(View.GONE);
            }

            // Live listings show only the start time, and others show the date with year and then
            // the time, as in "Sub - date, time". With a blank sub-category the "Sub - " prefix is
            // dropped.
            if(mListing.isLive()){
                if (!mListing.getSubCategoryName().trim().isEmpty()) {
                    mCategoryTitleTextView.setText(mListing.getSubCategoryName() + " - " + DateTimeFormatUtils.getShortTime(mListing.getStartTime()));
                } else {
                    mCategoryTitleTextView.setText(DateTimeFormatUtils.getShortTime(mListing.getStartTime()));
                }
            } else {
                if (!mListing.getSubCategoryName().trim().isEmpty()) {
                    mCategoryTitleTextView.setText(mListing.getSubCategoryName() + " - " + DateTimeFormatUtils.getShortDateWithYear(mListing.getStartTime()) + ", " + DateTimeFormatUtils.getShortTime(mListing.getStartTime()));
                } else {
                    mCategoryTitleTextView.setText(DateTimeFormatUtils.getShortDateWithYear(mListing.getStartTime()) + ", " + DateTimeFormatUtils.getShortTime(mListing.getStartTime()));
                }
            }
        }
    }

    /**
     * Most callbacks only log. The ones that act are onDisconnected, the two remote-update
     * callbacks, onFailed and onDataMessageReceived, and as an inner class it reads and writes the
     * activity's fields directly.
     */
    private class CastControllerConsumer extends VideoCastConsumerImpl {
        public CastControllerConsumer() {
            super();
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata,
                                           String sessionId, boolean wasLaunched) {
            LogUtils.LOGD(TAG, "onApplicationConnected");
        }

        @Override
        public boolean onApplicationConnectionFailed(int errorCode) {
            LogUtils.LOGD(TAG, "onApplicationConnectionFailed: " + errorCode);
            // Logs, then defers to the library's default handling and returns its result;
            // onConnectionFailed does the same.
            return super.onApplicationConnectionFailed(errorCode);
        }

        @Override
        public void onApplicationStatusChanged(String appStatus) {
            LogUtils.LOGD(TAG, "onApplicationStatusChanged: " + appStatus);
        }

        @Override
        public void onApplicationStopFailed(int errorCode) {
            LogUtils.LOGD(TAG, "onApplicationStopFailed: " + errorCode);
        }

        @Override
        public void onConnected() {
            LogUtils.LOGD(TAG, "onConnected");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            LogUtils.LOGD(TAG, "onConnectionSuspended: " + cause);
        }

        @Override
        public void onConnectivityRecovered() {
            LogUtils.LOGD(TAG, "onConnectivityRecovered");
        }

        @Override
        public boolean onConnectionFailed(ConnectionResult result) {
            LogUtils.LOGD(TAG, "onConnectionFailed: " + result);
            return super.onConnectionFailed(result);
        }

        @Override
        public void onDisconnected() {
            LogUtils.LOGD(TAG, "onDisconnected");
            // Stays -1 when reading the position throws; that read comes before the message is
            // built, so in that case no disconnect message is sent either.
            int  playpositioninMilliseconds = -1;

            try {
                playpositioninMilliseconds = (int)mVideoCastManager.getCurrentMediaPosition();
                JSONObject disconnectMsg = new JSONObject();
                disconnectMsg.put("type", "disconnect");

                // Tells the receiver with a {"type":"disconnect"} data message; a transient
                // network error here also triggers a reconnect attempt.
                mVideoCastManager.sendDataMessage(disconnectMsg.toString());
            } catch (TransientNetworkDisconnectionException e) {
                LogUtils.LOGE(TAG, "onDisconnected: TransientNetworkDisconnectionException", e);
                mVideoCastManager.reconnectSessionIfPossible();
            } catch (NoConnectionException e) {
                LogUtils.LOGE(TAG, "onDisconnected: NoConnectionException", e);
            } catch (org.json.JSONException e) {
                LogUtils.LOGE(TAG, "onDisconnected: JSONException", e);
            }

            // Continue playback locally
            if (mListing != null && AccountUtils.getInstance(CastControllerActivity.this).isLoggedIn()) {
                Intent fallbackIntent = new Intent(CastControllerActivity.this, PlayerActivity.class);
                fallbackIntent.putExtra(PlayerActivity.EXTRA_PRICING_PLAN_ID, CastControllerActivity.DEFAULT_PRICING_PLAN_ID);
                fallbackIntent.putExtra(PlayerActivity.EXTRA_LISTING, new Gson().toJson(mListing));
                fallbackIntent.putExtra(PlayerActivity.EXTRA_DEGRADATION, mDegradation);

                if (!mListing.isLive()){
                    // Live listings get no start position. For others it is the remote position
                    // minus the listing's seek offset in milliseconds: 125000 ms played with a 20
                    // s seek gives 125000 - 20000 = 105000.
                    fallbackIntent.putExtra(PlayerActivity.EXTRA_CHROMECAST_POSITION, playpositioninMilliseconds - (int)TimeUnit.MILLISECONDS.convert(mListing.getSeekInSeconds(), TimeUnit.SECONDS));
                }

                startActivity(fallbackIntent);
            }
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            LogUtils.LOGD(TAG, "onRemoteMediaPlayerMetadataUpdated");
            // Status and metadata updates both refetch MediaInfo and redraw; if the fetch throws,
            // the previous MediaInfo is drawn again.
            getRemoteMediaInfo();
            populateViews();
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            LogUtils.LOGD(TAG, "onRemoteMediaPlayerStatusUpdated");
            getRemoteMediaInfo();
            populateViews();
        }

        @Override
        public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
            LogUtils.LOGD(TAG, "onCastDeviceDetected: " + info);
        }

        @Override
        public void onVolumeChanged(double value, boolean isMute) {
            LogUtils.LOGD(TAG, "onVolumeChanged: " + value + " - " + isMute);
        }

        @Override
        public void onFailed(int resourceId, int statusCode) {
            LogUtils.LOGD(TAG, "onFailed: Resource ID: " + resourceId + " - Status Code: " + statusCode);
            // CastStatusCodes.REPLACED is only logged; every other status code reads the custom
            // data of the receiver's current media status.
            if (CastStatusCodes.REPLACED == statusCode) {
                // Replaced by another call; only logged
                LogUtils.LOGD(TAG, "onFailed: Replaced By Another Call");
            } else {
                try {
                    JSONObject customData = mVideoCastManager.getRemoteMediaPlayer().getMediaStatus().getCustomData();
                    LogUtils.LOGD(TAG, "onFailed: Custom Data: " + customData);
                    // A "STREAMLIMIT_KICKOUT" type, compared without case, sends the disconnect
                    // message, removes the remote control client and finishes the activity. The
                    // "message" check below still runs afterward.
                    if (customData != null && customData.has("type") && customData.getString("type").equalsIgnoreCase("STREAMLIMIT_KICKOUT")) {
                        LogUtils.LOGD(TAG, "Streamlimit kickout");
                        try {
                            JSONObject disconnectMsg = new JSONObject();
                            disconnectMsg.put("type", "disconnect");

                            mVideoCastManager.sendDataMessage(disconnectMsg.toString());
                        } catch (TransientNetworkDisconnectionException e) {
                            LogUtils.LOGE(TAG, "onDisconnected: TransientNetworkDisconnectionException", e);
                        } catch (NoConnectionException e) {
                            LogUtils.LOGE(TAG, "onDisconnected: NoConnectionException", e);
                        } catch (org.json.JSONException e) {
                            LogUtils.LOGE(TAG, "onDisconnected: JSONException", e);
                        }
                        mVideoCastManager.removeRemoteControlClient();
                        CastControllerActivity.this.finish();
                    }

                    // A "message" entry is only logged; custom data without one, or no custom data
                    // at all, logs a fallback line instead.
                    if (null != customData && customData.has("message")) {
                        String message = customData.getString("message");
                        LogUtils.LOGD(TAG, "onFailed: Message: " + message);
                    } else {
                        LogUtils.LOGD(TAG, "onFailed: No Custom Data Type");
                    }
                } catch (JSONException e) {
                    LogUtils.LOGE(TAG, "onFailed: JSONException", e);
                }
            }
        }

        @Override
        public void onRemovedNamespace() {
            LogUtils.LOGD(TAG, "onRemovedNamespace");
        }

        @Override
        public void onDataMessageSendFailed(int errorCode) {
            LogUtils.LOGD(TAG, "onDataMessageSendFailed: " + errorCode);
        }

        @Override
        public void onDataMessageReceived(String message) {
            LogUtils.LOGD(TAG, "onDataMessageReceived: " + message);
            try {
                JSONObject jsonObject = new JSONObject(message);
                // Reads a payload shaped like {"captions":{"enabled":true}}. The button shows that
                // state, but the saved preference is not updated, and a payload without that shape
                // is logged as a JSONException.
                boolean state = (boolean) jsonObject.getJSONObject("captions").get("enabled");
                mCaptionsToggleButton.setActivated(state);
            } catch (JSONException e) {
                LogUtils.LOGE(TAG, "JSONException with getting captions state from receiver: " + e);
            }
        }
    }

    /**
     * On either connection exception mMediaInfo keeps its previous value, which may be null.
     */
    private void getRemoteMediaInfo() {
        try {
            mMediaInfo = mVideoCastManager.getRemoteMediaInformation();
        } catch (TransientNetworkDisconnectionException e) {
            LogUtils.LOGE(TAG, "Could not get MediaInfo: Transient Disconnect Exception", e);
        } catch (NoConnectionException e) {
            LogUtils.LOGE(TAG, "Could not get MediaInfo: No Connection Exception.", e);
        }
    }

    private void queryRemoteCaptionState() {
        try {
            // Queries only when remote media is loaded, by sending an empty JSON object; any reply
            // is handled by onDataMessageReceived.
            if (mVideoCastManager.isRemoteMediaLoaded()) {
                JSONObject queryRemoteCCStateMsg = new JSONObject();
                mVideoCastManager.sendDataMessage(queryRemoteCCStateMsg.toString());
            }
        } catch (TransientNetworkDisconnectionException e) {
            LogUtils.LOGE(TAG, "TransientNetworkDisconnectionException", e);
            mVideoCastManager.reconnectSessionIfPossible();
        } catch (NoConnectionException e) {
            LogUtils.LOGE(TAG, "NoConnectionException", e);
        } catch (IllegalStateException e) {
            LogUtils.LOGE(TAG, "IllegalStateException", e);
        }
    }

    private void sendClosedCaptionMsg() {
        try {
            JSONObject msg = new JSONObject();
            // The captions payload is built by CastUtils from the button's current state, so the
            // click handler has to flip the button before calling this.
            msg.put("captions", CastUtils.buildClosedCaptions(this, mCaptionsToggleButton.isActivated()));
            mVideoCastManager.sendDataMessage(msg.toString());
        } catch (TransientNetworkDisconnectionException e) {
            LogUtils.LOGE(TAG, "TransientNetworkDisconnectionException", e);
            mVideoCastManager.reconnectSessionIfPossible();
        } catch (NoConnectionException e) {
            LogUtils.LOGE(TAG, "NoConnectionException", e);
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "JSONException", e);
        }
    }

    private void initToolbar() {
        // Skipped entirely when no toolbar is bound, which also leaves the media route button
        // unregistered with the cast manager.
        if (mToolBar != null) {
            mVideoCastManager.addMediaRouterButton(mMediaRouteButton);
            setSupportActionBar(mToolBar);

            // Update the back arrow
            mToolBar.setNavigationIcon(R.drawable.ic_back_arrow);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow only finishes this activity; no disconnect message is sent
                    // from here.
                    CastControllerActivity.this.finish();
                }
            });
        }
    }

    private void setHeaderImageDimensions() {
        // The header height is derived from the UI width through the 16:9 helper; the width itself
        // is set only outside landscape, where it equals the full display width.
        int width = getUIWidth();

        // 16 by 9 aspect ratio
        mHeaderImageView.getLayoutParams().height = ConversionUtils.getHeightFromWidthAspectRatio16By9(getUIWidth(), 0);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mHeaderImageView.getLayoutParams().width = width;
        }
    }

    /**
     * Full display width in pixels, cut to 60% in landscape: 1920 px becomes round(1152.0) = 1152.
     */
    private int getUIWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) Math.round(width * 0.6);
        }
        return width;
    }

    /**
     * Lists a single UiModule instance as the module set.
     */
    private List<Object> getModules() {
        return Arrays.<Object>asList(
                new UiModule()
        );
    }
}
