/*
 * Supplies the shared RecyclerView adapter for rows of events, and subclasses choose the layout,
 * the image size and the date format for upcoming events. onCreateViewHolder inflates the subclass
 * layout and gives each ViewHolder the click listener. onBindViewHolder then reads the event's
 * first listing and fills in the image, the title, the live badge and a subtext whose form depends
 * on the listing type. Touch and click work together: the holder keeps the raw touch point and
 * passes it on when the row is clicked.
 */
package com.solrotix.pass.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.pass.R;
import com.solrotix.pass.model.Event;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.utils.DateTimeFormatUtils;
import com.solrotix.pass.utils.EventType;

import java.util.List;

public abstract class BaseContentRowAdapter extends RecyclerView.Adapter<BaseContentRowAdapter.ViewHolder> {

    /**
     * The list is kept by reference, so changes the caller makes to it show up in later binds.
     */
    private List<Event> mEvents;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;
    private ContentRowClickListener mContentRowClickListener;
    private Resources mResources;

    /**
     * Receives the adapter position, the row's root view and the last raw touch point in screen
     * coordinates.
     */
    public interface ContentRowClickListener {
        void onContentRowClicked(int position, View rootView, Point touchPoint);
    }

    public BaseContentRowAdapter(Context context, List<Event> events, ImageLoader imageLoader) {
        mEvents = events;
        mLayoutInflater = LayoutInflater.from(context);
        mResources = context.getResources();
        mImageLoader = imageLoader;
    }

    /**
     * Call this before rows are created, because each ViewHolder copies the listener when it is
     * built and never picks up a later one.
     */
    public void setContentRowClickListener(ContentRowClickListener clickListener) {
        mContentRowClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = mLayoutInflater.inflate(getLayoutId(), viewGroup, false);

        return new ViewHolder(v, mContentRowClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Event event = mEvents.get(position);
        // Only the first listing of each event is shown.
        Listings.Listing rowItem = event.getFirstListing();
        String imageUrl = getImageUrl(rowItem);
        // The placeholder is shown while the URL loads or when it fails.
        holder.eventImage.setDefaultImageResId(R.drawable.placeholder_img);
        holder.eventImage.setImageUrl(imageUrl, mImageLoader);
        StringBuilder title = new StringBuilder();
        StringBuilder description = new StringBuilder();
        // Trimming means an all-blank start time counts as empty, so no date text is added.
        String startDateTime = rowItem.getStartTime().trim();
        // Type matching ignores case. A type matching none of the three branches leaves the badge
        // as the recycled holder last had it and leaves the subtext empty.
        if (rowItem.getType().equalsIgnoreCase(EventType.LIVE.getEventStr())) {
            holder.liveBadge.setVisibility(View.VISIBLE);

            if (!startDateTime.isEmpty()) {
                description.append(DateTimeFormatUtils.getShortTime(startDateTime));
            }
        } else if (rowItem.getType().equalsIgnoreCase(EventType.REPLAY.getEventStr())) {
            holder.liveBadge.setVisibility(View.GONE);

            if (!startDateTime.isEmpty()) {
                // For a REPLAY row, the medium date without a year is placed into the aired_on
                // string resource.
                description.append(mResources.getString(R.string.aired_on, DateTimeFormatUtils.getMediumDateNoYear(startDateTime)));
            }
        } else if (rowItem.getType().equalsIgnoreCase(EventType.UPCOMING.getEventStr())) {
            holder.liveBadge.setVisibility(View.GONE);

            if (!startDateTime.isEmpty()) {
                // An UPCOMING row shows the subclass date, then " - ", then the short time.
                description.append(getUpcomingDateFormatted(startDateTime));
                description.append(" - ");
                description.append(DateTimeFormatUtils.getShortTime(startDateTime));

            }
        }

        title.append(rowItem.getDisplayName());
        holder.title.setText(title.toString());
        holder.subText.setText(description.toString());
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    /**
     * The id is the position itself, so it does not stay with an event when the list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnTouchListener {
        @Bind(R.id.item_content_row_event_image)
        NetworkImageView eventImage;
        @Bind(R.id.item_content_row_title)
        TextView title;
        @Bind(R.id.item_content_row_subtext)
        TextView subText;
        @Bind(R.id.item_content_row_live_badge)
        TextView liveBadge;

        View rootView;

        private ContentRowClickListener mListener;
        /**
         * One Point is reused per holder and overwritten on every touch.
         */
        private Point mTouchPoint = new Point();


        public ViewHolder(View itemView, ContentRowClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);
            itemView.setOnTouchListener(this);
            mListener = listener;

            rootView = itemView;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // mTouchPoint holds the point from the touch that came just before this click.
                mListener.onContentRowClicked(getPosition(), v, mTouchPoint);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the point is recorded.
            mTouchPoint.set((int) event.getRawX(), (int) event.getRawY());
            return false;
        }
    }

    /**
     * This swaps the list without notifying, so the caller must call a notify method before the
     * RecyclerView reflects the new list.
     */
    public void updateListings(List<Event> events) {
        mEvents = events;
    }

    /**
     * Called only for UPCOMING rows that have a non-blank start time.
     */
    protected abstract String getUpcomingDateFormatted(String startDateTime);

    protected abstract String getImageUrl(Listings.Listing rowItem);

    protected abstract int getLayoutId();

}
