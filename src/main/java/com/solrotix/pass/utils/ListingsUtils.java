/*
 * Helpers for listings. One builds a label array with the bucket's first filter value ahead of the
 * tour filter names. The other picks a default listing, preferring English listings that have no
 * subtype.
 */
package com.solrotix.pass.utils;

import android.text.TextUtils;

import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;

import java.util.ArrayList;
import java.util.List;

public class ListingsUtils {

    public static String[] createFilterNamesFromFilterItems(Page.PageItem.Bucket pageItem, List<Listings.Listing.FilterItem> filterTour) {

        // One slot more than the tour, because index 0 holds the bucket's starting filter name.
        String[] filterNames = new String[filterTour.size() + 1];

        // The bucket must have at least one value reference; an empty list makes get(0) throw.
        Page.PageItem.Bucket.Filter.ValueReference startingFilterValue = pageItem.getFilter().getValueReferences().get(0);

        filterNames[0] = startingFilterValue.getName();

        int idx = 1;
        for (Listings.Listing.FilterItem filterItem : filterTour) {

            filterNames[idx] = filterItem.getName();
            idx++;
        }
        return filterNames;
    }

    public static Listings.Listing getFirstListing(List<Listings.Listing> listings){
        Listings.Listing chosenListing = null;

        // An empty list skips this case and reaches listings.get(0) below, which throws
        // IndexOutOfBoundsException.
        if (listings.size() == 1){
            chosenListing = listings.get(0);
        } else {
            //With more than one listing, prefer listings with a language code of "en" (for english).
            List<Listings.Listing> enListings = new ArrayList<>();
            for (Listings.Listing listing : listings) {
                if ("en".equals(listing.getLanguageCode())) {
                    enListings.add(listing);
                }
            }
            // With codes "es", "en", "en", where the first "en" has subtype "alt" and the second
            // has none, the loop below picks the third listing.
            if (enListings.size() == 1){
                chosenListing = enListings.get(0);
            } else if (enListings.size() > 1) {
                //With two or more "en" listings, select the first one that has no subtype.
                for (Listings.Listing listingEn : enListings) {
                    if (TextUtils.isEmpty(listingEn.getSubType())) {
                        chosenListing = listingEn;
                        break;
                    }
                }
            }
            // Reached when no listing is "en", or when every "en" listing has a subtype; index 0
            // is then chosen even if it is not English.
            if (chosenListing == null) {
                //default, take whatever is at the top
                chosenListing = listings.get(0);
            }
        }
        return chosenListing;
    }

}
