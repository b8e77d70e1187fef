// Stand-in for the comScore analytics SDK 3.x, which no registry serves: only the members this app
// calls. It sends nothing; it keeps what it is told in fields a test can read.
package com.comscore.analytics;

import android.content.Context;

/**
 * App-wide comScore settings and foreground/user-activity state.
 */
public class comScore {

    public static Context appContext;
    public static String customerC2;
    public static String appName;
    public static String publisherSecret;
    public static boolean autoUpdate;
    public static boolean inForeground;
    public static boolean uxActive;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static void enableAutoUpdate() {
        autoUpdate = true;
    }

    public static void onEnterForeground() {
        inForeground = true;
    }

    public static void onExitForeground() {
        inForeground = false;
    }

    public static void onUxActive() {
        uxActive = true;
    }

    public static void onUxInactive() {
        uxActive = false;
    }
}
