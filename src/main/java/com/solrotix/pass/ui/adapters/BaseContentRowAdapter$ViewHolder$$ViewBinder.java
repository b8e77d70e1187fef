/*
 * Connects BaseContentRowAdapter.ViewHolder's four annotated fields to the views in a content row
 * layout. bind looks up each id and casts the view to its field type, and unbind clears the same
 * fields.
 */
package com.solrotix.pass.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.pass.R;

public class BaseContentRowAdapter$ViewHolder$$ViewBinder<T extends BaseContentRowAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails when the id is missing from the row layout, and the quoted field name
    // appears in that error message.
    View view;
    view = finder.findRequiredView(source, R.id.item_content_row_event_image, "field 'eventImage'");
    target.eventImage = finder.castView(view, R.id.item_content_row_event_image, "field 'eventImage'");
    view = finder.findRequiredView(source, R.id.item_content_row_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_content_row_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_content_row_subtext, "field 'subText'");
    target.subText = finder.castView(view, R.id.item_content_row_subtext, "field 'subText'");
    view = finder.findRequiredView(source, R.id.item_content_row_live_badge, "field 'liveBadge'");
    target.liveBadge = finder.castView(view, R.id.item_content_row_live_badge, "field 'liveBadge'");
  }

  /**
   * Setting the fields to null drops the holder's references to the views once it is unbound.
   */
  @Override
  public void unbind(T target) {
    target.eventImage = null;
    target.title = null;
    target.subText = null;
    target.liveBadge = null;
  }
}
