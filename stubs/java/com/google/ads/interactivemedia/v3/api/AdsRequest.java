// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {

    private String mAdTagUrl;
    private AdDisplayContainer mAdDisplayContainer;
    private ContentProgressProvider mContentProgressProvider;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        mAdDisplayContainer = adDisplayContainer;
    }

    /** Kept with the request; this service plays its ad when the manager starts. */
    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
        mContentProgressProvider = contentProgressProvider;
    }

    String getAdTagUrl() {
        return mAdTagUrl;
    }

    AdDisplayContainer getAdDisplayContainer() {
        return mAdDisplayContainer;
    }
}
