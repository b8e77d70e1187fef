/*
 * Feeds a ListView of navigation rows, each showing a content reference's image and name. getView
 * inflates a row only when no recycled view is supplied and stores a ViewHolder in the row's tag
 * so that later binds skip the view lookups. updateData swaps the list and notifies the view.
 */
package com.solrotix.pass.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.model.Page;

import java.util.List;

public class NavigationRowAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Page.PageItem.Bucket.ContentReference> mContentReferences;
    private ImageLoader mImageLoader;


    public NavigationRowAdapter(Context context, List<Page.PageItem.Bucket.ContentReference> contentReferences, ImageLoader imageLoader) {

        mInflater = LayoutInflater.from(context);
        mContentReferences = contentReferences;
        mImageLoader = imageLoader;
    }


    /**
     * Bound once per inflated row by ButterKnife, then reused through the view tag.
     */
    static class ViewHolder {
        @Bind(R.id.item_navigation_row_background)
        NetworkImageView background;
        @Bind(R.id.item_navigation_row_title)
        TextView title;

        public ViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
        }
    }


    @Override
    public View getView(int i, View rowView, ViewGroup viewGroup) {

        Page.PageItem.Bucket.ContentReference rowItem = mContentReferences.get(i);
        ViewHolder viewHolder;
        // A recycled rowView already carries its holder, so the lookup is only a getTag cast.
        if (rowView == null) {
            // Inflating with a null parent means the layout root's params are not applied from a
            // parent.
            rowView = mInflater.inflate(R.layout.item_navigation_row, null);
            // configure view holder
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);

            // add typeface to label
            viewHolder.title.setTypeface(VideoApp.Fonts.BENTON);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // fill data
        viewHolder.background.setImageUrl(rowItem.getImageUrl(), mImageLoader);
        viewHolder.title.setText(rowItem.getName());

        return rowView;
    }

    /**
     * Unlike the content row adapter, this notifies right away, so the list redraws without any
     * action from the caller.
     */
    public void updateData(List<Page.PageItem.Bucket.ContentReference> navBarList) {
        mContentReferences = navBarList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContentReferences.size();
    }

    @Override
    public Object getItem(int i) {
        return mContentReferences.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it does not stay with an item when the list changes.
        return i;
    }
}
