package com.solrotix.pass.utils.Aggregators;

import com.solrotix.pass.fetcher.ListingsFetcher;
import com.solrotix.pass.model.Listings;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Aggregator class for composing multiple listings calls.
 * This class also handles registration/unregistration with the EventBus.
 * Object which extends BaseAggregator must call #destroy during destruction point to prevent memory leaks
 *
 */
public abstract class BaseAggregator<T> {

  /**
   * Listings Fetcher. Implementation of this must be included in extended objects
   */
  protected ListingsFetcher mListingsFetcher;

  /**
   * Result ID for keeping track of listings data
   */
  protected int mResultId;

  /**
   * Listings object for aggregating listings data
   */
  protected Listings mAggregateListings;

  /**
   * Queue of items still to fetch. Subclasses remove from the front, one per completed listings
   * response.
   */
  protected List<T> mDataList;


  /**
   * Called after each matching listings response. It must either start the next fetch or finish,
   * or the aggregation stalls.
   */
  protected abstract void processNextItem();

  /**
   * Resets the aggregate listings object
   */
  public void resetAggregateData() {
    mAggregateListings = new Listings();
    mAggregateListings.listings = new ArrayList<>();
  }

  /**
   * Every Listings posted on the bus arrives here. Only those with this aggregator's result ID are
   * kept, so two aggregators must not share an ID.
   */
  public void onEvent(Listings listings) {
    if (listings.resultID == mResultId) {
      mAggregateListings.listings.addAll(listings.listings);
      processNextItem();
    }
  }

  /**
   * This method unregisters the base aggregator with the {@link de.greenrobot.event.EventBus EventBus}.
   * This should be called during the destruction point of an object which extends the BaseAggregator
   * Otherwise, memory leaks will occur.
   */
  public void destroy() {
    // Checking first allows calling this whether or not a fetch is still running.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }


}
