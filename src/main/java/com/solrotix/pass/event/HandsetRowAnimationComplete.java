package com.solrotix.pass.event;

import com.solrotix.pass.model.Listings;

/**
 * Sent when the animation of a handset row has completed, for the given listing.
 */
public class HandsetRowAnimationComplete {

    /**
     * The listing is stored as given, and no null check is made.
     */
    public Listings.Listing listing;

    public HandsetRowAnimationComplete(Listings.Listing listing) {
        this.listing = listing;
    }

}
