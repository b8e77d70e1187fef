/*
 * Logs adaptive-streaming warnings at debug level without notifying the listener. The first int
 * parameter is decoded into a warning enum constant.
 */
package com.solrotix.pass.player.event;

import com.solrotix.pass.player.PlayerEventListener;
import com.solrotix.pass.utils.LogUtils;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;

public class VideoStreamingWarningEventProcessor implements TelviNexEventProcessor{

    private static final String TAG = LogUtils.makeLogTag(VideoStreamingWarningEventProcessor.class);

    @Override
    public void processTelviNexEvent(PlayerEventListener listener, int nParam1, int nParam2, Object obj) {
        VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT warning =
                VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(nParam1);
        // Only the decoded warning is logged, and the second parameter and the payload are not
        // used.
        LogUtils.LOGD(TAG, "Warning: " + warning);
    }
}
