/*
 * Fills ErrorView's message and retry text fields from the views with those ids in the source,
 * failing if either is absent. unbind sets both fields back to null, and no listeners are attached
 * here.
 */
package com.solrotix.pass.views;

import android.view.View;

import butterknife.ButterKnife;

import com.solrotix.pass.R;

/**
 * Generated class from Butter Knife.  Do not modify!
 */
public class ErrorView$$ViewBinder<T extends com.solrotix.pass.views.ErrorView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_error_message, "field 'mErrorTextView'");
    target.mErrorTextView = finder.castView(view, R.id.view_error_message, "field 'mErrorTextView'");
    view = finder.findRequiredView(source, R.id.view_error_retry, "field 'mRetryTextView'");
    target.mRetryTextView = finder.castView(view, R.id.view_error_retry, "field 'mRetryTextView'");
  }

  @Override public void unbind(T target) {
    target.mErrorTextView = null;
    target.mRetryTextView = null;
  }
}
