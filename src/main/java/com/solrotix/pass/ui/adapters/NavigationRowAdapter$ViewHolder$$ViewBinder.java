/*
 * Connects NavigationRowAdapter.ViewHolder's background image and title fields to the views in the
 * navigation row layout. bind finds each id and casts it, and unbind clears both fields.
 */
package com.solrotix.pass.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.pass.R;

public class NavigationRowAdapter$ViewHolder$$ViewBinder<T extends NavigationRowAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, and the quoted field name is named in the error
    // message.
    view = finder.findRequiredView(source, R.id.item_navigation_row_background, "field 'background'");
    target.background = finder.castView(view, R.id.item_navigation_row_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.item_navigation_row_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_navigation_row_title, "field 'title'");
  }

  /**
   * Clears the view references held by the holder.
   */
  @Override
  public void unbind(T target) {
    target.background = null;
    target.title = null;
  }
}
