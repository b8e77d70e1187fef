/*
 * Finds the view with id page_container through the ButterKnife finder, casts it into the
 * builder's mContainer field, and sets that field back to null on unbind.
 */
package com.solrotix.pass.ui.util;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.solrotix.pass.R;

public class PageUIBuilder$$ViewBinder<T extends PageUIBuilder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so the bound source must contain
    // page_container.
    view = finder.findRequiredView(source, R.id.page_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.page_container, "field 'mContainer'");
  }

  @Override public void unbind(T target) {
    target.mContainer = null;
  }
}
