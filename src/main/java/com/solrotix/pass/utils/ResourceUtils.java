package com.solrotix.pass.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;

import com.solrotix.pass.R;

/**
 * Helpers around device resources and view sizing.
 */
public class ResourceUtils {

    // Extra touch area added on every side of a view by increaseClickableArea.
    private static final int EXTRA_TOUCH_AREA_DP = 16;

    private static final String AMAZON_MANUFACTURER = "Amazon";

    private ResourceUtils() {
    }

    /**
     * @return true when the tablet resource qualifier applies to this device.
     */
    public static boolean isDeviceTablet(Context context) {
        return context.getResources().getBoolean(R.bool.tablet);
    }

    /**
     * Reads the system status bar height, so it works before any window has been laid out.
     *
     * @return the status bar height in pixels, or 0 if the platform does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Hides the status bar on Amazon Kindle devices.
     */
    public static void setFullScreenIfkindle(Activity activity) {
        if (AMAZON_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER)) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Enlarges the touch target of a view by delegating touches around it from its parent. The hit
     * rectangle is taken once the parent has been laid out.
     */
    public static void increaseClickableArea(final View view) {
        final View parent = (View) view.getParent();
        final int extra = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EXTRA_TOUCH_AREA_DP,
                view.getResources().getDisplayMetrics());
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= extra;
                rect.bottom += extra;
                rect.left -= extra;
                rect.right += extra;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
