// Stand-in for the ExoPlayer 1.x library, which no registry serves: only the members this app calls.
package com.google.android.exoplayer.hls;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An HLS stream. Preparing reads the playlist (following a master playlist to its first variant)
 * and adds up its segment durations. A playlist without #EXT-X-ENDLIST is live, so its duration is
 * unknown.
 */
public class HlsSampleSource implements SampleSource {

    private static final String TAG_PLAYLIST_HEADER = "#EXTM3U";
    private static final String TAG_STREAM_INF = "#EXT-X-STREAM-INF";
    private static final String TAG_MEDIA_DURATION = "#EXTINF:";
    private static final String TAG_ENDLIST = "#EXT-X-ENDLIST";

    private final DataSource dataSource;
    private final Uri playlistUri;
    private volatile long durationUs = TrackRenderer.UNKNOWN_TIME_US;

    public HlsSampleSource(DataSource dataSource, Uri playlistUri) {
        this.dataSource = dataSource;
        this.playlistUri = playlistUri;
    }

    @Override
    public void prepare() throws IOException {
        Uri uri = playlistUri;
        String[] lines = readPlaylist(uri);
        // Only the first variant listed is read, while ExoPlayer chooses among the variants by
        // bandwidth.
        String variant = findFirstVariant(lines);
        if (variant != null) {
            uri = resolve(uri, variant);
            lines = readPlaylist(uri);
        }

        long totalUs = 0;
        boolean ended = false;
        for (String line : lines) {
            if (line.startsWith(TAG_MEDIA_DURATION)) {
                String value = line.substring(TAG_MEDIA_DURATION.length());
                int comma = value.indexOf(',');
                if (comma >= 0) {
                    value = value.substring(0, comma);
                }
                try {
                    totalUs += (long) (Double.parseDouble(value.trim()) * 1000000);
                } catch (NumberFormatException e) {
                    throw new IOException("Bad segment duration in " + uri + ": " + line);
                }
            } else if (line.startsWith(TAG_ENDLIST)) {
                ended = true;
            }
        }
        // No segment is ever fetched, so no samples are produced. ExoPlayer loads segments as
        // playback goes on.
        durationUs = ended ? totalUs : TrackRenderer.UNKNOWN_TIME_US;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public void release() {
    }

    private String[] readPlaylist(Uri uri) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            dataSource.open(uri);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        String[] lines = out.toString("UTF-8").split("\\r?\\n");
        if (lines.length == 0 || !lines[0].trim().startsWith(TAG_PLAYLIST_HEADER)) {
            throw new IOException("Not an HLS playlist: " + uri);
        }
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
        }
        return lines;
    }

    /**
     * The URI line that follows the first #EXT-X-STREAM-INF, or null for a media playlist.
     */
    private static String findFirstVariant(String[] lines) {
        boolean afterStreamInf = false;
        for (String line : lines) {
            if (line.startsWith(TAG_STREAM_INF)) {
                afterStreamInf = true;
            } else if (afterStreamInf && !line.isEmpty() && !line.startsWith("#")) {
                return line;
            }
        }
        return null;
    }

    private static Uri resolve(Uri base, String reference) {
        return Uri.parse(java.net.URI.create(base.toString()).resolve(reference).toString());
    }
}
