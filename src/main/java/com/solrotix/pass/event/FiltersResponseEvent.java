package com.solrotix.pass.event;

import com.solrotix.pass.model.Listings;

/**
 * Carries the result id and listing of a filters response.
 */
public class FiltersResponseEvent {
    /**
     * The constructor stores the listing as passed, without a null check.
     */
    public int resultId;
    public Listings.Listing listing;

    public FiltersResponseEvent(int resultId, Listings.Listing listing) {
        this.resultId = resultId;
        this.listing = listing;
    }
}
