/*
 * Callback interface for player events, including opening, render start, buffering, completion,
 * errors, metadata bytes, size changes and bitrate changes. Implementers must provide every
 * method.
 */
package com.solrotix.pass.player;

public interface PlayerEventListener {
    void onVideoOpened();

    void onMetaDataReceived(byte[] metaData);

    void onVideoHttpStartDownload();

    void onVideoError();

    void onVideoComplete();

    void onBufferingStop();

    void onBufferingStart();

    void onCodecNotSupported();

    void onVideoSizeChange(int width, int height);

    void onBitRateChanged(int brBps);

    void onVideoRenderStart();
}
