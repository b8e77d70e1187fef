// Stand-in for the Google IMA SDK 3.x, which no registry serves in this generation: only the members this app calls.
package com.google.ads.interactivemedia.v3.api.player;

/**
 * Supplied by the app: the player the ads manager plays ads on. The app reports what the player
 * does through the callbacks added here.
 */
public interface VideoAdPlayer {

    void playAd();

    void loadAd(String url);

    void stopAd();

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    interface VideoAdPlayerCallback {

        void onPlay();

        void onPause();

        void onResume();

        void onError();

        void onEnded();
    }
}
