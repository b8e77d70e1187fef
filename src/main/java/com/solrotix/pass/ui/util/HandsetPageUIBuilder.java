package com.solrotix.pass.ui.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.solrotix.pass.R;
import com.solrotix.pass.event.NavDrawerProductSelectedEvent;
import com.solrotix.pass.model.AggregateEventsResult;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.ui.adapters.EventTabAdapter;
import com.solrotix.pass.ui.fragments.HandheldListFragment;
import com.solrotix.pass.utils.ContentType;
import com.solrotix.pass.views.CarouselView;
import com.solrotix.pass.views.ContentRowView;
import com.solrotix.pass.views.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Utility for building the UI for handheld devices.
 */
public class HandsetPageUIBuilder extends PageUIBuilder implements
        ContentManager.ContentCompleteListener {

    /**
     * Bundle key for the pager position saved in saveUIState.
     */
    private final String SELECTED_ROW_KEY = "selected_row_key";

    private List<Page.PageItem.Bucket> mBuckets;
    private List<Fragment> mContentFragments;
    private SlidingTabLayout mTabs;
    private ViewPager mEventsPager;
    private EventTabAdapter mContentAdapter;
    private final ContentManager mContentManager;

    /**
     * Row to show when the pager is next set up or updated. This is stored only and applied in
     * setupViewPager.
     */
    private int mPreselectedRow = 0;

    @Inject
    public HandsetPageUIBuilder(Context context, ContentManager contentManager,
                                CarouselView carouselView, Provider<ContentRowView> contentRowViewProvider) {
        super(context, carouselView, contentRowViewProvider);
        mContentFragments = new ArrayList<>();
        mContentManager = contentManager;
    }


    @Override
    protected void removeContentRow(int rowIndex) {
        // Removal only happens before the adapter exists. After that the adapter is built on this
        // same list, so later calls do nothing. Indexes past the end are ignored.
        if (mContentAdapter == null && mContentFragments.size() > rowIndex) {
            mContentFragments.remove(rowIndex);
        }
    }

    @Override
    protected void createContentRows(Page page) {
        // Collect the content Buckets and load the data for each content row
        mBuckets = new ArrayList<>();
        for (Page.PageItem.Bucket bucket : page.getBuckets()) {

            // Navigation buckets build the drawer and never become content rows.
            if (ContentType.NAVIGATION.getContentTypeString().equalsIgnoreCase(bucket.getType())) {
                addNavigationDrawer(bucket);
            } else {
                // Buckets with id 0 get a local id before their id is used as a key for selected
                // filters and loaded data.
                if (bucket.getId() == 0) {
                    bucket.generateLocalId();
                }
                mBuckets.add(bucket);
            }
        }

        mContentManager.loadData(mBuckets, HandsetPageUIBuilder.this, mSelectedFiltersMap);
    }

    /**
     * Sets up or updates the ViewPager once data has been loaded.
     *
     * @param newEvents The list of all events for all rows.
     * @param newFilterData The list of all filters for all rows.
     */
    private void setupViewPager(SparseArray<AggregateEventsResult> newEvents,
            Map<Integer, List<Listings.Listing.FilterItem>> newFilterData) {

        // create the adapter and pager on first call to this function
        if (mEventsPager == null) {
            mTabs = (SlidingTabLayout) mContainer.findViewById(R.id.featured_handheld_tab_layout);
            mTabs.setCustomTabView(R.layout.handheld_tab_layout, R.id.handheld_tab_title);
            mTabs.setSelectedIndicatorColors(mContext.getResources().getColor(R.color.primary_2));
            mTabs.setDistributeEvenly(true);

            mEventsPager = (ViewPager) mContainer.findViewById(R.id.featuredhandheld_pager);
            mContentAdapter = new EventTabAdapter(mActivity.getSupportFragmentManager(), mContentFragments);
            mEventsPager.setAdapter(mContentAdapter);
            // Keeps up to 4 pages on each side of the current one alive.
            mEventsPager.setOffscreenPageLimit(4);

            // Data is set and the current item is chosen before the tabs are bound, so the tabs
            // reflect the preselected row.
            mContentAdapter.updateData(newEvents, newFilterData, mSelectedFiltersMap);

            // update the view on which row is currently selected (i.e. after orientation change)
            mEventsPager.setCurrentItem(mPreselectedRow);
            mTabs.setViewPager(mEventsPager);

        } else {
            // When updateData returns true, the row is reselected and the tabs are rebound.
            // Otherwise the tab titles are only refreshed.
            if (mContentAdapter.updateData(newEvents, newFilterData, mSelectedFiltersMap)) {
                // reset the selected row to scroll to
                mEventsPager.setCurrentItem(mPreselectedRow);
                mTabs.refreshTabs();
                mTabs.setViewPager(mEventsPager);
            }
            else {
                mTabs.refreshTabs();
            }
        }
    }

    @Override
    public void onContentComplete(SparseArray<AggregateEventsResult> newEvents,
            Map<Integer, List<Listings.Listing.FilterItem>> newFilterData) {


        setupViewPager(newEvents, newFilterData);
    }

    /**
     * Returns to the first row. Does nothing before the first load completes.
     */
    public void onEvent(NavDrawerProductSelectedEvent event) {
        if (mEventsPager != null) {
            mEventsPager.setCurrentItem(0);
        }
    }

    /**
     * Check if the current featured row listfragment is animating or not
     *
     * @return boolean listfragment animating or not
     */
    public boolean isHandsetListItemAnimating() {
        // Assumes every page fragment is a HandheldListFragment.
        final HandheldListFragment fragment = (HandheldListFragment) getCurrentFragment();
        return fragment != null && fragment.isListItemAnimating();
    }

    /**
     * Returns the fragment in the View Pager that is currently visible.
     *
     * @return The currently visible fragment
     */
    private Fragment getCurrentFragment() {

        if (mEventsPager != null && mContentFragments.size() != 0) {
            int currentPagerPosition = mEventsPager.getCurrentItem();
            // Assumes the pager position is within mContentFragments.
            return mContentFragments.get(currentPagerPosition);
        }

        return null;
    }

    /**
     * Select a row based on the passed in index.
     *
     * @param rowIndex The index of the row to select.
     */
    public void selectRow(int rowIndex) {
        mPreselectedRow = rowIndex;
    }

    /**
     * Returns the selected row of this builder's EventsPager, or 0 if the ViewPager is null.
     *
     * @return The selected row of this builder's EventsPager, or 0 if the ViewPager is null
     */
    public int getSelectedRow() {
        return mEventsPager == null ? 0 : mEventsPager.getCurrentItem();
    }

    @Override
    public void saveUIState(Bundle bundle) {
        super.saveUIState(bundle);
        bundle.putInt(SELECTED_ROW_KEY, getSelectedRow());
    }

    @Override
    public void restoreUIState(Bundle bundle) {
        super.restoreUIState(bundle);
        // Falls back to the first row when nothing was saved.
        selectRow(bundle.getInt(SELECTED_ROW_KEY, 0));
    }
}
