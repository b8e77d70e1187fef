package com.solrotix.pass.utils.Aggregators;

import com.solrotix.pass.event.HideCarouselEvent;
import com.solrotix.pass.fetcher.ListingsFetcher;
import com.solrotix.pass.model.AggregateEventsResult;
import com.solrotix.pass.model.Event;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.utils.FeaturedType;
import com.solrotix.pass.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Fetches listings for featured items one at a time, skipping unknown types. Posts one combined
 * result with no bucket or type.
 */
public class FeaturedAggregator extends BaseAggregator<Page.PageItem.BaseItem> {

  private static final String TAG = LogUtils.makeLogTag(FeaturedAggregator.class);

  /**
   * Default Constructor
   *
   * @param listingsFetcher - Listings Fetcher object handled by Dagger
   */
  @Inject
  public FeaturedAggregator(ListingsFetcher listingsFetcher) {
    mListingsFetcher = listingsFetcher;
    mAggregateListings = new Listings();
    mAggregateListings.listings = new ArrayList<>();
  }

  /**
   * This method sets the featured items and the result ID before
   * starting to fetch the data.
   *
   * @param featuredList - List of items initialized by the activity
   * @param resultId   - Result ID for keeping track of which listing is which
   */
  public void fetchAggregateListingsData(List<Page.PageItem.BaseItem> featuredList, int resultId) {

    // Resets aggregate listings object
    resetAggregateData();

    // Registers with the EventBus if not already registered
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    } else {
      LogUtils.LOGE(TAG, "Duplicate aggregate registration");
    }

    // The caller's list is used directly and emptied as items are processed.
    mDataList = featuredList;
    mResultId = resultId;

    // Starts insertion
    processNextItem();
  }

  @Override
  protected void processNextItem() {
    if (mDataList.isEmpty()) {

      // All items have been processed
      onListingsComplete();
    } else {

      // Removes the top item from the queue
      Page.PageItem.BaseItem item = mDataList.remove(0);

      // Type matching ignores case.
      if (FeaturedType.LISTING.getEventStr().equalsIgnoreCase(item.getType())) {
        processListingType(item);

      } else if (FeaturedType.PRODUCT.getEventStr().equalsIgnoreCase(item.getType())) {
        processProductType(item);

      } else {
        LogUtils.LOGE(TAG, "Unknown featured item: " + item.getType());

        // Continues if encounters bad item
        processNextItem();
      }
    }
  }

  private void processListingType(Page.PageItem.BaseItem featuredItem) {
    mListingsFetcher.fetchListingsData(featuredItem.getUrl(), mResultId);
  }

  private void processProductType(Page.PageItem.BaseItem featuredItem) {

    if (isProductDataValid(featuredItem)) {
      Listings.Listing listing = new Listings.Listing();

      // Sets necessary data from product to service listings
      listing.setType(featuredItem.getType());
      listing.setShortName(featuredItem.getName());
      listing.setLargeImageUrl(featuredItem.getImageUrl());
    }

    // Product items need no network fetch, so the queue advances immediately.
    processNextItem();
  }



  private void onListingsComplete() {

    // Unregisters from the EventBus
    EventBus.getDefault().unregister(this);

    // Stuffs all retrieved listings into an event and posts it
    AggregateEventsResult result = new AggregateEventsResult();

    result.aggregateEvents = Event.CreateEventsFromListings(mAggregateListings);
    // Unlike ContentAggregator, no bucket or type is set on this result.
    result.id = mResultId;

    EventBus.getDefault().post(result);
  }

  /**
   * A product counts only when type, name and image URL are all non-null.
   */
  private boolean isProductDataValid(Page.PageItem.BaseItem productHolder) {
    return productHolder.getType() != null &&
      productHolder.getName() != null &&
      productHolder.getImageUrl() != null;
  }

  /**
   * Handles only LISTING errors with result ID -1. Every registered FeaturedAggregator receives
   * them, whatever its own ID.
   */
  public void onEvent(PassError error) {

    // Handles listing errors reported without a result id
    if (error.getErrorReason().equals(PassError.ErrorReason.LISTING) && error.getResultId() == -1) {
      // Nothing fetched and nothing left means the carousel is hidden and no result is posted.
      if (mDataList.isEmpty() && mAggregateListings.getNumberOfListings() == 0) {
        EventBus.getDefault().post(new HideCarouselEvent());
      } else if (mDataList.isEmpty()) {
        onListingsComplete();
      } else {
        // Skips the failed item and continues with the rest.
        processNextItem();
      }
    }
  }
}
