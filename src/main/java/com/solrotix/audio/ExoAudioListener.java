/*
 * Callbacks the player service makes as a stream loads, buffers, plays, pauses, stops, completes
 * or fails.
 */
package com.solrotix.audio;

/**
 * Playback events of ExoPlayerService, told on the main thread. Positions and durations are in
 * milliseconds; a duration is -1 while it is not known, as for a live stream.
 */
public interface ExoAudioListener {
    void onLoadingStart();

    void onLoadingComplete();

    void onBufferingStart();

    void onBufferingComplete();

    void onPlaybackStarted(String title, long duration);

    void onPlaybackPaused();

    void onStopped(long position, long duration);

    /**
     * Told when the track plays to its end, as opposed to onStopped.
     */
    void onCompleted(long duration);

    void onError(Exception e);
}
