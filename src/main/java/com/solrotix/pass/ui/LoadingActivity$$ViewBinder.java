/*
 * Binds LoadingActivity's views after the superclass binder runs. It puts the required logo view
 * into mLogo and routes clicks on the retry view to onRetryClicked through a debouncing listener.
 * unbind clears mLogo after the superclass unbind.
 */
package com.solrotix.pass.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrotix.pass.R;

public class LoadingActivity$$ViewBinder<T extends LoadingActivity> extends BaseInjectActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.loading_logo, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.loading_logo, "field 'mLogo'");
    view = finder.findRequiredView(source, R.id.view_error_retry, "method 'onRetryClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onRetryClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mLogo = null;
  }
}
