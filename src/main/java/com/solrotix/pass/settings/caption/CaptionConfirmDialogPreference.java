/*
 * A dialog preference that, once the user confirms, stores true under its key. It then tells the
 * preferences that depend on it that they need not be disabled. Cancelling leaves the stored value
 * as it was.
 */
package com.solrotix.pass.settings.caption;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class CaptionConfirmDialogPreference extends DialogPreference {

    /**
     * The four-argument super constructor exists only from API 21 on, which is why this
     * constructor is marked for that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CaptionConfirmDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CaptionConfirmDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CaptionConfirmDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CaptionConfirmDialogPreference(Context context) {
        super(context);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // On a positive result it persists true and calls notifyDependencyChange(false), so
        // dependent preferences are enabled in the same step. A negative result only closes the
        // dialog.
        if (positiveResult){
            persistBoolean(true);
            notifyDependencyChange(false);
        }
    }
}
