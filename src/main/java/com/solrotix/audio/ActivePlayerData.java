/*
 * Mutable record of the one track the audio service plays, shared by reference between the
 * service, the player facade and the now-playing poller, so a change made by one is seen by all
 * without copying.
 */
package com.solrotix.audio;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The track ExoPlayerService is playing. The service and the now-playing poller update it in
 * place, so every field is mutable.
 */
public class ActivePlayerData {

    public Uri contentUri;
    /**
     * Where playback resumes, in milliseconds; saved when the player is released.
     */
    public long playerPosition;
    /**
     * ExoPlayerService.TYPE_HLS or TYPE_OTHER.
     */
    public int contentType;
    public String contentTitle;
    /**
     * Now-playing API of the station, polled for the next track; may be empty.
     */
    public String apiUrl;
    /**
     * Compared with the poller's reply to tell a new track from the same one; a different id
     * replaces the track fields below.
     */
    public String trackId;
    public String description;
    public boolean canSeek;
    /**
     * When the current track ends, in milliseconds since the epoch, or -1 when not known.
     */
    public long trackEndTime;
    /**
     * When a poll brings a different thumbnail URL, the matching bitmap below is set to null.
     */
    public String hDThumbnailUrl;
    public String squareThumbnailUrl;
    /**
     * Artwork for the expanded and the collapsed notification, loaded from the thumbnail URLs.
     */
    public Bitmap expandedBitmap;
    public Bitmap collapsedBitmap;

    /**
     * The position comes first, before contentUri, unlike the field order; the artwork bitmaps
     * start null.
     */
    public ActivePlayerData(long playerPosition, Uri contentUri, int contentType, String contentTitle,
                            String apiUrl, String trackId, String description, boolean canSeek,
                            long trackEndTime, String hDThumbnailUrl, String squareThumbnailUrl) {
        this.playerPosition = playerPosition;
        this.contentUri = contentUri;
        this.contentType = contentType;
        this.contentTitle = contentTitle;
        this.apiUrl = apiUrl;
        this.trackId = trackId;
        this.description = description;
        this.canSeek = canSeek;
        this.trackEndTime = trackEndTime;
        this.hDThumbnailUrl = hDThumbnailUrl;
        this.squareThumbnailUrl = squareThumbnailUrl;
    }
}
