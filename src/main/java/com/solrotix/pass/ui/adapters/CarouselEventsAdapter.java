/*
 * Feeds a ViewPager carousel of event images that appears to scroll without end. It reports
 * Integer.MAX_VALUE pages and maps each page position onto the event list with a modulo. A touch
 * listener remembers the last image touched so that applyTint and removeTint can darken or clear
 * it. updateDataSet replaces the events only when the first-listing ids differ, and
 * getItemPosition forces every page to be rebuilt when that happens.
 */
package com.solrotix.pass.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.pass.R;
import com.solrotix.pass.model.Event;

import java.util.List;

public class CarouselEventsAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
    private List<Event> mEvents;
    private Context mCtx;
    /**
     * Each inflated image gets this width, and setImageWidth affects only pages created after the
     * call.
     */
    private int mImageWidth;
    private ImageLoader mImageLoader;
    /**
     * Set by the touch listener, and stays null until an image has been touched.
     */
    private ImageView mCurrentImageView;


    public CarouselEventsAdapter(Context context, List<Event> events, int imageWidth, ImageLoader imageLoader) {
        mEvents = events;
        mInflater = LayoutInflater.from(context);
        mCtx = context;
        mImageWidth = imageWidth;
        mImageLoader = imageLoader;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mInflater.inflate(R.layout.item_carousel_events, container, false);

        NetworkImageView carouselEventImageView = (NetworkImageView) itemView.findViewById(R.id.item_carousel_events_image);
        carouselEventImageView.getLayoutParams().width = mImageWidth;
        carouselEventImageView.setDefaultImageResId(R.drawable.placeholder_img);
        // Every page shares one listener object.
        carouselEventImageView.setOnTouchListener(touch);

        if (!mEvents.isEmpty()) {
            // For example, with 3 events, page 7 shows event 7 % 3 = 1.
            int imageIndex = position % mEvents.size();

            if (mImageLoader != null) {
                carouselEventImageView.setImageUrl(mEvents.get(imageIndex).getFirstListing().getLargeImageUrl(), mImageLoader);
                // The view is added to the container only on this path; when the list is empty the
                // view is returned without being added.
                container.addView(itemView);
            } else {
                throw new IllegalStateException("Image Loader not set in CarouselEventsAdapter");
            }
        }

        return itemView;
    }

    @Override
    public int getCount() {
        // return big number to mock infinite scroll
        return Integer.MAX_VALUE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which picks up
        // the new events.
        return POSITION_NONE;
    }

    /**
     * Only the most recently touched image is tinted.
     */
    public void applyTint() {
        if(mCurrentImageView != null)
            mCurrentImageView.setColorFilter(mCtx.getResources().getColor(R.color.thirty_percent_black));
    }

    public void removeTint() {
        if(mCurrentImageView != null)
            mCurrentImageView.setColorFilter(0);
    }

    public void updateDataSet(List<Event> events) {
        if (visualDataHasChanged(events)) {
            mEvents = events;
            notifyDataSetChanged();
        }
    }

    public void setImageWidth(int imageWidth) {
        mImageWidth = imageWidth;
    }

    /**
     * Compares the lists by the first-listing id of each event in order. For example, ids [4,7]
     * against [4,9] gives true at the second item, and lists of different sizes give true straight
     * away.
     */
    private boolean visualDataHasChanged(List<Event> events) {
        int index = 0;
        if (events.size() == mEvents.size()) {
            for (Event e: events) {
                int newEventID = e.getFirstListing().getId();
                int oldEventID = mEvents.get(index++).getFirstListing().getId();
                if (newEventID != oldEventID) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    View.OnTouchListener touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            mCurrentImageView = (ImageView) view;
            // Returning false lets the pager still handle the touch as a swipe.
            return false;
        }
    };
}
