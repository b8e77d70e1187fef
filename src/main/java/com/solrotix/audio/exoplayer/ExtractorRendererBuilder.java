/*
 * Builds the single audio renderer for a plain stream or file: an extractor sample source reads
 * the URL through a DefaultUriDataSource with the given user agent and feeds one MediaCodec audio
 * renderer.
 */
package com.solrotix.audio.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Renderers for a single media stream or file (MP3, AAC, MP4 and the like).
 */
public class ExtractorRendererBuilder implements WrappedExoPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final String url;

    public ExtractorRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public TrackRenderer[] buildRenderers() {
        // Each call makes a new source and renderer, so each prepare gets fresh objects.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(url), new DefaultUriDataSource(context, userAgent));
        return new TrackRenderer[] {new MediaCodecAudioTrackRenderer(sampleSource)};
    }
}
