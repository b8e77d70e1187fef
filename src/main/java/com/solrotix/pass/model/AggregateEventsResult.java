package com.solrotix.pass.model;

import java.util.List;

// Events aggregated from listings, optionally tied to the bucket they belong to.
public class AggregateEventsResult {

    /**
     * type holds either AGGREGATE_TYPE_BASE or AGGREGATE_TYPE_FILTER.
     */
    public static final int AGGREGATE_TYPE_BASE = 0;
    public static final int AGGREGATE_TYPE_FILTER = 1;

    public int type;
    public List<Event> aggregateEvents;
    public int id;
    public Page.PageItem.Bucket bucket;
}
