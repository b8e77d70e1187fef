/*
 * Sets up content rows for handsets: it uses the handset row layout, the small image of the first
 * listing, and a short date with the year for upcoming events. All binding and click handling come
 * from BaseContentRowAdapter.
 */
package com.solrotix.pass.ui.adapters;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.R;
import com.solrotix.pass.model.Event;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.utils.DateTimeFormatUtils;

import java.util.List;

public class HandheldContentListAdapter extends BaseContentRowAdapter {

    public HandheldContentListAdapter(Context context, List<Event> events, ImageLoader imageLoader) {
        super(context, events, imageLoader);
    }

    @Override
    protected String getUpcomingDateFormatted(String startDateTime) {
        // Inside the base class this is followed by " - " and the short time.
        return DateTimeFormatUtils.getShortDateWithYear(startDateTime);
    }

    @Override
    protected String getImageUrl(Listings.Listing rowItem) {
        return rowItem.getSmallImageUrl();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_handset_content_row;
    }

}
