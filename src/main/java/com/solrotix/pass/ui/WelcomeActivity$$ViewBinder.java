/*
 * Binds WelcomeActivity's views and click handlers after the base class's own bindings. Four
 * required views are looked up, cast and stored in fields. The log-in-later text and the error
 * retry view get click listeners that call the activity's handlers. The modal background is bound
 * only when the layout contains it. Unbind clears just the four stored fields, since the retry and
 * modal views are never kept.
 */
package com.solrotix.pass.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrotix.pass.R;

public class WelcomeActivity$$ViewBinder<T extends com.solrotix.pass.ui.WelcomeActivity> extends BaseInjectActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.welcome_progress_bar, "field 'mProgressbar'");
    target.mProgressbar = finder.castView(view, R.id.welcome_progress_bar, "field 'mProgressbar'");
    view = finder.findRequiredView(source, R.id.welcome_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.welcome_view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.welcome_view_pager_indicator, "field 'mViewPagerIndicator'");
    target.mViewPagerIndicator = finder.castView(view, R.id.welcome_view_pager_indicator, "field 'mViewPagerIndicator'");
    // This view serves as both a field and a click target, so the description names both for the
    // failure message if it is missing.
    view = finder.findRequiredView(source, R.id.welcome_log_in_later_text, "field 'mLoginLaterTextView' and method 'onLogInLaterClicked'");
    target.mLoginLaterTextView = finder.castView(view, R.id.welcome_log_in_later_text, "field 'mLoginLaterTextView'");
    // DebouncingOnClickListener ignores further clicks until the pending one has been handled, so
    // quick repeated taps call the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onLogInLaterClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.view_error_retry, "method 'onRetryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onRetryClicked();
      }
    });
    // findOptionalView returns null when this id is absent from the inflated layout, so the
    // listener is attached only for layouts that include a modal background.
    view = finder.findOptionalView(source, R.id.welcome_modal_background, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onModalBackgroundClicked();
        }
      });
    }
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mProgressbar = null;
    target.mViewPager = null;
    target.mViewPagerIndicator = null;
    target.mLoginLaterTextView = null;
  }
}
