/*
 * Decodes the first int parameter as an adaptive-streaming info code. Of those codes, only bitrate
 * changes reach the listener.
 */
package com.solrotix.pass.player.event;

import com.solrotix.pass.player.PlayerEventListener;
import com.solrotix.pass.utils.LogUtils;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;

public class VideoStreamingInfoEventProcessor implements TelviNexEventProcessor {

    private static final String TAG = LogUtils.makeLogTag(VideoStreamingInfoEventProcessor.class);

    @Override
    public void processTelviNexEvent(PlayerEventListener listener, int nParam1, int nParam2, Object obj) {
        VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT info =
                VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(nParam1);

        // Only bitrate changes are forwarded, with the second int parameter as the new bitrate
        // value. Every other info code is ignored, and the payload is never read.
        if (info == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT
                .VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE) {
            listener.onBitRateChanged(nParam2);
        }
    }

}
