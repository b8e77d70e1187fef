/*
 * Passes a size change to the listener with the two int parameters in the same order and ignores
 * the payload.
 */
package com.solrotix.pass.player.event;

import com.solrotix.pass.player.PlayerEventListener;

public class VideoSizeChangedEventProcessor implements TelviNexEventProcessor{

    @Override
    public void processTelviNexEvent(PlayerEventListener listener, int nParam1, int nParam2, Object obj) {
        listener.onVideoSizeChange(nParam1, nParam2);
    }
}
