package com.solrotix.pass.ui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.R;
import com.solrotix.pass.event.FilterSelectedEvent;
import com.solrotix.pass.event.FiltersResponseEvent;
import com.solrotix.pass.model.AggregateEventsResult;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.model.PassError;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.views.CarouselView;
import com.solrotix.pass.views.ContentRowView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

/**
 * This class is responsible for creating the content rows and setting the data associated with them. This parent class may contain common code between the phone and tablet while the child
 * class will implement the specifics.
 */
public abstract class PageUIBuilder {
    /**
     * Sentinel meaning "no filter selected" or "no real row id". Events carrying this id are
     * ignored, and FilterInfo.selectFilterId starts at it.
     */
    public static final int DEFAULT_NO_FILTER_ID = -1;
    private static final String TAG = LogUtils.makeLogTag(PageUIBuilder.class);
    /**
     * The data for the current page.
     */
    protected Page mPageData;
    protected DrawerUIBuilder.NavigationDrawer mNavigationDrawer;
    protected final Context mContext;
    /**
     * The ViewGroup that the carousel and content rows will be added to
     */
    @Bind(R.id.page_container) protected ViewGroup mContainer;
    /**
     * The content row for the featured bucket on each page.
     */
    protected CarouselView mCarouselView;
    protected final Provider<ContentRowView> mContentRowViewProvider;
    protected final List<ContentRowView> mContentRowViews;
    protected Map<Integer, FilterInfo> mSelectedFiltersMap;
    protected FragmentActivity mActivity;
    private Map<Integer, FilterInfo> mHomePageFiltersMap;
    private final String FILTER_MAP_KEY = "filter_map_key";
    private final String HOME_FILTER_MAP_KEY = "home_filter_map_key";

    public PageUIBuilder(Context context, CarouselView carouselView, Provider<ContentRowView> contentRowViewProvider) {
        mContext = context;
        mCarouselView = carouselView;
        mContentRowViewProvider = contentRowViewProvider;
        mContentRowViews = new ArrayList<ContentRowView>();
        mSelectedFiltersMap = new HashMap<>();
        mHomePageFiltersMap = new HashMap<>();
    }

    /**
     * Builds the current page
     *
     * @param activity   activity to get the layout inflation
     * @param pageData   the data to build the page with.
     * @param imageCache not used.
     */
    public void buildPage(FragmentActivity activity, Page pageData, ImageLoader imageCache) {
        //Setting member variables
        mActivity = activity;
        // This must run before anything touches mContainer. The binding fills it from
        // R.id.page_container in the activity's layout.
        ButterKnife.bind(this, mActivity);

        checkNavigationDrawer();
        mPageData = pageData;

        loadData();
    }

    private void checkNavigationDrawer() {
        // This expects a DrawerLayout with R.id.drawer_layout somewhere under the container's root
        // view. The drawer is then locked closed so it cannot be swiped open on this page.
        DrawerLayout drawerLayout = (DrawerLayout) mContainer.getRootView().findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void loadData() {
        // The featured row is built first so the carousel sits at index 0, above the content rows.
        // The filter map is resolved before createContentRows because the rows read it.
        buildFeaturedRow();
        mSelectedFiltersMap = getSelectedFiltersMap();
        createContentRows(mPageData);
    }

    /**
     * The constructor sets mSelectedFiltersMap, so the fallback below is reached only after
     * restoreUIState leaves it null. Gson returns null for a missing bundle key. The home page
     * then takes the restored home map, and every other page takes a fresh empty map.
     */
    private Map<Integer, FilterInfo> getSelectedFiltersMap() {
        if (mSelectedFiltersMap != null) {
            return mSelectedFiltersMap;
        } else {
            if (mPageData.getPageName().equalsIgnoreCase("home")) {
                return mHomePageFiltersMap;
            } else {
                return new HashMap<Integer, FilterInfo>();
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // True only when a drawer exists, its toggle is non-null, and the toggle consumed the
        // item. A drawer without a toggle yields false.
        return !(mNavigationDrawer != null && mNavigationDrawer.actionBarDrawerToggle == null) && mNavigationDrawer != null && mNavigationDrawer.actionBarDrawerToggle.onOptionsItemSelected(item);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mNavigationDrawer != null && mNavigationDrawer.actionBarDrawerToggle != null) {
            mNavigationDrawer.actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    public void onEvent(final AggregateEventsResult aggregateEventsResult) {
        // A row is removed only for a real bucket id with type 0 and no events.
        if (aggregateEventsResult.id != DEFAULT_NO_FILTER_ID && aggregateEventsResult.type == AggregateEventsResult.AGGREGATE_TYPE_BASE && aggregateEventsResult.aggregateEvents.isEmpty()) {
            removeContentRow(aggregateEventsResult.id);
        }
    }

    public void onEvent(PassError error) {
        // Only listing errors tied to a real bucket remove that bucket's row.
        if (error.getErrorReason().equals(PassError.ErrorReason.LISTING) && error.getResultId() != PageUIBuilder.DEFAULT_NO_FILTER_ID) {
            removeContentRow(error.getResultId());
        }
    }

    public void onEvent(FiltersResponseEvent filterResult) {
        LogUtils.LOGD(TAG, "Saving filters for " + filterResult.resultId);
        // An existing entry keeps its selectFilterId, and only its filter list is replaced. A new
        // entry starts with DEFAULT_NO_FILTER_ID.
        if (mSelectedFiltersMap.containsKey(filterResult.resultId)) {
            FilterInfo filterInfo = mSelectedFiltersMap.get(filterResult.resultId);
            filterInfo.filters = filterResult.listing.getFilterItems();
        } else {
            FilterInfo filterInfo = new FilterInfo();
            filterInfo.filters = filterResult.listing.getFilterItems();
            mSelectedFiltersMap.put(filterResult.resultId, filterInfo);
        }
    }

    public void onEvent(FilterSelectedEvent selectedFilter) {
        mSelectedFiltersMap = getSelectedFiltersMap();
        // A FiltersResponseEvent for this bucket must have arrived first. Without it, get returns
        // null.
        FilterInfo filterInfo = mSelectedFiltersMap.get(selectedFilter.bucketId);
        filterInfo.selectFilterId = selectedFilter.filterId;
    }

    /**
     * Method to determine if the navigation drawer is open or not.  Used for some of the functionality to properly close the drawer.
     */
    public boolean isDrawerOpen() {
        if (mNavigationDrawer != null && mNavigationDrawer.drawerLayout != null) {
            return mNavigationDrawer.drawerLayout.isDrawerOpen(Gravity.LEFT);
        }
        return false;
    }

    /**
     * Method to close the drawer.
     */
    public void closeDrawer() {
        // There is no null check here, so a drawer must exist. Callers can guard with
        // isDrawerOpen().
        mNavigationDrawer.drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void animateAwayCarouselText() {
        if (mCarouselView != null) {
            mCarouselView.animateAwayCarouselText();
        }
    }

    public void animateInCarouselText() {
        if (mCarouselView != null) {
            mCarouselView.animateInCarouselText();
        }
    }

    public void displayCarouselText() {
        if (mCarouselView != null) {
            mCarouselView.displayCarouselText();
        }
    }

    public void startCarouselScrolling() {
        if (mCarouselView != null) {
            mCarouselView.startCarouselScrolling();
        }
    }

    public void stopCarouselScrolling() {
        if (mCarouselView != null) {
            mCarouselView.stopCarouselScrolling();
        }
    }

    //********* PROTECTED AND PRIVATE METHODS **********//

    /**
     * Hook for subclasses to add a drawer to the hosting activity.
     *
     * @param bucket a bucket with navigation data used to create the items in the drawer.
     */
    protected void addNavigationDrawer(Page.PageItem.Bucket bucket) {
    }

    private void buildFeaturedRow() {
        // The carousel is inflated, set up, attached and started only on the first build. Later
        // builds find it already parented and just reload its data.
        if (mCarouselView.getParent() == null) {
            mCarouselView.inflateView(mContainer);
            mCarouselView.determineCarouselDimensions();
            mCarouselView.setUIHandler(new Handler());
            mContainer.addView(mCarouselView, 0);

            mCarouselView.startCarouselScrolling();
        }

        // The carousel receives its own copy of the featured list.
        mCarouselView.loadData(new ArrayList<>(mPageData.getFeatured()));
    }

    protected abstract void createContentRows(Page pageData);

    protected abstract void removeContentRow(int bucketId);

    public void saveUIState(Bundle outState) {
        // Maps are stored as JSON strings. Integer keys become JSON strings and are turned back
        // into Integers by the TypeToken on restore.
        outState.putString(FILTER_MAP_KEY, new Gson().toJson(mSelectedFiltersMap));
        outState.putString(HOME_FILTER_MAP_KEY, new Gson().toJson(mHomePageFiltersMap));
    }

    public void restoreUIState(Bundle savedInstanceState) {
        // If the key is absent, the map becomes null, and getSelectedFiltersMap falls back later.
        mSelectedFiltersMap = new Gson().fromJson(savedInstanceState.getString(FILTER_MAP_KEY), new TypeToken<Map<Integer, FilterInfo>>() {
        }.getType());
        mHomePageFiltersMap = new Gson().fromJson(savedInstanceState.getString(HOME_FILTER_MAP_KEY), new TypeToken<Map<Integer, FilterInfo>>() {
        }.getType());
    }

    /**
     * The per-bucket filter state saved across rebuilds and instance state. Here filters holds the
     * bucket's filter options and selectFilterId holds the chosen one.
     */
    public static class FilterInfo {
        public int selectFilterId = DEFAULT_NO_FILTER_ID;
        public List<Listings.Listing.FilterItem> filters;
    }
}
