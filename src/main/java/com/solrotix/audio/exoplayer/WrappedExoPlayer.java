/*
 * Wraps one ExoPlayer made for a single renderer. prepare() asks the RendererBuilder for
 * renderers, keeps the audio one for volume messages and hands them to the player. The wrapper
 * listens to the player itself: it turns the step out of PREPARING into onPrepared for the info
 * listener, passes I/O causes of errors to the internal-error listener, and forwards every state
 * change and error to the registered listeners. PlayerControl exposes the same player to a
 * MediaController, and canSeek gates both autoSeek and the controller's seek buttons.
 */
package com.solrotix.audio.exoplayer;

import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An audio-only ExoPlayer with its renderers made by a RendererBuilder, and with listeners in the
 * app's own terms. Make it and call it on a thread with a Looper (the service's main thread); the
 * listeners are told on that thread.
 */
public class WrappedExoPlayer implements ExoPlayer.Listener {

    /**
     * Makes the renderers of one stream. The audio renderer comes first.
     */
    public interface RendererBuilder {
        /**
         * Called on every prepare; index 0 must hold the audio renderer, because prepare keeps it
         * for setVolume.
         */
        TrackRenderer[] buildRenderers();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        /**
         * Only audio is rendered, so this is never told; it is kept for listeners shared with
         * video players.
         */
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    /**
     * Timed ID3 metadata of a stream, keyed by frame id (TXXX, PRIV, GEOB, ...).
     */
    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    public interface InfoListener {
        /**
         * The stream was opened and described. durationMs is ExoPlayer.UNKNOWN_TIME for a live
         * stream.
         */
        void onPrepared(long durationMs);
    }

    public interface InternalErrorListener {
        /**
         * The stream could not be loaded; the player also reports this as an error to its
         * listeners.
         */
        void onLoadError(IOException e);
    }

    /**
     * The player is made for exactly one renderer, the audio one at index TYPE_AUDIO.
     */
    private static final int RENDERER_COUNT = 1;
    private static final int TYPE_AUDIO = 0;

    /**
     * How far one forward or rewind step moves, in milliseconds.
     */
    private static final long AUTO_SEEK_STEP_MS = 15000;

    private final ExoPlayer player;
    private final RendererBuilder rendererBuilder;
    private final boolean canSeek;
    private final PlayerControl playerControl;
    /**
     * Copy-on-write, so a listener may add listeners while being told without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Null until prepare runs; a setVolume call before then is dropped.
     */
    private TrackRenderer audioRenderer;
    private Id3MetadataListener id3MetadataListener;
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    /**
     * The last state seen, used only to spot the first step out of PREPARING; it starts at IDLE.
     */
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;

    /**
     * @param canSeek whether the stream may be sought by autoSeek and the media controller; a
     *                live stream may not
     */
    public WrappedExoPlayer(RendererBuilder rendererBuilder, boolean canSeek) {
        this.rendererBuilder = rendererBuilder;
        this.canSeek = canSeek;
        // Registering this object as the player's listener is what drives the onPlayer callbacks
        // below.
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
        playerControl = new PlayerControl();
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Kept for the streams that carry ID3 frames. The player in use reads no timed metadata, so
     * this listener is not told anything yet.
     */
    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /**
     * Players with video turn their video off in the background. This one renders only audio,
     * which keeps playing in the background, so there is nothing to turn off.
     */
    public void setBackgrounded(boolean backgrounded) {
    }

    public void prepare() {
        TrackRenderer[] renderers = rendererBuilder.buildRenderers();
        // Kept so setVolume can address its message to the audio renderer.
        audioRenderer = renderers[TYPE_AUDIO];
        player.prepare(renderers);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    /**
     * Moves one step forward or back, within the stream. Does nothing for a stream that may not
     * be sought.
     */
    public void autoSeek(boolean forward) {
        if (!canSeek) {
            return;
        }
        // Example: a rewind from 10000 ms gives -5000, which is clamped to 0; a forward from
        // 290000 in a 300000 ms track gives 305000, which is clamped to 300000.
        long position = player.getCurrentPosition() + (forward ? AUTO_SEEK_STEP_MS : -AUTO_SEEK_STEP_MS);
        long duration = player.getDuration();
        // With an unknown duration (-1) only the lower bound of 0 applies.
        if (duration != ExoPlayer.UNKNOWN_TIME && position > duration) {
            position = duration;
        }
        player.seekTo(Math.max(0, position));
    }

    /**
     * @param volume from 0 to 1; applies once the player is prepared
     */
    public void setVolume(float volume) {
        if (audioRenderer != null) {
            // sendMessage hands the value to the renderer on the playback thread rather than
            // setting it from here.
            player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
        }
    }

    public void release() {
        player.release();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * In milliseconds, or ExoPlayer.UNKNOWN_TIME (-1) while not known.
     */
    public long getDuration() {
        return player.getDuration();
    }

    /**
     * True while audio is actually coming out: ready and meant to play.
     */
    public boolean isPlaying() {
        // False while buffering or preparing even when playWhenReady is set, unlike
        // PlayerControl.isPlaying.
        return player.getPlayWhenReady() && player.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    public boolean isPreparing() {
        return player.getPlaybackState() == ExoPlayer.STATE_PREPARING;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Fires onPrepared once per prepare, on the first state after PREPARING that is neither
        // PREPARING nor IDLE, for example PREPARING to BUFFERING; PREPARING to IDLE does not
        // count.
        if (lastReportedPlaybackState == ExoPlayer.STATE_PREPARING
                && playbackState != ExoPlayer.STATE_PREPARING
                && playbackState != ExoPlayer.STATE_IDLE
                && infoListener != null) {
            infoListener.onPrepared(player.getDuration());
        }
        // Updated on every change, so the PREPARING of a later prepare is seen afresh.
        lastReportedPlaybackState = playbackState;
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only an I/O cause reaches the internal-error listener; every error, I/O or not, still
        // goes to the listeners below.
        if (internalErrorListener != null && error.getCause() instanceof IOException) {
            internalErrorListener.onLoadError((IOException) error.getCause());
        }
        for (Listener listener : listeners) {
            listener.onError(error);
        }
    }

    /**
     * Lets an android.widget.MediaController drive the player. Pausing keeps the position.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {

        @Override
        public void start() {
            player.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            player.setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            // The cast keeps the unknown duration of -1 as -1; only values up to Integer.MAX_VALUE
            // ms, about 24.8 days, fit.
            return (int) player.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return (int) player.getCurrentPosition();
        }

        @Override
        public void seekTo(int positionMs) {
            player.seekTo(positionMs);
        }

        @Override
        public boolean isPlaying() {
            // Reports the intent to play, so the controller shows pause during buffering too.
            return player.getPlayWhenReady();
        }

        @Override
        public int getBufferPercentage() {
            // Passes through the player's own figure for how much of the stream is buffered.
            return player.getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return canSeek;
        }

        @Override
        public boolean canSeekForward() {
            return canSeek;
        }

        /**
         * The player opens no audio session of its own.
         */
        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }
}
