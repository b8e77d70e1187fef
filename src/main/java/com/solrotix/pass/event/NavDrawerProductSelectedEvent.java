package com.solrotix.pass.event;

/**
 * Sent when a product is selected from the nav drawer.
 */
public class NavDrawerProductSelectedEvent {

    /**
     * Carries no data, so it does not say which product was selected.
     */
    public NavDrawerProductSelectedEvent() {
    }
}
