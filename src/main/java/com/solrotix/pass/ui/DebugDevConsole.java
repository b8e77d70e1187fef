package com.solrotix.pass.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Nothing is shown: onCreate finishes the activity before any preferences load.
 */
public class DebugDevConsole extends PreferenceActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The console is disabled; close it right away.
        finish();
    }
}
