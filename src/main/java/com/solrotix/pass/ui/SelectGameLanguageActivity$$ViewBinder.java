/*
 * Binds the single-choice list to SelectGameLanguageActivity after the base activity's views are
 * bound, and routes item clicks to onListItemClick with the clicked position.
 */
package com.solrotix.pass.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.solrotix.pass.R;

public class SelectGameLanguageActivity$$ViewBinder<T extends com.solrotix.pass.ui.SelectGameLanguageActivity> extends com.solrotix.pass.ui.BaseInjectActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first so the inherited views are bound before this class adds its
        // own.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.select_single_item_list, "field 'mListView' and method 'onListItemClick'");
        target.mListView = finder.castView(view, R.id.select_single_item_list, "field 'mListView'");
        ((AdapterView<?>) view).setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                    // Only the position is forwarded; the view and row id are dropped.
                    target.onListItemClick(p2);
                }
            });
    }

    @Override
    public void unbind(T target) {
        // The click listener set in bind() is not removed here, only the field reference is
        // cleared.
        super.unbind(target);

        target.mListView = null;
    }
}
