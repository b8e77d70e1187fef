package com.solrotix.pass.views;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrotix.pass.R;

/**
 * The binder writes the annotated fields directly from the same package, so those fields cannot be
 * private.
 */
public class CarouselView$$ViewBinder<T extends com.solrotix.pass.views.CarouselView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout has no view with the id. castView fails when the view
    // is not of the field's type.
    view = (View) finder.findRequiredView(source, R.id.view_carousel_viewpager, "field 'featuredPager'");
    target.featuredPager = (ViewPager) finder.castView(view, R.id.view_carousel_viewpager, "field 'featuredPager'");
    view = (View) finder.findRequiredView(source, R.id.view_carousel_container, "field 'carouselLayout'");
    target.carouselLayout = (RelativeLayout) finder.castView(view, R.id.view_carousel_container, "field 'carouselLayout'");
    view = (View) finder.findRequiredView(source, R.id.view_carousel_event_detail_container, "field 'eventDescLayout'");
    target.eventDescLayout = (LinearLayout) finder.castView(view, R.id.view_carousel_event_detail_container, "field 'eventDescLayout'");
    view = (View) finder.findRequiredView(source, R.id.view_carousel_event_description_textview, "field 'eventDescription'");
    target.eventDescription = (TextView) finder.castView(view, R.id.view_carousel_event_description_textview, "field 'eventDescription'");
    view = (View) finder.findRequiredView(source, R.id.view_carousel_event_title_textview, "field 'eventTitle'");
    target.eventTitle = (TextView) finder.castView(view, R.id.view_carousel_event_title_textview, "field 'eventTitle'");
    view = (View) finder.findRequiredView(source, R.id.view_carousel_event_live_textview, "field 'liveBadge'");
    target.liveBadge = (TextView) finder.castView(view, R.id.view_carousel_event_live_textview, "field 'liveBadge'");
    view = (View) finder.findRequiredView(source, R.id.view_carousel_left_overlay_view, "field 'leftOverlay'");
    // Overlays are plain Views, so no cast is needed.
    target.leftOverlay = view;
    view = (View) finder.findRequiredView(source, R.id.view_carousel_right_overlay_view, "field 'rightOverlay'");
    target.rightOverlay = view;
    view = (View) finder.findRequiredView(source, R.id.loadingIndicator, "field 'mLoadingIndicator'");
    target.mLoadingIndicator = (ProgressBar) finder.castView(view, R.id.loadingIndicator, "field 'mLoadingIndicator'");
  }

  @Override public void unbind(T target) {
    // After unbind every bound field is null, and any method that touches them will throw.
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
