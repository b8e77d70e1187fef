package com.solrotix.pass.event;

/**
 * Sending this event will hide the carousel.
 */
public class HideCarouselEvent {
    /**
     * Carries no data; the event type alone is the signal.
     */
    public HideCarouselEvent() {
    }
}
