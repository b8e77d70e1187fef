/*
 * Shows one horizontal row of events for a page bucket, with a title and an optional filter
 * spinner. loadData stores the bucket and asks the aggregator for content and the filters fetcher
 * for filter names. Both answers come back later as EventBus events, which the onEventMainThread
 * handlers match to this row by bucket id. The view only listens to the bus while attached to a
 * window, so results posted while detached never reach it. Spinner choices refetch the content
 * with the chosen filter and post the choice on the bus, and taps on a row item are posted as
 * ContentRowItemClicked.
 */
package com.solrotix.pass.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.event.FilterSelectedEvent;
import com.solrotix.pass.event.FiltersResponseEvent;
import com.solrotix.pass.fetcher.FiltersFetcher;
import com.solrotix.pass.model.AggregateEventsResult;
import com.solrotix.pass.model.Event;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.ui.adapters.BaseContentRowAdapter;
import com.solrotix.pass.ui.adapters.TabletContentRowAdapter;
import com.solrotix.pass.utils.Aggregators.ContentAggregator;
import com.solrotix.pass.utils.ListingsUtils;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.utils.NetworkUtils;
import com.solrotix.pass.utils.ResourceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ContentRowView extends LinearLayout implements BaseContentRowAdapter.ContentRowClickListener {

    private final static String TAG = LogUtils.makeLogTag(ContentRowView.class);

    private final ImageLoader mImageLoader;
    private final ContentAggregator mContentAggregator;
    private final FiltersFetcher mFiltersFetcher;

    private TabletContentRowAdapter mAdapter;

    /**
     * Events the adapter currently shows. onContentRowClicked indexes it by adapter position, so
     * it must stay in step with the adapter.
     */
    private List<Event> mEvents;
    /**
     * Spinner position last acted on: 0 is the no-filter entry, and position n means mFilterItems
     * entry n-1.
     */
    private int mSelectedFilterIndex = 0;
    /**
     * Filter items behind spinner positions 1 and up; null until filters arrive or are
     * preselected.
     */
    private List<Listings.Listing.FilterItem> mFilterItems;
    private String mTitle;
    /**
     * Bucket this row shows; null until loadData or loadDataForPreselectedFilter runs, and every
     * fetch and id check depends on it.
     */
    private Page.PageItem.Bucket mBucket;

    @Bind(R.id.view_content_row_title) TextView mTitleTextView;
    @Bind(R.id.view_content_row_listview) RecyclerViewWithProgressIndicator mRecyclerViewWithProgressIndicator;
    @Bind(R.id.tablet_events_filter) Spinner mFilterSpinner;

    /**
     * Bus message telling subscribers which listing was tapped and, when known, where.
     */
    public static class ContentRowItemClicked {
        public Listings.Listing itemClicked;
        public Point touchPoint;

        /**
         * Leaves touchPoint null.
         */
        public ContentRowItemClicked(Listings.Listing listing) {
            this.itemClicked = listing;
        }

        public ContentRowItemClicked(Listings.Listing listing, Point point) {
            this.itemClicked = listing;
            this.touchPoint = point;
        }
    }

    /**
     * The adapter and bound views are ready when the constructor returns, but no data loads until
     * loadData is called.
     */
    public ContentRowView(Context context, ImageLoader imageLoader, ContentAggregator contentAggregator, FiltersFetcher filtersFetcher) {
        super(context);
        this.mImageLoader = imageLoader;
        this.mContentAggregator = contentAggregator;
        this.mFiltersFetcher = filtersFetcher;

        inflateView();
    }

    /**
     * Order matters: the adapter must exist before initUI hands it to the list, and initUI needs
     * the fields that ButterKnife.bind fills from the inflated layout.
     */
    private void inflateView() {
        mAdapter = new TabletContentRowAdapter(getContext(), new ArrayList<Event>(), mImageLoader);
        mAdapter.setContentRowClickListener(this);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_content_row, this, true);
        ButterKnife.bind(this, view);
        initUI();
    }

    private void initUI() {
        mTitleTextView.setTypeface(VideoApp.Fonts.BENTON);
        // Items scroll sideways, in normal rather than reversed order.
        mRecyclerViewWithProgressIndicator.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
        mRecyclerViewWithProgressIndicator.setAdapter(mAdapter);

        ResourceUtils.increaseClickableArea(mFilterSpinner);
    }

    private void setTitle(String title) {
        mTitle = title;
        mTitleTextView.setText(mTitle);
    }

    /**
     * Stores the list and refreshes the adapter together, so tap positions map to the same events.
     */
    private void setListings(List<Event> events) {
        mEvents = events;
        mAdapter.updateListings(events);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // We need to remove all the items from the layout manager so that it doesn't get confuse when
        // transitioning between landscape/portrait
        mRecyclerViewWithProgressIndicator.mRecyclerView.getLayoutManager().removeAllViews();
        mRecyclerViewWithProgressIndicator.mRecyclerView.getLayoutManager().requestLayout();
    }

    @Override
    public void onContentRowClicked(int position, View view, Point touchPoint) {
        // Only the first listing of the tapped event is sent on.
        Listings.Listing listing = mEvents.get(position).getFirstListing();
        EventBus.getDefault().post(new ContentRowItemClicked(listing, touchPoint));
    }

    @OnItemSelected(R.id.tablet_events_filter)
    public void onFilterTextClicked(final int position) {
        LogUtils.LOGD(TAG, "Filter selected at postion: " + position);

        // Reselecting the current position does nothing, so there is no duplicate fetch or bus
        // post; a callback for position 0 while the index is still 0 is ignored as well.
        if(position != mSelectedFilterIndex) {
            mSelectedFilterIndex = position;
            // The choice is posted before any fetch, even when offline.
            persistFilterSelection(position);

            // Scrolls the row back to its first item so the new results start from the beginning.
            mRecyclerViewWithProgressIndicator.resetListViewPosition();

            if(NetworkUtils.hasInternet(getContext())) {
                // The progress indicator stays up until the aggregator's result arrives in
                // onEventMainThread.
                mRecyclerViewWithProgressIndicator.displayProgress();

                // Now get the Filter url so we can fetch the data with the filter.
                // No filter selected. We will refresh the data with the original url, minus the filter.
                if(position == 0) {
                    mContentAggregator.fetchAggregateContentData(mBucket, mBucket.getId());
                } else {
                    // Filter item selected. We can get its url and refetch our data using the filter id.
                    String urlForLocalDataReference = mBucket.getFilter().getFilterUrl(mBucket.getFilter().getDataReferences().get(0), mFilterItems.get(position - 1).getId());
                    // Example: spinner position 2 selects mFilterItems.get(1), whose id is
                    // combined with the filter's first data reference to build the url.
                    mContentAggregator.fetchAggregateContentData(mBucket, mBucket.getId(), urlForLocalDataReference);
                }
            }
            else {
                // Offline, the selection is still recorded and posted, but the row shows an error
                // instead of fetching.
                mRecyclerViewWithProgressIndicator.setError(getContext().getString(R.string.no_internet_connection));
            }
        }
    }

    /**
     * Posts the bucket id with the chosen filter id, or -1 for the no-filter entry, using the same
     * position-minus-one mapping as onFilterTextClicked.
     */
    private void persistFilterSelection(final int position) {
        if (position == 0) {
            // Position of zero is meant to signal that no filter was selected.
            EventBus.getDefault().post(new FilterSelectedEvent(mBucket.getId(), -1));
        } else {
            EventBus.getDefault().post(new FilterSelectedEvent(mBucket.getId(), mFilterItems.get(position - 1).getId()));
        }
    }

    /**
     * Starts both requests at once. Results arrive later through the bus handlers, so the row
     * shows nothing new until onEventMainThread runs.
     */
    public void loadData(Page.PageItem.Bucket bucket) {
        LogUtils.LOGD(TAG, bucket.getName() + " - " + "Loading data normally");

        this.mBucket = bucket;
        setTitle(this.mBucket.getName());

        // Get list of items for this Content Row
        mContentAggregator.fetchAggregateContentData(bucket, bucket.getId());

        // Get the filter items if they exist for this Bucket
        if(bucket.getFilter() != null && bucket.getFilter().getValueReferences() != null && !bucket.getFilter().getValueReferences().isEmpty()) {
            // Only the first value reference's url is used for the filter request.
            mFiltersFetcher.fetchFilters(bucket.getFilter().getValueReferences().get(0).getUrl(), bucket.getId());
        } else {
            // Without filter value references the spinner is hidden, and nothing in this path
            // shows it again.
            mFilterSpinner.setVisibility(GONE);
        }
    }

    /**
     * Restores a filter chosen earlier without a filters request: the given list becomes the
     * spinner entries and the matching item is selected.
     */
    public void loadDataForPreselectedFilter(Page.PageItem.Bucket bucket, int selectedFilterId, List<Listings.Listing.FilterItem> filters) {
        LogUtils.LOGD(TAG, bucket.getName() + " - " + "Loading data for preselected filter");

        this.mBucket = bucket;

        setTitle(bucket.getName());

        // Set the filter list and item so that the user doesn't have to choose a filter
        mFilterItems = filters;
        displayFilterSpinner();

        // Set filter selection
        for(int i = 0; i < filters.size(); i++) {
            if(selectedFilterId == filters.get(i).getId()) {
                mSelectedFilterIndex = i;
                // Spinner entries are offset by one for the no-filter entry, so a match at i = 0
                // selects spinner position 1. If no id matches, the selection is left unchanged.
                mFilterSpinner.setSelection(i+1);
                break;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here lets the bus deliver to both onEventMainThread handlers on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mContentAggregator.destroy();
    }

    /**
     * Aggregate results are shared by every row, so only those whose id matches this row's bucket
     * are used.
     */
    public void onEventMainThread(AggregateEventsResult aggregateEventsResult) {
        if(mBucket != null && aggregateEventsResult.id == mBucket.getId()) {
            LogUtils.LOGD(TAG, "Listings for " + mBucket.getName() + " : " + aggregateEventsResult.aggregateEvents.size());
            mRecyclerViewWithProgressIndicator.displayRecyclerView();

            // With results, the list is trimmed by Event.LimitEventsListToMaxSize for this bucket
            // and the row is made visible. With none, a filtered row shows a no-results message,
            // while an unfiltered row hides itself entirely.
            if (!aggregateEventsResult.aggregateEvents.isEmpty()) {
                setListings(Event.LimitEventsListToMaxSize(aggregateEventsResult.aggregateEvents, aggregateEventsResult.bucket));
                setVisibility(VISIBLE);
            } else {
                if(mSelectedFilterIndex != 0) {
                    mRecyclerViewWithProgressIndicator.setError(getContext().getString(R.string.filter_no_results));
                } else {
                    setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Takes the filter items sent for this bucket's id and rebuilds the spinner from them.
     */
    public void onEventMainThread(FiltersResponseEvent filterResult) {
        if(filterResult.resultId == mBucket.getId()) {
            mFilterItems = filterResult.listing.getFilterItems();
            displayFilterSpinner();
        }
    }

    /**
     * Builds one spinner entry per name that ListingsUtils returns, then shows the spinner,
     * undoing the GONE set in loadData.
     */
    private void displayFilterSpinner() {
        String[] filterNames = ListingsUtils.createFilterNamesFromFilterItems(mBucket, mFilterItems);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, filterNames);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mFilterSpinner.setAdapter(adapter);
        mFilterSpinner.setVisibility(VISIBLE);
    }
}
