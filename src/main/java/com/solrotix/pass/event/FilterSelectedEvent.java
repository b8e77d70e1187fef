package com.solrotix.pass.event;

/**
 * Sent whenever the user selects a filter; carries the bucket id and the
 * filter id of the selection.
 */
public class FilterSelectedEvent {
    /**
     * The fields are public and not final, so any receiver of the event can change them.
     */
    public int bucketId;
    public int filterId;

    /**
     * Constructor for FilterSelected event.
     *
     * @param bucketId bucket id
     * @param filterId filter id
     */
    public FilterSelectedEvent(int bucketId, int filterId) {
        this.bucketId = bucketId;
        this.filterId = filterId;
    }
}
