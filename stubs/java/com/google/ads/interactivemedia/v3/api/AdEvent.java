// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

    private final AdEventType mType;

    /**
     * IMA's AdEvent is an interface that also gives the ad; this one carries only the type.
     */
    AdEvent(AdEventType type) {
        mType = type;
    }

    public AdEventType getType() {
        return mType;
    }

    public interface AdEventListener {

        void onAdEvent(AdEvent event);
    }

    /** In the order an ad raises them, from LOADED to ALL_ADS_COMPLETED. */
    public enum AdEventType {
        /** The ads are ready: start the ads manager. */
        LOADED,
        /** Stop the content: an ad is about to play on the same player. */
        CONTENT_PAUSE_REQUESTED,
        STARTED,
        PAUSED,
        RESUMED,
        COMPLETED,
        /** The ad break is over: play the content again. */
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED
    }
}
