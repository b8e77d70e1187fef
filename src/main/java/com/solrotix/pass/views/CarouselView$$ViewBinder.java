/*
 * Binds views from an inflated carousel layout into the matching fields of a CarouselView by
 * resource id, and clears those fields again. bind looks up each required view in source and,
 * where the field is a more specific type, casts it; unbind sets each of the same nine fields back
 * to null. bind must run after the layout holding these ids has been inflated into source.
 */
package com.solrotix.pass.views;

import android.view.View;

import butterknife.ButterKnife;

import com.solrotix.pass.R;

public class CarouselView$$ViewBinder<T extends com.solrotix.pass.views.CarouselView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so every
    // listed id must exist in the layout.
    view = finder.findRequiredView(source, R.id.view_carousel_viewpager, "field 'featuredPager'");
    target.featuredPager = finder.castView(view, R.id.view_carousel_viewpager, "field 'featuredPager'");
    view = finder.findRequiredView(source, R.id.view_carousel_container, "field 'carouselLayout'");
    target.carouselLayout = finder.castView(view, R.id.view_carousel_container, "field 'carouselLayout'");
    view = finder.findRequiredView(source, R.id.view_carousel_event_detail_container, "field 'eventDescLayout'");
    target.eventDescLayout = finder.castView(view, R.id.view_carousel_event_detail_container, "field 'eventDescLayout'");
    view = finder.findRequiredView(source, R.id.view_carousel_event_description_textview, "field 'eventDescription'");
    target.eventDescription = finder.castView(view, R.id.view_carousel_event_description_textview, "field 'eventDescription'");
    view = finder.findRequiredView(source, R.id.view_carousel_event_title_textview, "field 'eventTitle'");
    target.eventTitle = finder.castView(view, R.id.view_carousel_event_title_textview, "field 'eventTitle'");
    view = finder.findRequiredView(source, R.id.view_carousel_event_live_textview, "field 'liveBadge'");
    target.liveBadge = finder.castView(view, R.id.view_carousel_event_live_textview, "field 'liveBadge'");
    view = finder.findRequiredView(source, R.id.view_carousel_left_overlay_view, "field 'leftOverlay'");
    // No cast is needed because the overlay fields are declared as plain View.
    target.leftOverlay = view;
    view = finder.findRequiredView(source, R.id.view_carousel_right_overlay_view, "field 'rightOverlay'");
    target.rightOverlay = view;
    view = finder.findRequiredView(source, R.id.loadingIndicator, "field 'mLoadingIndicator'");
    target.mLoadingIndicator = finder.castView(view, R.id.loadingIndicator, "field 'mLoadingIndicator'");
  }

  /**
   * Nulling the fields drops the target's references to the views after inflation; the target must
   * not touch them until bind runs again.
   */
  @Override public void unbind(T target) {
    target.featuredPager = null;
    target.carouselLayout = null;
    target.eventDescLayout = null;
    target.eventDescription = null;
    target.eventTitle = null;
    target.liveBadge = null;
    target.leftOverlay = null;
    target.rightOverlay = null;
    target.mLoadingIndicator = null;
  }
}
