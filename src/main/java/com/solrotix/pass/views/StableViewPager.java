package com.solrotix.pass.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solrotix.pass.utils.LogUtils;

/**
 * A ViewPager that logs and drops IllegalArgumentException from its touch handling instead of
 * propagating it.
 */
public class StableViewPager extends ViewPager {

    private final static String TAG = LogUtils.makeLogTag(StableViewPager.class);

    public StableViewPager(Context context) {
        super(context);
    }

    public StableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasHandled = false;

        try {
            wasHandled = super.onTouchEvent(event);
        }
        // Swallow an IllegalArgumentException from the pager so a bad touch event doesn't crash the app.
        catch (IllegalArgumentException e) {
            LogUtils.LOGE(TAG, "Exception in onTouchEvent", e);
        }
        // A caught exception reports the event as not handled.
        return wasHandled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean wasHandled = false;

        try {
            wasHandled = super.onInterceptTouchEvent(event);
        }
        // Swallow an IllegalArgumentException from the pager so a bad touch event doesn't crash the app.
        catch (IllegalArgumentException e){
            LogUtils.LOGE(TAG, "Exception in onInterceptTouchEvent", e);
        }
        // On a caught exception it returns false, so the pager does not intercept and the gesture
        // continues to its children.
        return wasHandled;
    }
}
