/*
 * Feeds a tab pager with one HandheldListFragment for each entry of a bucket-keyed SparseArray.
 * updateData reuses fragments by index, adds new ones when there are more buckets, and pushes
 * events and filter data into each fragment. Any surplus fragments are queued in
 * mRemovedFragments, and getItemPosition reports them as gone when the pager asks after
 * notifyDataSetChanged. Saving pager state is turned off, so fragments are not restored from saved
 * state.
 */
package com.solrotix.pass.ui.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.solrotix.pass.model.AggregateEventsResult;
import com.solrotix.pass.model.Event;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.ui.fragments.HandheldListFragment;
import com.solrotix.pass.ui.util.PageUIBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventTabAdapter extends FragmentStatePagerAdapter {

  private List<Fragment> mFragmentList;
  /**
   * A new list is made on each updateData call, and entries are taken out as getItemPosition
   * reports them.
   */
  private List<Fragment> mRemovedFragments;

  public EventTabAdapter(FragmentManager fm, List<Fragment> fragments) {
    super(fm);

    mFragmentList = fragments;
  }

  /**
   * Returns true when fragments were added or removed, and false when only the existing fragments'
   * content changed.
   */
  public boolean updateData(SparseArray<AggregateEventsResult> aggregatedEvents,
                            Map<Integer, List<Listings.Listing.FilterItem>> listingFilterDataMap,
                            Map<Integer, PageUIBuilder.FilterInfo> selectedFiltersMap) {
    mRemovedFragments = new ArrayList<>();
    HandheldListFragment f;

    boolean fragmentsChanged = false;

    // SparseArray is walked in ascending key order, so tab i belongs to the i-th smallest key.
    for (int i = 0; i < aggregatedEvents.size(); i++) {
      AggregateEventsResult res = aggregatedEvents.get(aggregatedEvents.keyAt(i));
        if (i < mFragmentList.size()) {
          // The cast assumes every fragment in the list is a HandheldListFragment.
          f = (HandheldListFragment)mFragmentList.get(i);
        } else {
          // add new one
          f = new HandheldListFragment();
          mFragmentList.add(f);
          fragmentsChanged = true;
        }
        // The events are cut to the bucket's maximum size first, and the tab index is passed along
        // as well.
        f.displayList(Event.LimitEventsListToMaxSize(res.aggregateEvents, res.bucket), res.bucket, i);

      // Filter data is looked up by bucket id, and the selected filters for that id may be null.
      if (listingFilterDataMap.get(res.bucket.getId()) != null) {
        f.setFilterData(listingFilterDataMap.get(res.bucket.getId()),
          selectedFiltersMap.get(res.bucket.getId()));
      } else {
        f.clearFilterInfo();
      }
    }

    if(mFragmentList.size() > aggregatedEvents.size()) {
      // For example, with 5 fragments and 3 buckets, the fragments at indices 3 and 4 are queued
      // for removal.
      for(int i = aggregatedEvents.size(); i < mFragmentList.size(); i++) {
        mRemovedFragments.add(mFragmentList.get(i));
        fragmentsChanged = true;
      }
    }

    mFragmentList.removeAll(mRemovedFragments);
    // The notify comes after the removal so the pager's follow-up calls to getItemPosition can
    // find the removed fragments.
    notifyDataSetChanged();

    return fragmentsChanged;
  }

  @Override
  public Parcelable saveState() {
    // Returning null together with the empty restoreState means fragment state is never saved or
    // restored by this adapter.
    return null;
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
    //do nothing
  }

  @Override
  public Fragment getItem(int i) {
    return mFragmentList.get(i);
  }

  @Override
  public int getCount() {
    return mFragmentList.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // The title comes from the fragment, so it reflects the last displayList call.
    return ((HandheldListFragment)getItem(position)).getTabTitle();
  }

  @Override
  public int getItemPosition(Object object) {
    int ret = POSITION_UNCHANGED;

    // if object is a fragment being removed, return POSITION_NONE so it gets updated otherwise, you will get an old copy
    if (object instanceof Fragment && mRemovedFragments.contains(object)) {
      ret = POSITION_NONE;
      // The fragment is removed after it is reported, so each removed fragment gets POSITION_NONE
      // once.
      mRemovedFragments.remove(object);
    }

    return ret;
  }
}
