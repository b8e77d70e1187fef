/*
 * Builds the tablet page's content rows from a Page's buckets: navigation buckets go to the drawer
 * hook, and every other bucket fills one ContentRowView, in bucket order. Row views are kept in
 * mContentRows and reused across builds. New rows come from the provider, are sized to the tablet
 * row height, hidden and appended to mContainer. Rows left over from an earlier, longer build are
 * removed. Saved filter choices in mSelectedFiltersMap decide whether each row loads plainly or
 * with a preselected filter.
 */
package com.solrotix.pass.ui.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solrotix.pass.R;
import com.solrotix.pass.model.Page;
import com.solrotix.pass.utils.ContentType;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.views.CarouselView;
import com.solrotix.pass.views.ContentRowView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Tablet implementation to build the UI page for a specific section.
 */
public class TabletPageUIBuilder extends PageUIBuilder {
    private static final String TAG = LogUtils.makeLogTag(TabletPageUIBuilder.class);
    /**
     * Rows from the last build; index i holds the view for the i-th non-navigation bucket, which
     * is what lets a rebuild reuse them by position.
     */
    private List<ContentRowView> mContentRows = new ArrayList<ContentRowView>();

    @Inject
    public TabletPageUIBuilder(Context context, CarouselView carouselView, Provider<ContentRowView> contentRowViewProvider) {
        super(context, carouselView, contentRowViewProvider);
    }

    @Override
    protected void createContentRows(Page pageData) {
        // Counts only non-navigation buckets, so it is both the position of the next row and,
        // after the loop, the number of rows in use.
        int rowCount = 0;
        for (final Page.PageItem.Bucket bucket : pageData.getBuckets()) {
            if (ContentType.NAVIGATION.getContentTypeString().equalsIgnoreCase(bucket.getType())) {
                addNavigationDrawer(bucket);
            } else {
                LogUtils.LOGD(TAG, "Got Bucket: " + bucket.getName());
                // An id of 0 is replaced via generateLocalId before addContentRow uses the id as
                // the key into mSelectedFiltersMap.
                if (bucket.getId() == 0) {
                    bucket.generateLocalId();
                }
                addContentRow(bucket, rowCount);
                rowCount++;
            }
        }
        removeExtraContentRows(rowCount);
    }

    private void addContentRow(Page.PageItem.Bucket bucket, int contentRowPosition) {
        ContentRowView contentRowView;
        if (contentRowPosition < mContentRows.size()) {
            contentRowView = mContentRows.get(contentRowPosition);
        } else {
            contentRowView = mContentRowViewProvider.get();
            contentRowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelOffset(R.dimen.item_tablet_content_row_height)));
            contentRowView.setVisibility(View.GONE);
            mContainer.addView(contentRowView);
            mContentRows.add(contentRowView);
        }

        // Only a saved entry whose selectFilterId differs from -1 loads the row with that filter
        // and its saved filter list; a missing entry or -1 loads the plain bucket.
        if (mSelectedFiltersMap.containsKey(bucket.getId())) {
            FilterInfo filterInfo = mSelectedFiltersMap.get(bucket.getId());
            if (filterInfo.selectFilterId == DEFAULT_NO_FILTER_ID) {
                contentRowView.loadData(bucket);
            } else {
                contentRowView.loadDataForPreselectedFilter(bucket, filterInfo.selectFilterId, filterInfo.filters);
            }

        } else {
            contentRowView.loadData(bucket);
        }
    }

    private void removeExtraContentRows(int numRowsCreated) {
        if (mContentRows.size() > numRowsCreated) {
            int originalContentRowSize = mContentRows.size();
            int counter = numRowsCreated;
            // Removes from the end of the list and the container; for example, 5 existing rows and
            // 3 created runs twice, dropping index 4 and then index 3.
            for (; counter < originalContentRowSize; counter++) {
                ContentRowView contentRowView = mContentRows.remove(mContentRows.size() - 1);
                mContainer.removeView(contentRowView);
            }
        }
    }

    @Override
    protected void removeContentRow(int bucketId) {
        //nothing to do.
    }
}
