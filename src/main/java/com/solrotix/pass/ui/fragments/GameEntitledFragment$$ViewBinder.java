/*
 * Binds the entitled-game fragment's views from a layout root. bind looks up each required view by
 * id and stores it, casting when the field is a TextView or Button, and attaches debounced click
 * listeners that call back into the fragment. unbind clears the same five fields, so the fragment
 * stops holding views after they are gone.
 */
package com.solrotix.pass.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrotix.pass.R;

public class GameEntitledFragment$$ViewBinder<T extends GameEntitledFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text goes into the finder's error message; findRequiredView fails instead of
    // returning null, so a layout without this id stops the binding.
    view = finder.findRequiredView(source, R.id.game_selected_language_text, "field 'mSelectedOptionTextView' and method 'startPickLanguageActivity'");
    target.mSelectedOptionTextView = finder.castView(view, R.id.game_selected_language_text, "field 'mSelectedOptionTextView'");
    // The listener goes on the same view just stored in the field. A debouncing listener ignores a
    // click that follows another too closely, so a double tap opens the language picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startPickLanguageActivity();
      }
    });
    view = finder.findRequiredView(source, R.id.container_entitlement, "field 'mEntitlementContainer'");
    // The two containers are plain View fields, so they are stored without a cast.
    target.mEntitlementContainer = view;
    view = finder.findRequiredView(source, R.id.container_upcoming, "field 'mUpcomingContainer'");
    target.mUpcomingContainer = view;
    view = finder.findRequiredView(source, R.id.game_upcoming_text, "field 'mUpcomingTextView'");
    target.mUpcomingTextView = finder.castView(view, R.id.game_upcoming_text, "field 'mUpcomingTextView'");
    view = finder.findRequiredView(source, R.id.game_play_btn, "field 'mPlayButton' and method 'startPlayer'");
    target.mPlayButton = finder.castView(view, R.id.game_play_btn, "field 'mPlayButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startPlayer(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mSelectedOptionTextView = null;
    target.mEntitlementContainer = null;
    target.mUpcomingContainer = null;
    target.mUpcomingTextView = null;
    target.mPlayButton = null;
  }
}
