/*
 * Shared poller: each call makes one GET of the station's now-playing URL through the app's
 * network manager and parses the reply into a JSStation. The listener gets one of three outcomes:
 * cancelTimer when there is no URL, noUpdate when the reply is missing, unreadable or names the
 * same track, and trackUpdated after the shared ActivePlayerData has been changed in place.
 * Scheduling the next poll is left to the listener.
 */
package com.solrotix.audio.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solrotix.audio.ActivePlayerData;
import com.solrotix.audio.json.JSStation;
import com.solrotix.data.EspnDataModule;
import com.solrotix.network.EspnNetListener;
import com.solrotix.network.EspnNetRequest;
import com.solrotix.network.EspnNetworkManager;

import java.io.IOException;

/**
 * Asks a station's now-playing API what plays now, and moves the player's track data on when a
 * new track has started.
 */
public class AudioPollingHelper {

    private static final String TAG = AudioPollingHelper.class.getSimpleName();

    /**
     * Made lazily by getInstance; it holds no per-player state, so one instance serves every call.
     */
    private static AudioPollingHelper sInstance;

    /**
     * Told on the main thread how a poll came out.
     */
    public interface PollingListener {
        /**
         * A new track plays; playerData already holds it.
         */
        void trackUpdated(long trackEndTime, String response, JSStation station);

        /**
         * There is nothing to poll, so the polling timers can go.
         */
        void cancelTimer();

        /**
         * The same track still plays, or the poll failed; ask again later.
         */
        void noUpdate();
    }

    public static synchronized AudioPollingHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPollingHelper();
        }
        return sInstance;
    }

    private AudioPollingHelper() {
    }

    /**
     * GETs playerData.apiUrl off the main thread. When the reply names another track than
     * playerData.trackId, playerData takes over its id, title, description, end time and
     * thumbnails (dropping artwork of changed thumbnails) before trackUpdated is told.
     */
    public void makeApiNetRequestAsync(final Context context, final ActivePlayerData playerData,
                                       final PollingListener listener) {
        // With nothing to poll, the listener is told to drop its timers and no request is made.
        if (playerData == null || TextUtils.isEmpty(playerData.apiUrl)) {
            listener.cancelTimer();
            return;
        }
        EspnNetRequest request = new EspnNetRequest(context, new EspnNetListener() {
            @Override
            public void onNetworkResponse(EspnNetRequest response) {
                JSStation station = null;
                // A failed request or an empty body leaves station null, which ends as noUpdate.
                if (response.mSuccess && !TextUtils.isEmpty(response.mResponse)) {
                    try {
                        station = (JSStation) EspnDataModule.getInstance()
                                .jsonStringToObject(context, response.mResponse, JSStation.class);
                    } catch (IOException e) {
                        Log.w(TAG, "Unreadable now-playing reply from " + playerData.apiUrl, e);
                    }
                }
                // An empty id cannot be compared, and an equal id means the same track still
                // plays; both end as noUpdate with playerData untouched.
                if (station == null || TextUtils.isEmpty(station.trackId)
                        || station.trackId.equals(playerData.trackId)) {
                    listener.noUpdate();
                    return;
                }
                // playerData is changed before the listener runs, so the listener already sees the
                // new track.
                updatePlayerData(playerData, station);
                listener.trackUpdated(station.trackEndTime, response.mResponse, station);
            }
        }, playerData.apiUrl);
        request.mAllowDialogs = false;
        request.mHttpRequestType = "GET";
        EspnNetworkManager.getInstance().makeRequest(context, request, false, null);
    }

    /**
     * Copies only the track fields; contentUri, playerPosition, apiUrl and canSeek stay as they
     * were.
     */
    private static void updatePlayerData(ActivePlayerData playerData, JSStation station) {
        playerData.trackId = station.trackId;
        playerData.contentTitle = station.title;
        playerData.description = station.description;
        playerData.trackEndTime = station.trackEndTime;
        // TextUtils.equals treats two nulls as equal, so a thumbnail that stays missing keeps its
        // bitmap, while a changed URL drops the bitmap made from the old one.
        if (!TextUtils.equals(playerData.hDThumbnailUrl, station.hdThumbnailUrl)) {
            playerData.hDThumbnailUrl = station.hdThumbnailUrl;
            playerData.expandedBitmap = null;
        }
        if (!TextUtils.equals(playerData.squareThumbnailUrl, station.squareThumbnailUrl)) {
            playerData.squareThumbnailUrl = station.squareThumbnailUrl;
            playerData.collapsedBitmap = null;
        }
    }
}
