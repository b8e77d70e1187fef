/*
 * Wires ContentRowView's three view fields to the views with matching ids inside the given source,
 * and routes spinner item selection to onFilterTextClicked with the chosen position. unbind clears
 * those fields afterwards. bind must run after the layout is inflated, because each lookup is
 * required and fails when the id is absent.
 */
package com.solrotix.pass.views;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.solrotix.pass.R;

/**
 * Generated class from Butter Knife.  Do not modify!
 */
public class ContentRowView$$ViewBinder<T extends com.solrotix.pass.views.ContentRowView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_content_row_title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.view_content_row_title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.view_content_row_listview, "field 'mRecyclerViewWithProgressIndicator'");
    target.mRecyclerViewWithProgressIndicator = finder.castView(view, R.id.view_content_row_listview, "field 'mRecyclerViewWithProgressIndicator'");
    view = finder.findRequiredView(source, R.id.tablet_events_filter, "field 'mFilterSpinner' and method 'onFilterTextClicked'");
    target.mFilterSpinner = finder.castView(view, R.id.tablet_events_filter, "field 'mFilterSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        target.onFilterTextClicked(p2);
      }

      // Clearing the selection triggers nothing in the target.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitleTextView = null;
    target.mRecyclerViewWithProgressIndicator = null;
    target.mFilterSpinner = null;
  }
}
