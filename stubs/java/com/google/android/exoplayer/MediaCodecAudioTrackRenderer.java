// Stand-in for the ExoPlayer 1.x library, which no registry serves: only the members this app calls.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * The audio renderer. This stand-in decodes nothing: it prepares its source and keeps the volume
 * it is sent.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    /**
     * Message for ExoPlayer.sendMessage: a Float from 0 to 1.
     */
    public static final int MSG_SET_VOLUME = 1;

    private final SampleSource source;
    private volatile float volume = 1.0f;

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        this.source = source;
    }

    @Override
    protected void prepare() throws IOException {
        source.prepare();
    }

    @Override
    protected long getDurationUs() {
        return source.getDurationUs();
    }

    @Override
    protected void release() {
        source.release();
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
        } else {
            super.handleMessage(messageType, message);
        }
    }
}
