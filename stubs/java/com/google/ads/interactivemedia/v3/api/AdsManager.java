// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the ad of one request on the request's VideoAdPlayer. init raises LOADED; start raises
 * CONTENT_PAUSE_REQUESTED, then loads and plays the ad. What the player reports becomes STARTED,
 * PAUSED, RESUMED, and at the end COMPLETED, CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED; a
 * player error becomes an AdErrorEvent. Events are raised on the main thread, after the player's
 * callback has returned.
 */
public class AdsManager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> mAdErrorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> mAdEventListeners = new ArrayList<>();
    private final Ad mAd;
    private final VideoAdPlayer mPlayer;

    /** The ad while it is loaded or playing. */
    private Ad mCurrentAd;
    private boolean mDestroyed;

    private final VideoAdPlayerCallback mPlayerCallback = new VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            post(AdEvent.AdEventType.STARTED);
        }

        @Override
        public void onPause() {
            post(AdEvent.AdEventType.PAUSED);
        }

        @Override
        public void onResume() {
            post(AdEvent.AdEventType.RESUMED);
        }

        @Override
        public void onError() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDestroyed) {
                        return;
                    }
                    mCurrentAd = null;
                    AdErrorEvent event = new AdErrorEvent(new AdError("Ad playback failed: " + mAd.getMediaUrl()));
                    for (AdErrorEvent.AdErrorListener listener : mAdErrorListeners) {
                        listener.onAdError(event);
                    }
                }
            });
        }

        @Override
        public void onEnded() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDestroyed) {
                        return;
                    }
                    mCurrentAd = null;
                    raise(AdEvent.AdEventType.COMPLETED);
                    raise(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                    raise(AdEvent.AdEventType.ALL_ADS_COMPLETED);
                }
            });
        }
    };

    AdsManager(AdsRequest request, Ad ad) {
        mAd = ad;
        mPlayer = request.getAdDisplayContainer().getPlayer();
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mAdErrorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mAdEventListeners.add(listener);
    }

    public void init() {
        post(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        mCurrentAd = mAd;
        mPlayer.addCallback(mPlayerCallback);
        raise(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        // The one ad plays as soon as start is called, whatever its cue point. The IMA SDK instead
        // plays mid-roll and post-roll breaks when the content reaches their cue points, which it
        // learns by polling the ContentProgressProvider.
        mPlayer.loadAd(mAd.getMediaUrl());
        mPlayer.playAd();
    }

    /** Stops an ad still playing and raises nothing more. */
    public void destroy() {
        if (mCurrentAd != null) {
            mCurrentAd = null;
            mPlayer.stopAd();
        }
        mPlayer.removeCallback(mPlayerCallback);
        mDestroyed = true;
    }

    /** The start times of the ad breaks, in seconds. */
    public List<Float> getAdCuePoints() {
        // The list always has exactly one entry, taken from this ad's pod offset. The IMA SDK
        // lists every break in the ad response, including a post-roll break.
        List<Float> cuePoints = new ArrayList<>();
        cuePoints.add((float) mAd.getAdPodInfo().getTimeOffset());
        return cuePoints;
    }

    public Ad getCurrentAd() {
        return mCurrentAd;
    }

    private void post(final AdEvent.AdEventType type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                raise(type);
            }
        });
    }

    private void raise(AdEvent.AdEventType type) {
        if (mDestroyed) {
            return;
        }
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : mAdEventListeners) {
            listener.onAdEvent(event);
        }
    }
}
