/*
 * Works out a 16:9 height from a width, and returns the caller's default when the width is not
 * positive or the result cannot be parsed.
 */
package com.solrotix.pass.utils;

import java.text.DecimalFormat;

public class ConversionUtils {
    // Logcat
    private static final String TAG = LogUtils.makeLogTag(ConversionUtils.class);

    /**
     * 16x9
     * @param width int
     * @param defaultHeight int
     * @return int
     */
    public static int getHeightFromWidthAspectRatio16By9(int width, int defaultHeight) {
        if (width > 0) {
            try {
                DecimalFormat df = new DecimalFormat("#.##");
                // Integer division truncates, so a width of 1000 gives 9000 / 16 = 562; "#.##" has
                // no grouping, so the string parses back to the same int.
                String readable_height = df.format(width * 9 / 16);
                int height = Integer.parseInt(readable_height);
                return height;
            } catch (NumberFormatException nfe) {
                LogUtils.LOGE(TAG, "Unable to calculate Image Aspect ratio. Setting default", nfe);
            }
        }
        return defaultHeight;
    }
}
