// Stand-in for the closed player SDK (com.telvinex), which no registry serves: only the members this app calls.
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * Receives the player's events on the main thread. The meaning of param1, param2 and obj depends
 * on the event id.
 */
public interface VOCommonPlayerListener {

    enum VO_OSMP_CB_EVENT_ID {
        /** param1: the open result, a VO_OSMP_RETURN_CODE value. */
        VO_OSMP_SRC_CB_OPEN_FINISHED,
        VO_OSMP_CB_AUDIO_START_BUFFER,
        VO_OSMP_CB_AUDIO_STOP_BUFFER,
        VO_OSMP_CB_VIDEO_START_BUFFER,
        VO_OSMP_CB_VIDEO_STOP_BUFFER,
        VO_OSMP_CB_VIDEO_RENDER_START,
        /** param1 and param2: the engine's error code and detail. */
        VO_OSMP_CB_ERROR,
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL,
        VO_OSMP_SRC_CB_DRM_FAIL,
        VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR,
        VO_OSMP_SRC_CB_CONNECTION_REJECTED,
        VO_OSMP_SRC_CB_DRM_NOT_SECURE,
        VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL,
        VO_OSMP_SRC_CB_CONNECTION_TIMEOUT,
        VO_OSMP_SRC_CB_CONNECTION_LOSS,
        VO_OSMP_CB_LICENSE_FAIL,
        VO_OSMP_CB_PLAY_COMPLETE,
        /** param1 and param2: the video width and height. */
        VO_OSMP_CB_VIDEO_SIZE_CHANGED,
        /** param1: a VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT value; param2: its value. */
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO,
        /** param1: a VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT value. */
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING,
        /** Raised before the source is fetched; HTTP headers set from here on go with the fetch. */
        VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD,
        /** param1: a VO_OSMP_SRC_CUSTOMERTAGID value; obj: the tag's bytes. */
        VO_OSMP_SRC_CB_CUSTOMER_TAG,
        VO_OSMP_CB_CODEC_NOT_SUPPORT
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
    }

    enum VO_OSMP_SRC_CUSTOMERTAGID {
        /** Timed metadata carried in the stream (ID3); obj is the raw tag. */
        VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG(1);

        private final int mValue;

        VO_OSMP_SRC_CUSTOMERTAGID(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value, or null. */
        public static VO_OSMP_SRC_CUSTOMERTAGID valueOf(int value) {
            for (VO_OSMP_SRC_CUSTOMERTAGID id : values()) {
                if (id.mValue == value) {
                    return id;
                }
            }
            return null;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT {
        /** param2 is the new bitrate in bits per second. */
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE(1);

        private final int mValue;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value, or null. */
        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT valueOf(int value) {
            for (VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT event : values()) {
                if (event.mValue == value) {
                    return event;
                }
            }
            return null;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT {
        ;

        /** The constant with this value, or null. */
        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT valueOf(int value) {
            for (VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT event : values()) {
                if (event.ordinal() == value) {
                    return event;
                }
            }
            return null;
        }
    }

    VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID eventId, int param1, int param2, Object obj);

    VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID eventId, int param1, int param2, Object obj);
}
