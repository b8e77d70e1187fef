/*
 * Connects a WelcomeFragment to its layout. bind finds five views by id, casts them into the
 * fragment's fields, and routes taps on the headline and link text to onHeaderClicked and
 * onBuyNowClicked. unbind nulls all five fields, so the fragment keeps no views once its view is
 * gone.
 */
package com.solrotix.pass.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrotix.pass.R;

/**
 * ButterKnife view binder class for WelcomeFragment class
 **/
public class WelcomeFragment$$ViewBinder<T extends WelcomeFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails with an error naming the described field if the id is missing, so all
        // five views must exist in the layout.
        view = finder.findRequiredView(source, R.id.welcome_branding_image_view, "field 'mBrandingImage'");
        target.mBrandingImage = finder.castView(view, R.id.welcome_branding_image_view, "field 'mBrandingImage'");
        view = finder.findRequiredView(source, R.id.welcome_sport_image_view, "field 'mSportImage'");
        target.mSportImage = finder.castView(view, R.id.welcome_sport_image_view, "field 'mSportImage'");
        view = finder.findRequiredView(source, R.id.welcome_sport_headline_text, "field 'mHeadlineText' and method 'onHeaderClicked'");
        target.mHeadlineText = finder.castView(view, R.id.welcome_sport_headline_text, "field 'mHeadlineText'");
        // The listener goes on the headline view just found, before the view variable is reused
        // for the body text.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onHeaderClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.welcome_sport_body_text, "field 'mBodyText'");
        target.mBodyText = finder.castView(view, R.id.welcome_sport_body_text, "field 'mBodyText'");
        view = finder.findRequiredView(source, R.id.welcome_link_text, "field 'mLinkText' and method 'onBuyNowClicked'");
        target.mLinkText = finder.castView(view, R.id.welcome_link_text, "field 'mLinkText'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onBuyNowClicked();
            }
        });
    }

    /**
     * Only the fields are cleared; the click listeners set in bind stay on the views.
     */
    @Override public void unbind(T target) {
        target.mBrandingImage = null;
        target.mSportImage = null;
        target.mHeadlineText = null;
        target.mBodyText = null;
        target.mLinkText = null;
    }
}
