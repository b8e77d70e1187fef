// Stand-in for the comScore streaming SDK 3.x, which no registry serves: only the members this app calls.
package com.comscore.streaming;

/**
 * Player events reported to StreamSense.
 */
public enum StreamSenseEventType {
    PLAY,
    PAUSE,
    BUFFER,
    END
}
