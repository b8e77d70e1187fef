/*
 * Adapts the shared content-row adapter for tablets by supplying the three hooks the base class
 * calls: the tablet row layout, medium date formatting and medium image URLs. After the base class
 * binds a row, onBindViewHolder sets horizontal padding by position. The first item gets left and
 * right padding, the last item gets end padding, and middle items get right padding only.
 */
package com.solrotix.pass.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.pass.R;
import com.solrotix.pass.model.Event;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.utils.DateTimeFormatUtils;

import java.util.List;

public class TabletContentRowAdapter extends BaseContentRowAdapter {

    public TabletContentRowAdapter(Context context, List<Event> data, ImageLoader imageLoader) {
        super(context, data, imageLoader);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_tablet_content_row;
    }

    @Override
    protected String getUpcomingDateFormatted(String timestamp) {
        return DateTimeFormatUtils.getMediumDate(timestamp);
    }

    @Override
    protected String getImageUrl(Listings.Listing listing) {
        return listing.getMediumImageUrl();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The base class binds the content first; only padding is changed here. Left and right
        // padding are set in every branch because holders are reused across positions.
        super.onBindViewHolder(holder, position);

        View v = holder.rootView;
        Resources r = v.getResources();
        if (position == 0) {
            // getDimension returns float pixels, which are truncated to int, and the top and
            // bottom padding from the layout are kept. With three items, position 0 gets
            // paddingLeft and paddingRight, position 1 gets 0 and paddingRight, and position 2
            // gets 0 and paddingEnd. A single item matches the first branch, not the last.
            v.setPadding((int) r.getDimension(R.dimen.item_tablet_content_row_paddingLeft),
                v.getPaddingTop(),
                (int) r.getDimension(R.dimen.item_tablet_content_row_paddingRight),
                v.getPaddingBottom());
        } else if (position == getItemCount() - 1) {
            v.setPadding(0,
                v.getPaddingTop(),
                (int) r.getDimension(R.dimen.item_tablet_content_row_paddingEnd),
                v.getPaddingBottom());
        } else {
            v.setPadding(0,
                v.getPaddingTop(),
                (int) r.getDimension(R.dimen.item_tablet_content_row_paddingRight),
                v.getPaddingBottom());
        }
    }
}
