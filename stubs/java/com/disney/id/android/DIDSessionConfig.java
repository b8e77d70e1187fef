// Stand-in for the Disney ID sign-in SDK, which no registry serves: only the members this app calls.
package com.disney.id.android;

import android.content.Context;

/**
 * Process-wide settings for the sign-in page. The stand-in only keeps what it is told; there is
 * no sign-in page that reads them.
 */
public class DIDSessionConfig {

    private static String sEnv;
    private static String sClientId;
    private static boolean sDebug;
    private static String sCssOverrideUrl;
    private static Context sContext;

    public static void setEnv(String env) {
        sEnv = env;
    }

    public static String getEnv() {
        return sEnv;
    }

    /**
     * The stand-in has no config file to read; it keeps the application context.
     */
    public static void loadConfig(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setClientId(String clientId) {
        sClientId = clientId;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setCssOverrideUrl(String cssOverrideUrl) {
        sCssOverrideUrl = cssOverrideUrl;
    }
}
