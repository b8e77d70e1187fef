/*
 * Connects a HandheldListFragment to its layout. bind looks up the filter text and the list by id,
 * stores them in the fragment's fields, and routes taps on the filter text to onFilterTextClicked.
 * unbind nulls both fields again.
 */
package com.solrotix.pass.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrotix.pass.R;

/**
 * ButterKnife view binder class for HandheldListFragement class
 **/
public class HandheldListFragment$$ViewBinder<T extends HandheldListFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming this description if the layout lacks the id,
        // so a renamed id breaks at bind time and not later.
        view = finder.findRequiredView(source, R.id.handheld_events_filter, "field 'mFilterText' and method 'onFilterTextClicked'");
        target.mFilterText = finder.castView(view, R.id.handheld_events_filter, "field 'mFilterText'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onFilterTextClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.handheld_events_list, "field 'mRecyclerViewWithProgressIndicator'");
        target.mRecyclerViewWithProgressIndicator = finder.castView(view, R.id.handheld_events_list, "field 'mRecyclerViewWithProgressIndicator'");
    }

    @Override public void unbind(T target) {
        target.mFilterText = null;
        target.mRecyclerViewWithProgressIndicator = null;
    }
}
