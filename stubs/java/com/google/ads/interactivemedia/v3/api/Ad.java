// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api;

/**
 * One video ad. Ads are given to the service with AdsLoader.queueAd; each is served alone, as a
 * break of one ad before the content.
 */
public class Ad {

    private final String mAdId;
    private final String mAdSystem;
    private final String mTitle;
    private final String mDescription;
    private final String mContentType;
    private final String mTraffickingParameters;
    private final int mWidth;
    private final int mHeight;
    private final double mDuration;
    private final String mMediaUrl;
    private final AdPodInfo mAdPodInfo;

    /**
     * @param contentType the MIME type of the media
     * @param duration in seconds
     * @param mediaUrl the media the VideoAdPlayer is given to play
     */
    public Ad(String adId, String adSystem, String title, String description, String contentType,
              String traffickingParameters, int width, int height, double duration, String mediaUrl) {
        mAdId = adId;
        mAdSystem = adSystem;
        mTitle = title;
        mDescription = description;
        mContentType = contentType;
        mTraffickingParameters = traffickingParameters;
        mWidth = width;
        mHeight = height;
        mDuration = duration;
        mMediaUrl = mediaUrl;
        // Every ad here gets the same pod: one ad, at position 1, pod 0 and offset 0, not a
        // bumper, with its own duration as the maximum. In the IMA SDK, Ad is an interface that
        // the SDK builds.
        mAdPodInfo = new AdPodInfo(1, duration, 0, 1, 0, false);
    }

    public String getAdId() {
        return mAdId;
    }

    public String getAdSystem() {
        return mAdSystem;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getTraffickingParameters() {
        return mTraffickingParameters;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public double getDuration() {
        return mDuration;
    }

    public AdPodInfo getAdPodInfo() {
        return mAdPodInfo;
    }

    String getMediaUrl() {
        return mMediaUrl;
    }
}
