/*
 * Binds the filter screen's list view to the activity's mListView field and routes its item clicks
 * to onListItemClick, after the base class binder has bound its own views; unbind clears the field
 * again once the base class has cleared its own.
 */
package com.solrotix.pass.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.solrotix.pass.R;

// Generated code from Butter Knife. Do not modify!
public class SelectListingsFilterActivity$$ViewBinder<T extends SelectListingsFilterActivity> extends BaseInjectActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // The list must exist in the layout, because a required lookup fails when the id is
        // absent.
        view = finder.findRequiredView(source, R.id.select_single_item_list, "field 'mListView' and method 'onListItemClick'");
        target.mListView = finder.castView(view, R.id.select_single_item_list, "field 'mListView'");
        ((AdapterView<?>) view).setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(
                    AdapterView<?> p0,
                    View p1,
                    int p2,
                    long p3
                ) {
                    // Only the clicked position is passed on; the parent, row view and row id are
                    // dropped.
                    target.onListItemClick(p2);
                }
            });
    }

    @Override public void unbind(T target) {
        super.unbind(target);
        target.mListView = null;
    }
}
