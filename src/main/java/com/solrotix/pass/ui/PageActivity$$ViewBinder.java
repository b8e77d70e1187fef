/*
 * Binds PageActivity's views and click handlers after the base binder has bound its own. Required
 * views are looked up with findRequiredView and the rest with findOptionalView, so those fields
 * stay null when the layout lacks them. Nav list item clicks forward only the row position to
 * onNavDrawerItemClicked, and retry and title clicks go through DebouncingOnClickListener. unbind
 * clears the view fields after the base class clears its own.
 */
package com.solrotix.pass.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrotix.pass.R;

/**
 * <p>
 * Generated class from Butter Knife. Do not modify!
 */
public class PageActivity$$ViewBinder<T extends PageActivity> extends BaseInjectActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base class binds first, so the fields it owns are set before this class binds its own.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.page_container, "field 'mPageContainer'");
    target.mPageContainer = finder.castView(view, R.id.page_container, "field 'mPageContainer'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    // The description names both the field and the click method, so a missing list view is
    // reported against both.
    view = finder.findRequiredView(source, R.id.list_drawer, "field 'mNavDrawerListView' and method 'onNavDrawerItemClicked'");
    target.mNavDrawerListView = finder.castView(view, R.id.list_drawer, "field 'mNavDrawerListView'");
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the row position is passed on; the clicked view, the adapter view and the row id
          // are dropped.
          target.onNavDrawerItemClicked(p2);
        }
      });
    // Optional lookups leave the field null when the layout has no view with this id, which the
    // activity's null checks depend on.
    view = finder.findOptionalView(source, R.id.toolbar_placeholder, null);
    target.mToolbarPlaceholder = view;
    view = finder.findOptionalView(source, R.id.toolbar_container, null);
    target.mToolbarContainer = view;
    view = finder.findOptionalView(source, R.id.activity_page_scroll_container, null);
    target.mScrollView = finder.castView(view, R.id.activity_page_scroll_container, "field 'mScrollView'");
    view = finder.findOptionalView(source, R.id.page_drawer_cover_transparent, null);
    target.mPageDrawerCoverTransparent = view;
    view = finder.findOptionalView(source, R.id.page_drawer_cover, null);
    target.mPageDrawerCover = view;
    view = finder.findRequiredView(source, R.id.view_error_retry, "method 'onRetryClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRetryClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.toolbar_title, "method 'onToolbarTitleClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onToolbarTitleClicked();
        }
      });
  }

  /**
   * Only the view fields are nulled here; the listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mPageContainer = null;
    target.mDrawerLayout = null;
    target.mNavDrawerListView = null;
    target.mToolbarPlaceholder = null;
    target.mToolbarContainer = null;
    target.mScrollView = null;
    target.mPageDrawerCoverTransparent = null;
    target.mPageDrawerCover = null;
  }
}
