package com.solrotix.pass.model;

import com.solrotix.pass.utils.ListingsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups listings that share an eventId. The first listing passed in sets the id.
 */
public class Event {

    // String that identifies the Event.
    String eventId;

    // All of the Listing Items that are represented by the Event.
    List<Listings.Listing> listingList = new ArrayList<>();

    public Event(Listings.Listing listing){
        listingList.add(listing);
        eventId = listing.getEventId();
    }

    // get the "first" listing for this event.
    public Listings.Listing getFirstListing(){
        return ListingsUtils.getFirstListing(listingList);
    }

    public List<Listings.Listing> getListingList() {
        return listingList;
    }

    // Events are only considered equal if their eventIds match and are non-empty.
    @Override
    public boolean equals(Object other) {
        // An empty or missing eventId equals nothing, not even itself, so each such listing ends
        // up as its own Event.
        return other instanceof Event &&
                this.eventId != null && !this.eventId.isEmpty() &&
                this.eventId.equals(((Event) other).eventId);
    }

    // Create a list of Events from Listings.
    // While they might not occur consecutive in the Listing List they will be part of the same object.
    // The order of the "Listings" in each bind is maintained using List<>
    public static List<Event> CreateEventsFromListings(final Listings listings){
        List<Event> aggregateEvents = new ArrayList<Event>();
        for (Listings.Listing listing: listings.getListings()) {
            Event newEvent = new Event(listing);
            // indexOf relies on equals, so each listing scans all Events so far. For example, ids
            // A, B, A give two Events, and A holds two listings.
            int itemIndex = aggregateEvents.indexOf(newEvent);

            if (itemIndex == -1) {
                aggregateEvents.add(newEvent);
            } else {
                aggregateEvents.get(itemIndex).getListingList().add(listing);
            }
        }

        return aggregateEvents;
    }

    // Limit the number of results to the buckets maximum display size.
    public static List<Event> LimitEventsListToMaxSize(List<Event> eventList,
                                                       Page.PageItem.Bucket bucket){

        if(bucket != null && eventList != null) {
            int displayLimit = bucket.getDisplayLimit();
            // A displayLimit of 0 means no limit. With a limit of 5 and 8 events, the first 5 are
            // kept. subList returns a view backed by the original list.
            if (displayLimit != 0 && eventList.size() > displayLimit) {
                eventList = eventList.subList(0, displayLimit);
            }
        }

        return eventList;
    }

    // Checks if the Events in a list are all the same as the Events in another list.
    public static boolean EventArraysAreEqual(List<Event> firstList, List<Event> secondList){
        // Order matters: the same events in a different order count as unequal. Neither list may
        // be null.
        boolean areEqual = true;
        if(firstList.size() != secondList.size()){
            areEqual = false;
        } else {
            // If two Events don't match the list is no longer equal
            for (int i=0,size=firstList.size(); i< size; i++){
                if(!firstList.get(i).equals(secondList.get(i))) {
                    areEqual = false;
                    break;
                }
            }
        }
        return areEqual;
    }
}
