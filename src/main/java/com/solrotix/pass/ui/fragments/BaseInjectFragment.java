/*
 * Base fragment that calls the subclass's configureComponent once the host activity's creation has
 * finished.
 */
package com.solrotix.pass.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseInjectFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureComponent();
    }

    abstract void configureComponent();
}
