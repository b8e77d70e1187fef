/*
 * Binds the settings list view to the activity's mSettingsListView field after the base class
 * binder runs, and clears it on unbind; click handling is set up by the activity itself, not here.
 */
package com.solrotix.pass.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.solrotix.pass.R;

// Generated code from Butter Knife. Do not modify!
public class SettingsActivity$$ViewBinder<T extends SettingsActivity> extends BaseInjectActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.settings_list, "field 'mSettingsListView'");
        target.mSettingsListView = finder.castView(view, R.id.settings_list, "field 'mSettingsListView'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);
        target.mSettingsListView = null;
    }
}
