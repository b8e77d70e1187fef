// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Answers ad requests on the main thread. The service has no ads of its own: a request gets the
 * next ad given with queueAd, from any loader, or an error when none is left.
 */
public class AdsLoader {

    private static final Queue<Ad> sQueuedAds = new ArrayDeque<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> mAdErrorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> mAdsLoadedListeners = new ArrayList<>();

    AdsLoader() {
    }

    /** Gives the service an ad for the next request. */
    public static void queueAd(Ad ad) {
        synchronized (sQueuedAds) {
            sQueuedAds.add(ad);
        }
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mAdErrorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mAdsLoadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        final Ad ad;
        synchronized (sQueuedAds) {
            // Unlike the IMA SDK, which fetches the ad response from the ad tag URL, this never
            // contacts a server: it hands out the next ad queued by any loader, or an error once
            // the queue is empty.
            ad = sQueuedAds.poll();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    AdErrorEvent event = new AdErrorEvent(new AdError("No ads for " + request.getAdTagUrl()));
                    for (AdErrorEvent.AdErrorListener listener : mAdErrorListeners) {
                        listener.onAdError(event);
                    }
                } else {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request, ad));
                    for (AdsLoadedListener listener : mAdsLoadedListeners) {
                        listener.onAdsManagerLoaded(event);
                    }
                }
            }
        });
    }

    /** Every ad of this service plays before the content, so none waits for its end. */
    public void contentComplete() {
    }

    public interface AdsLoadedListener {

        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
