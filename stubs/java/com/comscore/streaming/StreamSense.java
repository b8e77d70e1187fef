// Stand-in for the comScore streaming SDK 3.x, which no registry serves: only the members this app
// calls. It sends nothing; it keeps the playlist, the clip and each event in fields a test can read.
package com.comscore.streaming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Streaming measurement for one player: a playlist, the current clip, and the events notified
 * while it plays.
 */
public class StreamSense {

    /**
     * One notified event: its type, the position in ms, and the clip it applied to.
     */
    public static class Event {
        public final StreamSenseEventType type;
        public final long position;
        public final Map<String, String> clip;

        Event(StreamSenseEventType type, long position, Map<String, String> clip) {
            this.type = type;
            this.position = position;
            this.clip = clip;
        }
    }

    public volatile Map<String, String> playlist;
    public volatile Map<String, String> clip;
    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public void setPlaylist(Map<String, String> labels) {
        playlist = labels == null ? null : new HashMap<>(labels);
    }

    public void setClip(Map<String, String> labels) {
        clip = labels == null ? null : new HashMap<>(labels);
    }

    public void notify(StreamSenseEventType eventType, long position) {
        events.add(new Event(eventType, position, clip));
    }
}
