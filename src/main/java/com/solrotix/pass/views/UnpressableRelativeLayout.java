/*
 * A RelativeLayout whose pressed state is never changed by setPressed calls; the constructors only
 * pass their arguments to the parent.
 */
package com.solrotix.pass.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UnpressableRelativeLayout extends RelativeLayout {
    public UnpressableRelativeLayout(Context context) {
        super(context);
    }

    public UnpressableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnpressableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument parent constructor exists only from Lollipop, so this one must not be used
     * on older platforms.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UnpressableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Ignore pressed state so the layout never shows as pressed.
    @Override
    public void setPressed(boolean pressed) {
        return;
    }
}
