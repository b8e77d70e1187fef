// Stand-in for the closed player SDK (com.telvinex), which no registry serves: only the members this app calls.
package com.telvinex.OSMPUtils;

import android.util.Log;

/**
 * The SDK's log helper, writing to the Android log.
 */
public class voLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
