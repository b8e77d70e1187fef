/*
 * Binds the upsell fragment's title, message and buy button from a layout root and sends debounced
 * buy clicks to onBuyButtonClick. unbind clears the three fields.
 */
package com.solrotix.pass.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrotix.pass.R;

public class GameUpsellFragment$$ViewBinder<T extends GameUpsellFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.game_upsell_title_text_view, "field 'mTitleTextView'");
    target.mTitleTextView = finder.castView(view, R.id.game_upsell_title_text_view, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.game_upsell_message_text_view, "field 'mMessageTextView'");
    target.mMessageTextView = finder.castView(view, R.id.game_upsell_message_text_view, "field 'mMessageTextView'");
    // The buy button is stored and gets the click listener. A click that follows another too
    // closely is ignored, so one tap opens the purchase screen once.
    view = finder.findRequiredView(source, R.id.game_upsell_buy_button, "field 'mBuyButton' and method 'onBuyButtonClick'");
    target.mBuyButton = finder.castView(view, R.id.game_upsell_buy_button, "field 'mBuyButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuyButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitleTextView = null;
    target.mMessageTextView = null;
    target.mBuyButton = null;
  }
}
