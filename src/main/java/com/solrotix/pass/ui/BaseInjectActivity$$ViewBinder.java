/*
 * Binds the optional toolbar, title, error view and cast button of a BaseInjectActivity into its
 * fields, and clears the same four fields on unbind.
 */
package com.solrotix.pass.ui;

import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrotix.pass.R;
import com.solrotix.pass.views.ErrorView;

public class BaseInjectActivity$$ViewBinder<T extends com.solrotix.pass.ui.BaseInjectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findOptionalView yields null when the layout lacks the id, so each field may stay null
    // instead of failing. castView converts the view to the field's type and uses the quoted field
    // label in its error message.
    view = finder.findOptionalView(source, R.id.toolbar, null);
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    view = finder.findOptionalView(source, R.id.toolbar_title, null);
    target.mToolBarTitleTextView = finder.castView(view, R.id.toolbar_title, "field 'mToolBarTitleTextView'");
    view = finder.findOptionalView(source, R.id.error_view, null);
    target.mErrorView = finder.castView(view, R.id.error_view, "field 'mErrorView'");
    view = finder.findOptionalView(source, R.id.media_route_button, null);
    target.mMediaRouteButton = finder.castView(view, R.id.media_route_button, "field 'mMediaRouteButton'");
  }

  /**
   * Nulls every field bound above, so the activity keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mToolBar = null;
    target.mToolBarTitleTextView = null;
    target.mErrorView = null;
    target.mMediaRouteButton = null;
  }
}
