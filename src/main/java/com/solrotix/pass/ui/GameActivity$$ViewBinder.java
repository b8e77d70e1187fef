/*
 * Connects GameActivity's layout to its fields and click handlers. bind lets the parent binder
 * handle its own views first, then looks up each view by id in the source, stores it in the
 * activity's field and attaches the click handlers. unbind clears the same fields after the parent
 * clears its own. A required view that is absent fails with the quoted field or method name. The
 * modal container and modal background are optional lookups and may be null.
 */
package com.solrotix.pass.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrotix.pass.R;

public class GameActivity$$ViewBinder<T extends GameActivity> extends BaseInjectActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // castView converts the found view to the field's declared type, so a layout that uses a
    // different widget class under this id fails here rather than later.
    view = finder.findRequiredView(source, R.id.activity_game_header_image, "field 'mHeaderImageView'");
    target.mHeaderImageView = finder.castView(view, R.id.activity_game_header_image, "field 'mHeaderImageView'");
    view = finder.findRequiredView(source, R.id.activity_game_category_title, "field 'mCategoryTextView'");
    target.mCategoryTextView = finder.castView(view, R.id.activity_game_category_title, "field 'mCategoryTextView'");
    view = finder.findRequiredView(source, R.id.activity_game_title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.activity_game_title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.activity_game_description, "field 'mDescriptionTextView'");
    target.mDescriptionTextView = finder.castView(view, R.id.activity_game_description, "field 'mDescriptionTextView'");
    view = finder.findRequiredView(source, R.id.progress_indicator, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_indicator, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.game_reveal_anim_placeholder, "field 'mRevealAnimationPlaceholder'");
    target.mRevealAnimationPlaceholder = view;
    // Optional: a layout without this id leaves mGameModalContainer null, and GameActivity checks
    // for that before using it in onCreate.
    view = finder.findOptionalView(source, R.id.game_modal_container, null);
    target.mGameModalContainer = view;
    view = finder.findRequiredView(source, R.id.view_error_retry, "method 'onRetryClicked'");
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a double tap starts only one retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRetryClicked();
      }
    });
    // The click handler is attached only when the background view exists; otherwise no view calls
    // onModalBackgroundClicked.
    view = finder.findOptionalView(source, R.id.game_modal_background, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onModalBackgroundClicked();
        }
      });
    }
  }

  /**
   * Only the view fields are cleared; the click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mHeaderImageView = null;
    target.mCategoryTextView = null;
    target.mTitleTextView = null;
    target.mDescriptionTextView = null;
    target.mProgressBar = null;
    target.mRevealAnimationPlaceholder = null;
    target.mGameModalContainer = null;
  }
}
