package com.solrotix.pass.utils.Aggregators;

import com.solrotix.pass.fetcher.ListingsFetcher;
import com.solrotix.pass.model.AggregateEventsResult;
import com.solrotix.pass.model.Event;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * This class will fetch multiple {@link com.solrotix.pass.model.Listings Listings} for each
 * {@link com.solrotix.pass.model.Page.PageItem.Bucket Bucket} and compose them into one result
 * which is posted on the EventBus.
 *
 */
public class ContentAggregator extends BaseAggregator<Page.PageItem.Bucket.ContentReference> {

  /**
   * Log tag
   */
  private static final String TAG = LogUtils.makeLogTag(ContentAggregator.class);

  /**
   * {@link com.solrotix.pass.model.Page.PageItem.Bucket Bucket} object for this class to fetch data
   */
  protected Page.PageItem.Bucket mBucket;

  /**
   * Filter Url String to fetch in place of the item urls. Can also be null if no filtering is needed
   */
  private String mFilterUrl;

  /**
   * Type of aggregate step the class will be on
   */
  private int mType;

  /**
   * Default Constructor
   *
   * @param listingsFetcher - Listings Fetcher object handled by Dagger
   */
  @Inject
  public ContentAggregator(ListingsFetcher listingsFetcher) {
    mListingsFetcher = listingsFetcher;
    mAggregateListings = new Listings();
    mAggregateListings.listings = new ArrayList<>();
  }


  /**
   * Fetches each content reference's own URL and tags the result with type 0.
   */
  public void fetchAggregateContentData(Page.PageItem.Bucket bucket, int resultId) {
    mFilterUrl = null;
    mType = AggregateEventsResult.AGGREGATE_TYPE_BASE;

    fetchData(bucket, resultId);
  }

  /**
   * This method sets the filter url before fetching the data of the
   * {@link com.solrotix.pass.model.Page.PageItem.Bucket Bucket}.
   *
   * @param bucket    - Bucket object initialized by the activity
   * @param resultId  - Result ID for keeping track of which listing is which
   * @param filterUrl - Url fetched for each item of the bucket
   */
  public void fetchAggregateContentData(Page.PageItem.Bucket bucket, int resultId, String filterUrl) {

    mFilterUrl = filterUrl;
    // Type 1 marks the result as coming from a filtered run.
    mType = AggregateEventsResult.AGGREGATE_TYPE_FILTER;

    fetchData(bucket, resultId);
  }

  private void fetchData(Page.PageItem.Bucket bucket, int resultId) {

    // Registers with the EventBus if not already registered
    if (!EventBus.getDefault().isRegistered(this)) {
      // Registration must come before the first fetch, since responses arrive through the bus.
      EventBus.getDefault().register(this);
    } else {
      LogUtils.LOGE(TAG, "Duplicate aggregate registration");
    }

    mBucket = bucket;
    // Copied so that removing queue items leaves the bucket's own list untouched.
    mDataList = new ArrayList<>(mBucket.getContentReferences());

    // Resets aggregate listings object
    resetAggregateData();

    // Set before processNextItem because each fetch is keyed by this ID.
    mResultId = resultId;

    // Starts insertion
    processNextItem();
  }

  @Override
  protected void processNextItem() {
    // An empty bucket completes at once with an empty result.
    if (mDataList.isEmpty()) {

      // All items have been processed
      onListingsComplete();
    } else {

      // Removes the top item from the queue
      Page.PageItem.BaseItem bucket = mDataList.remove(0);

      // Fetches the filter url instead of the item url when one is set
      if (mFilterUrl == null) {
        mListingsFetcher.fetchListingsData(bucket.getUrl(), mResultId);
      } else {
        // With a filter URL set, that one URL stands for all the content references, so it is
        // fetched once and the queue is emptied.
        mDataList.clear();
        mListingsFetcher.fetchListingsData(mFilterUrl, mResultId);
      }

    }
  }

  /**
   * Unregisters so later Listings with the same ID are ignored. A new fetch registers again.
   */
  private void onListingsComplete() {

    // Unregisters from the EventBus
    EventBus.getDefault().unregister(this);

    AggregateEventsResult result = new AggregateEventsResult();

    result.aggregateEvents = Event.CreateEventsFromListings(mAggregateListings);
    result.id = mResultId;
    result.bucket = mBucket;
    // Lets subscribers tell filtered results from unfiltered ones for the same bucket.
    result.type = mType;

    EventBus.getDefault().post(result);
  }

}
