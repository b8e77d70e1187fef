// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {

    private final AdsManager mAdsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        mAdsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return mAdsManager;
    }
}
