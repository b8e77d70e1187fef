package com.solrotix.pass.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.event.FilterSelectedEvent;
import com.solrotix.pass.event.HandsetRowAnimationComplete;
import com.solrotix.pass.model.Event;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.ui.PageActivity;
import com.solrotix.pass.ui.SelectListingsFilterActivity;
import com.solrotix.pass.ui.adapters.BaseContentRowAdapter;
import com.solrotix.pass.ui.adapters.HandheldContentListAdapter;
import com.solrotix.pass.ui.anim.ListSelectionAnimator;
import com.solrotix.pass.ui.util.PageUIBuilder;
import com.solrotix.pass.utils.ListingsUtils;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.utils.NetworkUtils;
import com.solrotix.pass.views.DividerItemDecoration;
import com.solrotix.pass.views.RecyclerViewWithProgressIndicator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

/**
 * Handset list of the events for one bucket, with an optional filter label that opens a picker
 * activity. Tapping a row runs an expand animation and then posts that row's first listing on the
 * EventBus.
 */
public class HandheldListFragment extends BaseInjectFragment implements BaseContentRowAdapter.ContentRowClickListener{

    /**
     * Matches the filter picker's result in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Bundle keys for the filter items and bucket, saved as JSON and restored in
     * onActivityCreated.
     */
    private static final String FILTER_KEY = "filter_key";
    private static final String BUCKET_KEY = "bucket_key";

    @Inject
    protected ImageLoader mImageLoader;

    private static final String TAG = LogUtils.makeLogTag(HandheldListFragment.class);

    @Bind(R.id.handheld_events_list)
    protected RecyclerViewWithProgressIndicator mRecyclerViewWithProgressIndicator;
    @Bind(R.id.handheld_events_filter)
    protected TextView mFilterText;

    private List<Listings.Listing.FilterItem> mFilterData;
    private boolean mIsAnimationInProgress = false;
    private HandheldContentListAdapter mAdapter;
    private List<Event> mEvents;

    /**
     * Index into mFilterData of the shown filter. -1 means "All", whose name comes from the
     * bucket's first value reference.
     */
    private int mSelectedFilterIndex = 0;
    private ListSelectionAnimator mListSelectionAnimator;
    private Page.PageItem.Bucket mBucket;
    private int mIndex;
    private int mScreenHeight;

    /**
     * Set when a new filter is picked. The FilterSelectedEvent is posted on the next onResume, not
     * at once.
     */
    private boolean mFilterSelectionNotPersisted = false;

    @Override
    void configureComponent() {
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp) getActivity().getApplication()).videoAppComponent())
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the container's layout params are not applied to the root.
        View rootView = inflater.inflate(R.layout.featuredpageeventslist, null);

        ButterKnife.bind(this, rootView);

        // container is dereferenced here, so this fragment must be given a parent view.
        configureRecyclerView(container.getContext());

        // The label is shown only if filter items are already present. Otherwise it stays hidden
        // until setFilterData.
        configureFilter();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If we went out of this fragment and came back and the filter selection was not persisted
        // then persist it
        if(mFilterSelectionNotPersisted) {
            mFilterSelectionNotPersisted = false;
            // onResume follows the return from the picker, so the pending selection is posted
            // here.
            persistFilterSelection(mSelectedFilterIndex);
        }
        if(mListSelectionAnimator != null) {
            // Collapse a row left expanded by an earlier tap, and drop the animator so it is not
            // collapsed again.
            mListSelectionAnimator.collapse();
            mListSelectionAnimator = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // The adapter belongs to the list just destroyed; onActivityCreated builds one for the
        // next view.
        mAdapter = null;
    }

    /**
     * events must be non-null. The arguments are kept so onActivityCreated can replay this call if
     * the activity was not attached yet.
     */
    public void displayList(List<Event> events, Page.PageItem.Bucket bucket, int index) {
        mEvents = events;
        mBucket = bucket;
        mIndex = index;

        // An empty list shows the no-results message only when filter data exists. Without filters
        // it falls through and gets an adapter.
        if(events.isEmpty() && mFilterData != null) {
            // Without a view the message waits for onActivityCreated, which replays this call.
            if (mRecyclerViewWithProgressIndicator != null) {
                showEmptyResultsMessage();
            }
        }
        else if(mAdapter == null) {
            // Without a view (and so without an activity) no adapter is built. onActivityCreated
            // shows the stored events later.
            if (mRecyclerViewWithProgressIndicator != null) {
                mAdapter = new HandheldContentListAdapter(getActivity(), events, mImageLoader);
                mAdapter.setContentRowClickListener(this);

                // set events on the adapter
                mRecyclerViewWithProgressIndicator.setAdapter(mAdapter);
            }
        }
        else {
            mAdapter.updateListings(events);
            mAdapter.notifyDataSetChanged();
            // Replaces the progress view shown after a filter change.
            mRecyclerViewWithProgressIndicator.displayRecyclerView();
        }
    }

    private void showEmptyResultsMessage() {
        mRecyclerViewWithProgressIndicator.setError(getString(R.string.filter_no_results));
    }

    private void configureFilter() {
        if(mFilterText != null) {
            if (mFilterData != null && !mFilterData.isEmpty()) {
                mFilterText.setVisibility(View.VISIBLE);
                // -1 shows the "All" name from the bucket, so mBucket must be set by then.
                if (mSelectedFilterIndex == -1) {
                    mFilterText.setText(mBucket.getFilter().getValueReferences().get(0).getName());
                }
                else {
                    mFilterText.setText(mFilterData.get(mSelectedFilterIndex).getName());
                }
            } else {
                mFilterText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * mBucket must already be set, since the log line reads it. This also sets
     * mSelectedFilterIndex through getFilterItemForId. An unknown id falls back to the "All"
     * label.
     */
    public void setFilterData(List<Listings.Listing.FilterItem> filterData, PageUIBuilder.FilterInfo filterInfo) {
        LogUtils.LOGD(TAG, "Bucket: " + mBucket.getName() + " | Filters: " + filterData.size());
        mFilterData = filterData;

        // Get the filter name that we want to display based either on the selected filter or
        // default text
        Listings.Listing.FilterItem filterItemForId = getFilterItemForId(filterInfo.selectFilterId);

        if(mFilterText != null) {

            if(filterItemForId != null) {
                mFilterText.setText(filterItemForId.getName());
            }
            else {
                mFilterText.setText(mBucket.getFilter().getValueReferences().get(0).getName());
            }

            mFilterText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The filter list is emptied in place, not replaced.
     */
    public void clearFilterInfo() {
        mSelectedFilterIndex = -1; // Since we are going to get fresh data this is the default
        if(mFilterText != null) {
            mFilterText.setVisibility(View.GONE);
        }

        if(mFilterData != null) {
            mFilterData.clear();
        }

    }

    /**
     * Needs mFilterData non-null. As a side effect it sets mSelectedFilterIndex to the match
     * position, or to -1 when nothing matches. For example, ids [7, 12, 30] and filterId 12 give
     * index 1.
     */
    private Listings.Listing.FilterItem getFilterItemForId(int filterId) {
        // Set this to -1 in case its not found below
        mSelectedFilterIndex = -1;
        int index = 0;
        for(Listings.Listing.FilterItem filterItem : mFilterData) {
            if(filterItem.getId() == filterId) {
                mSelectedFilterIndex = index;
                return filterItem;
            }

            index++;
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restore filter data/bucket data if the savedInstanceState != null
        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState wrote. Events are not saved, so mEvents stays null
            // until the next displayList.
            Gson gson = new Gson();
            mFilterData = gson.fromJson(savedInstanceState.getString(FILTER_KEY),
                    new TypeToken<List<Listings.Listing.FilterItem>>(){}.getType());
            mBucket = gson.fromJson(savedInstanceState.getString(BUCKET_KEY), Page.PageItem.Bucket.class);
        }

        // Replays a displayList call that arrived before the activity was attached or while the
        // view was gone.
        if (mAdapter == null && mEvents != null) {
            displayList(mEvents, mBucket, mIndex);
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen height in pixels, passed to ListSelectionAnimator on row taps.
        mScreenHeight = size.y;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persist filters & bucket
        Gson gson = new Gson();
        // A null field is written as JSON "null" and comes back as null.
        outState.putString(FILTER_KEY, gson.toJson(mFilterData));
        outState.putString(BUCKET_KEY, gson.toJson(mBucket));
    }

    @Override
    public void onContentRowClicked(final int selectedPosition, View imageView, Point imageStartPoint) {
        // Taps are ignored while an expand runs. Only the animation's completion callback clears
        // the flag.
        if(!mIsAnimationInProgress) {
            // The host activity must be a PageActivity, or this cast throws.
            PageActivity pageActivity = (PageActivity) getActivity();
            if (pageActivity.isNotAFastClick()) {

                //We find the top of the collapsing view, which is the android content view
                View androidContent = getActivity().getWindow().findViewById(android.R.id.content);
                // The top of the content view is handed to the animator as the collapsing view's
                // top.
                int top = androidContent.getTop();

                mListSelectionAnimator = new ListSelectionAnimator(getActivity(),
                        imageView, top, mScreenHeight, new ListSelectionAnimator.OnAnimationCompleteListener() {
                    //AnimationComplete will trigger the callback here.
                    @Override
                    public void onAnimationComplete() {
                        //Set animation flag back to complete
                        mIsAnimationInProgress = false;
                        // EventBus Post the event that contains the first listing of the row selected
                        EventBus.getDefault().post(new HandsetRowAnimationComplete(mEvents.get(selectedPosition).getFirstListing()));
                    }
                });

                //Set flag to true signifying the animation is in progress
                mIsAnimationInProgress = true;
                //Start the animation
                mListSelectionAnimator.expand();
            }
        }
    }

    @OnClick(R.id.handheld_events_filter)
    public void onFilterTextClicked() {

        PageActivity pageActivity = (PageActivity) getActivity();
        if(pageActivity.isNotAFastClick()) {
            if(NetworkUtils.hasInternet(getActivity())) {

                // Needs mBucket and mFilterData, and at least one data reference on the bucket's
                // filter for the title.
                String[] filterNames = ListingsUtils.createFilterNamesFromFilterItems(mBucket, mFilterData);
                String title = mBucket.getFilter().getDataReferences().get(0).getName();
                // The current index is passed so the picker can mark it. -1 stands for "All".
                Intent intent = SelectListingsFilterActivity.getIntent(getActivity(), filterNames, title, mSelectedFilterIndex);
                startActivityForResult(intent, REQUEST_CODE);
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                // A missing extra reads as -1, meaning "All". data must be non-null on RESULT_OK.
                int selectedFilterIndex = data.getIntExtra(SelectListingsFilterActivity.KEY_SELECTED_FILTER, -1);

                // Only do something if the selected filter is different from what is displayed
                if(selectedFilterIndex != mSelectedFilterIndex) {
                    mSelectedFilterIndex = selectedFilterIndex;
                    mFilterSelectionNotPersisted = true;

                    // We wont persist this for now until the user leaves this activity and
                    // navigates back

                    setSelectedFilterText(mSelectedFilterIndex);

                    // Display progress meter until we get the new list back
                    mRecyclerViewWithProgressIndicator.displayProgress();
                    mRecyclerViewWithProgressIndicator.resetListViewPosition();
                }

            }
        }
    }

    /**
     * -1 is sent as filter id -1 to clear the bucket's filter. Any other index is turned into that
     * item's id, so index 1 of ids [7, 12, 30] posts 12.
     */
    private void persistFilterSelection(int selectedFilterIndex) {
        // -1 is not a valid filterId so send that if the All filter was selected
        // becuase we will use it to clear the filter persisted in the bucket
        if(selectedFilterIndex == -1) {
            EventBus.getDefault().post(new FilterSelectedEvent(mBucket.getId(), -1));
        }
        else {
            EventBus.getDefault().post(new FilterSelectedEvent(mBucket.getId(), mFilterData.get(selectedFilterIndex).getId()));
        }
    }

    public boolean isListItemAnimating(){
        return mIsAnimationInProgress;
    }

    public String getTabTitle() {
        return mBucket.getName();
    }

    ///////////////////////////////////////////////////////////////////////
    // Private Methods
    //////////////////////////////////////////////////////////////////////
    private void setSelectedFilterText(int selectedFilterIndex) {
        // Check if the selected filter is -1, which means we have selected "ALL"
        if(selectedFilterIndex == -1) {
            mFilterText.setText(mBucket.getFilter().getValueReferences().get(0).getName());
        }
        else {
            mFilterText.setText(mFilterData.get(selectedFilterIndex).getName());
        }
    }

    /**
     * Vertical list with a divider drawable between rows.
     */
    private void configureRecyclerView(Context context) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerViewWithProgressIndicator.setLayoutManager(linearLayoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        divider.setDividerResource(R.drawable.handheld_content_list_divider);
        mRecyclerViewWithProgressIndicator.addItemDecoration(divider);
    }
}
