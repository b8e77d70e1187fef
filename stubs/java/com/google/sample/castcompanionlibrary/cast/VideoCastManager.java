// Stand-in for the Cast Companion Library, which no registry serves: only the members this app calls.
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.player.IMediaAuthService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * The cast session of the app: connection to a cast device, the receiver application's data
 * channel and its media player, and the consumers told about each change.
 *
 * No cast device is found on this machine: a device exists only once a test connects one with
 * connectDevice, and what the app sends to it (data messages, loaded media and custom data) is
 * kept for the test to read. The test plays the receiver with receiveDataMessage, reportFailure
 * and disconnectDevice.
 */
public class VideoCastManager {

    private static final String TAG = "CCL-VideoCastManager";

    private static VideoCastManager sInstance;

    private final String mApplicationId;
    private final String mDataNamespace;
    private int mFeatures;
    private int mUiCounter;

    private final Set<VideoCastConsumerImpl> mConsumers = new CopyOnWriteArraySet<>();
    private final Set<MediaRouteButton> mRouteButtons =
            Collections.newSetFromMap(new WeakHashMap<MediaRouteButton, Boolean>());
    private final RemoteMediaPlayer mRemoteMediaPlayer = new RemoteMediaPlayer();
    private IMediaAuthService mMediaAuthService;

    private String mDeviceName;
    private boolean mConnected;
    private boolean mConnecting;

    private final List<String> mDataMessages = new ArrayList<>();
    private MediaInfo mLoadedMedia;
    private JSONObject mLoadedCustomData;
    private int mLoadedPosition;
    private boolean mPlaying;
    private long mLoadedAt;

    private VideoCastManager(String applicationId, String dataNamespace) {
        mApplicationId = applicationId;
        mDataNamespace = dataNamespace;
    }

    /**
     * Makes the manager for the receiver application applicationId, whose data channel is
     * dataNamespace, and returns it; getInstance returns it from then on. The app calls this once
     * per application. targetActivity is the controller screen the notification and lock screen
     * open; the stand-in shows neither.
     */
    public static VideoCastManager initialize(Context context, String applicationId,
                                              Class<?> targetActivity, String dataNamespace) {
        // Unlike the library, which keeps the first instance on later calls, this stub replaces it
        // every time, losing its consumers and state.
        sInstance = new VideoCastManager(applicationId, dataNamespace);
        return sInstance;
    }

    public static VideoCastManager getInstance() {
        return sInstance;
    }

    /** Feature bit mask (debugging, lock screen, notification, wifi reconnect, captions). */
    public void enableFeatures(int capabilities) {
        // This stub only stores the mask, where the library turns on the features the bits name.
        mFeatures = capabilities;
    }

    /** The button shows itself activated while a cast device is connected. */
    public void addMediaRouterButton(MediaRouteButton button) {
        // Unlike the library, which sets the button's route selector here, this stub only tracks
        // the button, weakly, so its activated state can follow the connection.
        mRouteButtons.add(button);
        button.setActivated(mConnected);
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        mConsumers.add(consumer);
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        mConsumers.remove(consumer);
    }

    /** Counts the visible screens of the app. */
    public void incrementUiCounter() {
        // This stub only counts, where the library also reacts when the count moves to or from
        // zero.
        mUiCounter++;
    }

    public void decrementUiCounter() {
        mUiCounter--;
    }

    /**
     * Reconnects a session lost to a network drop. The stand-in's sessions are never dropped that
     * way (only disconnectDevice ends one), so there is nothing to reconnect.
     */
    public void reconnectSessionIfPossible() {
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public void setMediaAuthService(IMediaAuthService authService) {
        mMediaAuthService = authService;
    }

    public IMediaAuthService getMediaAuthService() {
        return mMediaAuthService;
    }

    /** Sends message to the receiver application on the data namespace. */
    public void sendDataMessage(String message)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        Log.d(TAG, "Data message on " + mDataNamespace + " to " + mDeviceName + ": " + message);
        // This stub keeps the message for tests instead of sending it, and raises nothing for an
        // empty data namespace, where the library throws IllegalStateException.
        mDataMessages.add(message);
    }

    /**
     * Removes the lock-screen media controls. The stand-in puts none on the lock screen, so there
     * is nothing to remove.
     */
    public void removeRemoteControlClient() {
    }

    /**
     * Loads media on the receiver at position (ms), with customData for the receiver; with
     * autoPlay it plays from there.
     */
    public void loadMedia(MediaInfo media, boolean autoPlay, int position, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mLoadedMedia = media;
        mLoadedCustomData = customData;
        mLoadedPosition = position;
        mPlaying = autoPlay;
        mLoadedAt = SystemClock.elapsedRealtime();
        // In the library these callbacks come later, from the receiver; here consumers get the
        // metadata update, then the status update, before loadMedia returns, with a status
        // carrying no custom data.
        mRemoteMediaPlayer.setMediaStatus(new MediaStatus(null));
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onRemoteMediaPlayerMetadataUpdated();
        }
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onRemoteMediaPlayerStatusUpdated();
        }
    }

    public boolean isRemoteMediaLoaded()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mLoadedMedia != null;
    }

    /** The media loaded on the receiver, or null. */
    public MediaInfo getRemoteMediaInformation()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mLoadedMedia;
    }

    /** Position (ms) of the receiver's playback: the load position plus the time played since. */
    public long getCurrentMediaPosition()
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (mLoadedMedia == null) {
            return 0;
        }
        if (mPlaying) {
            return mLoadedPosition + (SystemClock.elapsedRealtime() - mLoadedAt);
        }
        return mLoadedPosition;
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }

    /**
     * Unlike the library, which throws TransientNetworkDisconnectionException while a suspended
     * session may come back, this stub never throws it.
     */
    private void checkConnectivity() throws NoConnectionException {
        if (!mConnected) {
            throw new NoConnectionException();
        }
    }

    // ---- For tests: the cast device and its receiver application ----

    /**
     * A cast device named deviceName is found and selected: consumers get onCastDeviceDetected,
     * onConnected and then onApplicationConnected (the receiver application was launched). The new
     * session has no media loaded.
     */
    public void connectDevice(String deviceName) {
        MediaRouter.RouteInfo route = new MediaRouter.RouteInfo(deviceName);
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onCastDeviceDetected(route);
        }
        mDeviceName = deviceName;
        mLoadedMedia = null;
        mLoadedCustomData = null;
        mLoadedPosition = 0;
        mPlaying = false;
        mRemoteMediaPlayer.setMediaStatus(null);
        mConnected = true;
        mConnecting = true;
        for (MediaRouteButton button : mRouteButtons) {
            button.setActivated(true);
        }
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onConnected();
        }
        mConnecting = false;
        Log.d(TAG, "Launched " + mApplicationId + " on " + deviceName);
        ApplicationMetadata appMetadata = new ApplicationMetadata();
        String sessionId = UUID.randomUUID().toString();
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onApplicationConnected(appMetadata, sessionId, true);
        }
    }

    /**
     * The cast device leaves. Consumers get onDisconnected while the session can still answer
     * (position, data messages), then the session ends. What was loaded stays readable through
     * getLoadedMedia and the like.
     */
    public void disconnectDevice() {
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onDisconnected();
        }
        mConnected = false;
        mDeviceName = null;
        mPlaying = false;
        for (MediaRouteButton button : mRouteButtons) {
            button.setActivated(false);
        }
    }

    /** The receiver application sends message on the data namespace. */
    public void receiveDataMessage(String message) {
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onDataMessageReceived(message);
        }
    }

    /**
     * The receiver reports a media status with statusCustomData and the media request fails with
     * statusCode; resourceId names the failure message.
     */
    public void reportFailure(int resourceId, int statusCode, JSONObject statusCustomData) {
        mRemoteMediaPlayer.setMediaStatus(new MediaStatus(statusCustomData));
        for (VideoCastConsumerImpl consumer : mConsumers) {
            consumer.onFailed(resourceId, statusCode);
        }
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /** Every data message sent, in order. */
    public List<String> getDataMessages() {
        return mDataMessages;
    }

    public MediaInfo getLoadedMedia() {
        return mLoadedMedia;
    }

    public JSONObject getLoadedCustomData() {
        return mLoadedCustomData;
    }

    public int getLoadedPosition() {
        return mLoadedPosition;
    }
}
