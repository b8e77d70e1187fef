/*
 * Connects the six view fields of CastControllerActivity to views found by id in a source object,
 * and later clears them again. bind runs one find-then-cast pair per field through ButterKnife's
 * Finder. unbind sets the same fields back to null, so it belongs after bind, and those fields
 * must not be read once it has run.
 */
package com.solrotix.pass.ui;

import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.pass.R;

public class CastControllerActivity$$ViewBinder<T extends CastControllerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a missing id makes the bind fail rather than leave a
   * null field, and the quoted field name goes into that failure's message. castView then converts
   * the found View to the field's declared type, such as Toolbar or NetworkImageView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.media_route_button, "field 'mMediaRouteButton'");
    target.mMediaRouteButton = finder.castView(view, R.id.media_route_button, "field 'mMediaRouteButton'");
    view = finder.findRequiredView(source, R.id.activity_game_header_image, "field 'mHeaderImageView'");
    target.mHeaderImageView = finder.castView(view, R.id.activity_game_header_image, "field 'mHeaderImageView'");
    view = finder.findRequiredView(source, R.id.activity_game_title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.activity_game_title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.activity_game_category_title, "field 'mCategoryTitleTextView'");
    target.mCategoryTitleTextView = finder.castView(view, R.id.activity_game_category_title, "field 'mCategoryTitleTextView'");
    view = finder.findRequiredView(source, R.id.activity_game_description, "field 'mDescriptionTextView'");
    target.mDescriptionTextView = finder.castView(view, R.id.activity_game_description, "field 'mDescriptionTextView'");
  }

  /**
   * Nulls exactly the fields that bind set, in the same order, which drops the activity's
   * references to those views.
   */
  @Override public void unbind(T target) {
    target.mToolBar = null;
    target.mMediaRouteButton = null;
    target.mHeaderImageView = null;
    target.mTitleTextView = null;
    target.mCategoryTitleTextView = null;
    target.mDescriptionTextView = null;
  }
}
