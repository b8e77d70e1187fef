/*
 * Builds the single audio renderer for an HLS playlist: an HlsSampleSource reads the URL with the
 * given user agent and feeds one MediaCodec audio renderer, the one renderer the player is made
 * for.
 */
package com.solrotix.audio.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Renderers for an HLS stream (an .m3u8 playlist).
 */
public class HlsRendererBuilder implements WrappedExoPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public TrackRenderer[] buildRenderers() {
        // HlsSampleSource takes the data source first and the Uri second, the reverse of
        // ExtractorSampleSource.
        HlsSampleSource sampleSource = new HlsSampleSource(new DefaultUriDataSource(context, userAgent), Uri.parse(url));
        return new TrackRenderer[] {new MediaCodecAudioTrackRenderer(sampleSource)};
    }
}
