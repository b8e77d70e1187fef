package com.solrotix.pass.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * ListView adapter for a single-choice list of strings. Each row is a checkable text row, so the
 * ListView's checked item (setItemChecked) shows as selected. The item id is the position.
 */
public class SelectSingleItemAdapter extends BaseAdapter {

    /**
     * Passed as the row layout to use the platform single-choice row.
     */
    public static final int DEFAULT_ROW_LAYOUT = -1;

    private LayoutInflater mInflater;
    private int mRowLayoutId;
    private String[] mItems;

    /**
     * @param rowLayoutId A layout whose root is a TextView (Checkable for the check mark), or
     *                    DEFAULT_ROW_LAYOUT for android.R.layout.simple_list_item_single_choice.
     * @param items       The row texts. Null gives an empty list.
     */
    public SelectSingleItemAdapter(Context context, int rowLayoutId, String[] items) {
        mInflater = LayoutInflater.from(context);
        mRowLayoutId = rowLayoutId == DEFAULT_ROW_LAYOUT
                ? android.R.layout.simple_list_item_single_choice : rowLayoutId;
        mItems = items != null ? items : new String[0];
    }

    @Override
    public View getView(int i, View rowView, ViewGroup viewGroup) {
        if (rowView == null) {
            rowView = mInflater.inflate(mRowLayoutId, viewGroup, false);
        }
        ((TextView) rowView).setText(mItems[i]);
        return rowView;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int i) {
        return mItems[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
