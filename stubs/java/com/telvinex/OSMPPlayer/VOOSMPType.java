// Stand-in for the closed player SDK (com.telvinex), which no registry serves: only the members this app calls.
package com.telvinex.OSMPPlayer;

/**
 * Value types used by the player calls.
 */
public class VOOSMPType {

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0),
        /** The call failed, or the source could not be opened. */
        VO_OSMP_ERR_UNKNOWN(1);

        private final int mValue;

        VO_OSMP_RETURN_CODE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum VO_OSMP_PLAYER_ENGINE {
        VO_OSMP_VOME2_PLAYER
    }

    /** Bit flags: one video and one audio value are OR-ed into VOOSMPOpenParam.setDecoderType. */
    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(0x01),
        VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x02),
        VO_OSMP_DEC_AUDIO_SW(0x10),
        VO_OSMP_DEC_AUDIO_MEDIACODEC(0x20);

        private final int mValue;

        VO_OSMP_DECODER_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum VO_OSMP_MODULE_TYPE {
        VO_OSMP_MODULE_TYPE_SDK
    }

    public enum VO_OSMP_SRC_FLAG {
        /** open returns at once; VO_OSMP_SRC_CB_OPEN_FINISHED reports the result. */
        VO_OSMP_FLAG_SRC_OPEN_ASYNC
    }

    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_FFSTREAMING_HLS
    }

    public enum VO_OSMP_STATUS {
        /** Nothing is open. */
        VO_OSMP_STATUS_INITIALIZING,
        /** A source is being opened. */
        VO_OSMP_STATUS_LOADING,
        VO_OSMP_STATUS_PLAYING,
        VO_OSMP_STATUS_PAUSED,
        /** Open but not playing: opened and not yet started, played to the end, or stopped. */
        VO_OSMP_STATUS_STOPPED
    }
}
