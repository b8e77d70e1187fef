// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api;

/**
 * The ad break an ad belongs to. Durations and offsets are in seconds.
 */
public class AdPodInfo {

    private final int mTotalAds;
    private final double mMaxDuration;
    private final int mPodIndex;
    private final int mAdPosition;
    private final double mTimeOffset;
    private final boolean mBumper;

    /**
     * This is a class in this stub; in the IMA SDK, AdPodInfo is an interface that the SDK fills
     * in.
     */
    AdPodInfo(int totalAds, double maxDuration, int podIndex, int adPosition, double timeOffset, boolean bumper) {
        mTotalAds = totalAds;
        mMaxDuration = maxDuration;
        mPodIndex = podIndex;
        mAdPosition = adPosition;
        mTimeOffset = timeOffset;
        mBumper = bumper;
    }

    public int getTotalAds() {
        return mTotalAds;
    }

    public double getMaxDuration() {
        return mMaxDuration;
    }

    public int getPodIndex() {
        return mPodIndex;
    }

    /** 1-based position of the ad in the break. */
    public int getAdPosition() {
        return mAdPosition;
    }

    public double getTimeOffset() {
        return mTimeOffset;
    }

    public boolean isBumper() {
        return mBumper;
    }
}
