// Stand-in for the FreeWheel stream-stitcher helper, which no registry serves: only the members this
// app calls. It sends no ad beacons; it keeps what it is told in fields a test can read.
package tv.freewheel.hybrid;

import android.app.Activity;
import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Server-side ad tracking for one stitched stream: started, fed the playback position and the
 * stream's timed metadata, then stopped.
 */
public class StreamStitcherHelper {

    /**
     * One timed metadata item: its key, value and position in ms.
     */
    public static class Metadata {
        public final String key;
        public final String value;
        public final long position;

        Metadata(String key, String value, long position) {
            this.key = key;
            this.value = value;
            this.position = position;
        }
    }

    public final Activity activity;
    public final Context context;
    public final URL streamUrl;
    public volatile boolean started;
    public volatile long lastPosition = -1;
    public final List<Metadata> metadata = Collections.synchronizedList(new ArrayList<Metadata>());

    public StreamStitcherHelper(Activity activity, Context context, URL streamUrl) {
        this.activity = activity;
        this.context = context;
        this.streamUrl = streamUrl;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void handleProgressUpdate(long position) {
        lastPosition = position;
    }

    public void handleMetadata(String key, String value, long position) {
        metadata.add(new Metadata(key, value, position));
    }
}
