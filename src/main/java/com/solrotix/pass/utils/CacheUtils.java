/*
 * Computes a memory cache size in bytes as one sixth of the app's heap limit, using the large-heap
 * limit when the app's flags request a large heap.
 */
package com.solrotix.pass.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

public class CacheUtils {

    public static int getCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        boolean hasLargeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;

        // memoryClass is in megabytes and is divided before scaling, so a limit of 100 gives 16 MB
        // (16777216 bytes) and the remainder is dropped.
        if (hasLargeHeap) {
            memoryClass = am.getLargeMemoryClass();
        }

        // Cache size in bytes
        return 1024 * 1024 * (memoryClass / 6);
    }
}
