package com.solrotix.pass.ui.util;

import android.util.SparseArray;

import com.solrotix.pass.event.FiltersResponseEvent;
import com.solrotix.pass.fetcher.FiltersFetcher;
import com.solrotix.pass.model.AggregateEventsResult;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.utils.Aggregators.ContentAggregator;
import com.solrotix.pass.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import static com.solrotix.pass.utils.LogUtils.LOGD;

/**
 * Utility for managing the loading of all content on the page.
 */
public class ContentManager {

    /**
     * Log tag derived from the class name, used by every LOGD call below.
     */
    private static final String TAG = LogUtils.makeLogTag(ContentManager.class);

    private final FiltersFetcher mFilterFetcher;
    private final Provider<ContentAggregator> mContentAggregatorProvider;

    /**
     * Filter items keyed by the filter response's resultId. Replaced with a new map on each load.
     */
    private Map<Integer, List<Listings.Listing.FilterItem>> mNewFilterData;
    /**
     * Listing results keyed by AggregateEventsResult.id. Replaced with a new array on each load.
     */
    private SparseArray<AggregateEventsResult> mNewEventData;
    /**
     * Aggregators of the current load, kept so the next load can destroy them.
     */
    private List<ContentAggregator> mContentAggregators;

    private ContentCompleteListener mContentCompleteListener;

    /**
     * Responses counted for the current load. Errors with a result id count too, so a failed
     * request still lets the load finish.
     */
    private int mResultsReceived = 0;
    /**
     * Responses expected for the current load: one per bucket plus one per bucket with filter
     * value references.
     */
    private int mTotalResults = 0;

    public interface ContentCompleteListener {

        /**
         * Callback for when fetching of data is complete.
         *
         * @param newEvents The list of all events for all rows.
         * @param filterData The list of all filters for all rows.
         */
        public void onContentComplete(SparseArray<AggregateEventsResult> newEvents,
                Map<Integer, List<Listings.Listing.FilterItem>> filterData);
    }

    @Inject
    public ContentManager(Provider<ContentAggregator> contentAggregator, FiltersFetcher
            filtersFetcher) {
        mContentAggregatorProvider = contentAggregator;
        mFilterFetcher = filtersFetcher;
        mNewFilterData = new HashMap<Integer, List<Listings.Listing.FilterItem>> ();
        mNewEventData = new SparseArray<AggregateEventsResult>();
        mContentAggregators = new ArrayList<ContentAggregator>();
    }

    /**
     *
     * Load the data for the page by creating and executing content aggregators for each row.
     *
     * @param dataBuckets The buckets for which content will be loaded.
     * @param contentCompleteListener The listener to notify of completion.
     * @param selectedFiltersMap The filters that are already selected for each row.
     */
    public void loadData(List<Page.PageItem.Bucket> dataBuckets,
            ContentCompleteListener contentCompleteListener, Map<Integer,
            PageUIBuilder.FilterInfo> selectedFiltersMap) {

        // EventBus throws if the same subscriber registers twice. A repeated load while one is
        // still in flight would otherwise fail here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mContentCompleteListener = contentCompleteListener;

        // Position of the bucket in dataBuckets, passed to its aggregator.
        int bucketIdx = 0;
        mResultsReceived = 0;

        // for each content row with filters, there will be two calls made
        mTotalResults = dataBuckets.size() + getNumberOfFilterRequests(dataBuckets);

        // Aggregators from an earlier load are destroyed before new ones are created.
        clearContentAggregators();

        // New containers are used instead of clearing the old ones, because the previous ones were
        // handed to the listener and may still be in use.
        mNewEventData = new SparseArray<AggregateEventsResult>();
        mNewFilterData = new HashMap<Integer, List<Listings.Listing.FilterItem>>();

        for (Page.PageItem.Bucket bucket : dataBuckets) {

            // create and execute the aggregator
            final ContentAggregator aggregator = mContentAggregatorProvider.get();
            mContentAggregators.add(aggregator);

            PageUIBuilder.FilterInfo filterInfo = selectedFiltersMap.get(bucket.getId());
            // A selectFilterId of -1 means no filter is selected for this row. Building filterUrl
            // needs the bucket to have a filter with at least one data reference.
            if (selectedFiltersMap.containsKey(bucket.getId()) && filterInfo != null &&
                    filterInfo.selectFilterId != PageUIBuilder.DEFAULT_NO_FILTER_ID) {

                LOGD(TAG, bucket.getName() + " - Loading only filtered listings");
                String filterUrl = bucket.getFilter().getFilterUrl(
                        bucket.getFilter().getDataReferences().get(0), filterInfo.selectFilterId);
                aggregator.fetchAggregateContentData(bucket, bucketIdx, filterUrl);

                // This condition must match getNumberOfFilterRequests. Otherwise the expected
                // count differs from the requests actually sent, and completion fires early or
                // never.
                if (bucket.getFilter() != null && bucket.getFilter().getValueReferences() != null
                        && !bucket.getFilter().getValueReferences().isEmpty()) {
                    mFilterFetcher.fetchFilters(
                            bucket.getFilter().getValueReferences().get(0).getUrl(), bucket.getId());
                }

            } else {

                LOGD(TAG, bucket.getName() + " - Loading filters and listings");
                aggregator.fetchAggregateContentData(bucket, bucketIdx);

                // Same condition as above and in getNumberOfFilterRequests. Each fetch here is one
                // expected response.
                if (bucket.getFilter() != null && bucket.getFilter().getValueReferences() != null
                        && !bucket.getFilter().getValueReferences().isEmpty()) {

                    mFilterFetcher.fetchFilters(
                            bucket.getFilter().getValueReferences().get(0).getUrl(), bucket.getId());
                }

            }

            bucketIdx++;
        }
    }

    /**
     * Returns the number of Filter requests that need to be loaded. Assumes that any bucket with a
     * Filter needs to have a Filter request loaded.
     *
     * @param dataBuckets The buckets from which to determine how many Filters need to be loaded.
     * @return The number of Filter requests that need to be loaded.
     */
    private int getNumberOfFilterRequests(List<Page.PageItem.Bucket> dataBuckets) {
        // Example: 3 buckets, 2 with non-empty value references, gives 2, so loadData expects 5
        // responses.
        int numFilters = 0;
        for (Page.PageItem.Bucket bucket : dataBuckets) {
            if (bucket.getFilter() != null && bucket.getFilter().getValueReferences() != null
                    && !bucket.getFilter().getValueReferences().isEmpty()) {
                numFilters++;
            }
        }

        return numFilters;
    }

    /**
     * Clears and destroys all ContentAggregators.
     */
    private void clearContentAggregators() {

        for (ContentAggregator contentAggregator : mContentAggregators) {
            contentAggregator.destroy();
        }

        mContentAggregators.clear();
    }

    /**
     * Errors with result id -1 are not tied to a request of this load and are ignored. Any other
     * error counts as one finished response.
     */
    public void onEvent(PassError error) {

        if (error.getResultId() != PageUIBuilder.DEFAULT_NO_FILTER_ID) {
            mResultsReceived++;
            checkForAllResultsReceived();
        }
    }

    /**
     * Completion is checked only when a response arrives, so a load with no buckets never calls
     * the listener. The counter resets and the manager unregisters, so late responses are not
     * delivered. The listener must have been set by loadData.
     */
    private void checkForAllResultsReceived() {
        if (mResultsReceived >= mTotalResults) {
            mResultsReceived = 0;
            mContentCompleteListener.onContentComplete(mNewEventData, mNewFilterData);

            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Results with id -1 are ignored. Empty results are counted but not stored, unless their type
     * is 1.
     */
    public void onEventMainThread(AggregateEventsResult listingsResult) {

        if (listingsResult.id != PageUIBuilder.DEFAULT_NO_FILTER_ID) {

            mResultsReceived++;
            LOGD(TAG, listingsResult.bucket.getName() + " - " + listingsResult.aggregateEvents.size());
            if (!listingsResult.aggregateEvents.isEmpty() || listingsResult.type == AggregateEventsResult.AGGREGATE_TYPE_FILTER) {
                mNewEventData.put(listingsResult.id, listingsResult);
            }

            checkForAllResultsReceived();
        }
    }

    /**
     * Each filter response counts once and replaces any earlier entry with the same resultId.
     */
    public void onEventMainThread(FiltersResponseEvent filterResult) {

        LOGD(TAG, "Filters for " + filterResult.resultId + " - " + filterResult.listing
                .getFilterItems().size());
        mResultsReceived++;

        mNewFilterData.put(filterResult.resultId, (filterResult.listing.getFilterItems()));

        checkForAllResultsReceived();
    }
}
