/*
 * Reports that an HTTP download has started and ignores both int parameters and the payload.
 */
package com.solrotix.pass.player.event;

import com.solrotix.pass.player.PlayerEventListener;

public class VideoHttpStartDownloadEventProcessor implements TelviNexEventProcessor{

    @Override
    public void processTelviNexEvent(PlayerEventListener listener, int nParam1, int nParam2, Object obj) {
        listener.onVideoHttpStartDownload();
    }
}
