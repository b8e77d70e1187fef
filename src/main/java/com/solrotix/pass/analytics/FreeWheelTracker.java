/*
 * Drives FreeWheel stream-stitcher ad tracking for a player activity. startAdTracking creates and
 * starts a StreamStitcherHelper for the playback URL. It also schedules a single-thread task that
 * feeds the activity's current playback position to the helper, first after 10 seconds and then
 * every 10 seconds. trackAd passes ad asset ids to the same helper. stopAdTracking stops the
 * helper, drops the activity reference and shuts the scheduler down. All three methods catch and
 * log their own exceptions instead of throwing.
 */
package com.solrotix.pass.analytics;

import android.content.Context;

import com.solrotix.pass.ui.PlayerActivity;
import com.solrotix.pass.utils.AnalyticsUtils;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.freewheel.hybrid.StreamStitcherHelper;

import static com.solrotix.pass.utils.LogUtils.LOGD;
import static com.solrotix.pass.utils.LogUtils.LOGE;
import static com.solrotix.pass.utils.LogUtils.LOGW;
import static com.solrotix.pass.utils.LogUtils.makeLogTag;

public class FreeWheelTracker {

    private static final String TAG = makeLogTag(FreeWheelTracker.class);
    /**
     * In seconds; used both as the initial delay and as the period.
     */
    private static final long PROGRESS_UPDATE_PERIOD = 10;

    private final Context mContext;
    /**
     * Replaced on each start; an old one still running is shut down first.
     */
    private ScheduledExecutorService mUpdateService;
    //Held weakly so the tracker does not keep the activity alive
    private WeakReference<PlayerActivity> mPlayerActivityRef;
    private StreamStitcherHelper mStreamStitcherHelper;

    public FreeWheelTracker(Context context) {
        mContext = context;
    }

    public void startAdTracking(PlayerActivity playerActivity, String playbackUrl) {
        LOGD(TAG, "startAdTracking");
        try {
            mPlayerActivityRef = new WeakReference<PlayerActivity>(playerActivity);
            // A malformed URL throws here and is only logged. Any earlier helper and scheduler
            // stay as they were, while the activity reference has already been replaced.
            final URL url = new URL(playbackUrl);
            // A helper left from a start without a stop is stopped before it is replaced.
            if (mStreamStitcherHelper != null) {
                mStreamStitcherHelper.stop();
            }
            mStreamStitcherHelper = new StreamStitcherHelper(playerActivity, mContext, url);
            mStreamStitcherHelper.start();
            // Shutting down the old executor keeps two tasks from feeding positions to helpers at
            // the same time.
            if (mUpdateService != null && !mUpdateService.isShutdown()) {
                LOGW(TAG, "Starting Ad Tracking and Previous Update Service Still Running");
                mUpdateService.shutdownNow();
            }
            mUpdateService = Executors.newSingleThreadScheduledExecutor();
            mUpdateService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The activity is read through the weak reference on every tick. If it has
                        // been collected, or stopAdTracking has cleared the reference, the tick
                        // does nothing.
                        if (mPlayerActivityRef != null) {
                            PlayerActivity playerActivity = mPlayerActivityRef.get();
                            if (playerActivity != null) {
                                final long position = playerActivity.getCurrentPlaybackPosition();
                                // A position of -1 from the activity is treated as unavailable and
                                // not forwarded.
                                if (position != -1) {
                                    mStreamStitcherHelper.handleProgressUpdate(position);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOGE(TAG, "startAdTracking: handleProgressUpdate", e);
                    }
                }
            }, PROGRESS_UPDATE_PERIOD, PROGRESS_UPDATE_PERIOD, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGE(TAG, "startAdTracking: " + playbackUrl, e);
        }
    }

    public void stopAdTracking() {
        LOGD(TAG, "stopAdTracking");
        try {
            // The helper is stopped first, then the activity reference is cleared, then the
            // progress scheduler is shut down.
            if (mStreamStitcherHelper != null) {
                mStreamStitcherHelper.stop();
                mStreamStitcherHelper = null;
            }
            if (mPlayerActivityRef != null) {
                mPlayerActivityRef.clear();
                mPlayerActivityRef = null;
            }
            if (mUpdateService != null && !mUpdateService.isShutdown()) {
                mUpdateService.shutdownNow();
                mUpdateService = null;
            }
        } catch (Exception e) {
            LOGE(TAG, "stopAdTracking", e);
        }
    }

    /**
     * Forwards the asset id under the ID3 frame identifier from AnalyticsUtils, at the given
     * position. It does nothing before startAdTracking or after stopAdTracking.
     */
    public void trackAd(String assetId, long playbackPosition) {
        LOGD(TAG, "trackAd");
        try {
            if (mStreamStitcherHelper != null) {
                mStreamStitcherHelper.handleMetadata(AnalyticsUtils.ID3_TIT2_FRAME_IDENTIFIER, assetId, playbackPosition);
            }
        } catch (Exception e) {
            LOGE(TAG, "trackAd: " + assetId + " : " + playbackPosition, e);
        }
    }
}
