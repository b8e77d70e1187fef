/*
 * Contract for turning one player event's two int parameters and payload into listener callbacks.
 */
package com.solrotix.pass.player.event;

import com.solrotix.pass.player.PlayerEventListener;

public interface TelviNexEventProcessor {
    void processTelviNexEvent(PlayerEventListener listener, int nParam1, int nParam2, Object obj);
}
