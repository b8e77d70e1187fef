// Stand-in for the ExoPlayer 1.x library, which no registry serves: only the members this app calls.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A plain player: the renderers are prepared on a thread of the player's own, and from then on
 * the position runs with the clock while the player is ready and meant to play. Once the position
 * reaches a known duration, the player ends. All state lives on the thread that made the player.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private final int rendererCount;
    private final Handler eventHandler;
    private final HandlerThread internalThread;
    private final Handler internalHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    private TrackRenderer[] renderers;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private long durationMs = UNKNOWN_TIME;
    /**
     * The position at positionTimeMs (SystemClock.elapsedRealtime); it runs on from there while
     * isAdvancing().
     */
    private long positionMs;
    private long positionTimeMs;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (playbackState == STATE_READY && getCurrentPosition() >= durationMs) {
                freezePosition();
                positionMs = durationMs;
                setPlaybackState(STATE_ENDED);
            }
        }
    };

    ExoPlayerImpl(int rendererCount, Looper eventLooper) {
        this.rendererCount = rendererCount;
        eventHandler = new Handler(eventLooper);
        internalThread = new HandlerThread("ExoPlayerImplInternal");
        internalThread.start();
        internalHandler = new Handler(internalThread.getLooper());
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        if (renderers.length != rendererCount) {
            throw new IllegalArgumentException("Expected " + rendererCount + " renderers, got " + renderers.length);
        }
        if (playbackState != STATE_IDLE || released) {
            throw new IllegalStateException("prepare in state " + playbackState);
        }
        this.renderers = renderers;
        setPlaybackState(STATE_PREPARING);
        internalHandler.post(new Runnable() {
            @Override
            public void run() {
                long durationUs = 0;
                try {
                    for (TrackRenderer renderer : renderers) {
                        renderer.prepare();
                        long rendererDurationUs = renderer.getDurationUs();
                        if (rendererDurationUs == TrackRenderer.UNKNOWN_TIME_US || durationUs == TrackRenderer.UNKNOWN_TIME_US) {
                            durationUs = TrackRenderer.UNKNOWN_TIME_US;
                        } else {
                            durationUs = Math.max(durationUs, rendererDurationUs);
                        }
                    }
                } catch (final IOException e) {
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPrepareFailed(e);
                        }
                    });
                    return;
                }
                final long preparedDurationMs = durationUs == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : durationUs / 1000;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPrepared(preparedDurationMs);
                    }
                });
            }
        });
    }

    private void onPrepared(long preparedDurationMs) {
        if (released) {
            return;
        }
        durationMs = preparedDurationMs;
        if (durationMs != UNKNOWN_TIME && positionMs > durationMs) {
            positionMs = durationMs;
        }
        setPlaybackState(STATE_BUFFERING);
        // BUFFERING and READY are reported one after the other at once, since nothing is loaded.
        // ExoPlayer stays in BUFFERING until its renderers have data.
        setPlaybackState(STATE_READY);
    }

    private void onPrepareFailed(IOException e) {
        if (released) {
            return;
        }
        ExoPlaybackException error = new ExoPlaybackException(e);
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            freezePosition();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyStateChanged();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        freezePosition();
        this.positionMs = Math.max(0, positionMs);
        if (durationMs != UNKNOWN_TIME && this.positionMs > durationMs) {
            this.positionMs = durationMs;
        }
        // A seek changes no state except leaving ENDED. ExoPlayer goes through BUFFERING on every
        // seek.
        if (playbackState == STATE_ENDED && this.positionMs < durationMs) {
            setPlaybackState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        freezePosition();
        released = true;
        playbackState = STATE_IDLE;
        eventHandler.removeCallbacks(endRunnable);
        listeners.clear();
        final TrackRenderer[] toRelease = renderers;
        internalHandler.post(new Runnable() {
            @Override
            public void run() {
                if (toRelease != null) {
                    for (TrackRenderer renderer : toRelease) {
                        renderer.release();
                    }
                }
            }
        });
        internalThread.quitSafely();
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        internalHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    target.handleMessage(messageType, message);
                } catch (final ExoPlaybackException e) {
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (Listener listener : listeners) {
                                listener.onPlayerError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        // The position comes from the wall clock alone and never stalls. ExoPlayer takes it from
        // the playback of its renderers.
        long position = positionMs;
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - positionTimeMs;
        }
        if (durationMs != UNKNOWN_TIME && position > durationMs) {
            position = durationMs;
        }
        return position;
    }

    /**
     * Nothing is read ahead of the position, so what is buffered ends at the position.
     */
    @Override
    public int getBufferedPercentage() {
        if (durationMs == UNKNOWN_TIME || durationMs == 0) {
            return 0;
        }
        return (int) (getCurrentPosition() * 100 / durationMs);
    }

    private boolean isAdvancing() {
        return !released && playWhenReady && playbackState == STATE_READY;
    }

    private void freezePosition() {
        positionMs = getCurrentPosition();
        positionTimeMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEnd() {
        eventHandler.removeCallbacks(endRunnable);
        // Media whose duration is unknown never reaches ENDED here. ExoPlayer ends once its
        // renderers run out of data.
        if (isAdvancing() && durationMs != UNKNOWN_TIME) {
            eventHandler.postDelayed(endRunnable, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void setPlaybackState(int state) {
        if (released) {
            return;
        }
        freezePosition();
        playbackState = state;
        scheduleEnd();
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
