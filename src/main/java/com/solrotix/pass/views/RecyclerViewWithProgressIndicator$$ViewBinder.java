/*
 * Looks up the progress bar, list and error text by id in the source and assigns them to
 * RecyclerViewWithProgressIndicator's fields; each lookup is required and fails when the id is
 * missing. unbind nulls all three fields so the target holds no views afterwards.
 */
package com.solrotix.pass.views;

import android.view.View;

import butterknife.ButterKnife;

import com.solrotix.pass.R;

/**
 * Generated class from Butter Knife.  Do not modify!
 */
public class RecyclerViewWithProgressIndicator$$ViewBinder<T extends com.solrotix.pass.views.RecyclerViewWithProgressIndicator> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.recycler_view_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.recycler_view_error_message, "field 'mErrorText'");
    target.mErrorText = finder.castView(view, R.id.recycler_view_error_message, "field 'mErrorText'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mRecyclerView = null;
    target.mErrorText = null;
  }
}
