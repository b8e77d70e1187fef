/*
 * Static helpers with no shared state. They check whether a package is installed, launch a
 * WatchESPN link with a fixed web page as fallback, size by an integer ratio, give the device's
 * GMT offset as a string, and append query parameters through android.net.Uri. Any screen can call
 * them in any order.
 */
package com.solrotix.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.TimeZone;

/**
 * Static helpers shared by the article viewer and the in-app browser.
 */
public class EspnUtils {

    /**
     * Fallback target started when no activity resolves the url given to handleDeepLinkWatchEspn.
     */
    private static final String WATCHESPN_WEB_URL = "http://espn.go.com/watchespn/";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // return means the package is installed; the activity details the flag asks for are
            // never read.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands a WatchESPN link (watchespn: or the web address) to whatever app takes it. A
     * watchespn: link no installed app takes opens the WatchESPN web page instead.
     */
    public static void handleDeepLinkWatchEspn(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // Any url that nothing resolves is retried with this fixed page, whatever its scheme.
            // Only the first launch is caught: if nothing resolves the web page either, that
            // ActivityNotFoundException reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WATCHESPN_WEB_URL)));
        }
    }

    /**
     * Height for the given width at the ratio widthRatio:heightRatio, e.g. 1600 at 16:9 gives 900.
     */
    public static int getRatioForHeight(int width, int widthRatio, int heightRatio) {
        // Multiplies before dividing and truncates, so 100 at 16:9 gives 900 / 16 = 56. A
        // widthRatio of 0 throws ArithmeticException, and width * heightRatio must fit in an int.
        return width * heightRatio / widthRatio;
    }

    /**
     * The device's current offset from GMT in seconds (daylight saving included), e.g. "-18000"
     * for New York in winter.
     */
    public static String getCurrentGMTOffsetInSeconds() {
        return String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
    }

    /**
     * Appends key=value (URL-encoded) to the query; a key already present is kept and added again.
     */
    public static String addParamToUrl(String url, String key, String value) {
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }
}
