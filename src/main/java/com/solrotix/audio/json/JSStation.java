/*
 * Plain Jackson target for the now-playing reply; the polling helper compares its trackId with the
 * player's to spot a new track.
 */
package com.solrotix.audio.json;

/**
 * Reply of a station's now-playing API (ActivePlayerData.apiUrl): what the station plays now.
 * Mapped by Jackson through EspnDataModule; other properties of the reply are skipped.
 */
public class JSStation {
    public String trackId;
    public String title;
    public String description;
    /**
     * When the track ends, in milliseconds since the epoch.
     */
    public long trackEndTime;
    public String hdThumbnailUrl;
    public String squareThumbnailUrl;
}
