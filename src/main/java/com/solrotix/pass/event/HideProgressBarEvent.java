package com.solrotix.pass.event;

/**
 * Sending this event will hide the progressbar.
 */

public class HideProgressBarEvent {
    /**
     * Carries no data; receiving the event is itself the request.
     */
    public HideProgressBarEvent() {
    }
}
