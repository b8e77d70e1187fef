// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Where ads of a request show: the player that plays them and the view group for ad UI. This
 * service draws no ad UI of its own.
 */
public class AdDisplayContainer {

    private VideoAdPlayer mPlayer;
    private ViewGroup mAdContainer;

    /**
     * This is a class in this stub; in the IMA SDK it is an interface made by
     * ImaSdkFactory.createAdDisplayContainer.
     */
    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;
    }

    VideoAdPlayer getPlayer() {
        return mPlayer;
    }
}
