// Stand-in for the closed player SDK (com.telvinex), which no registry serves: only the members this app calls.
package com.telvinex.OSMPPlayer;

import android.content.Context;

/**
 * Parameters for VOCommonPlayer.init: the context the player works in and the folder of the
 * engine's native libraries.
 */
public class VOOSMPInitParam {

    private Context mContext;
    private String mLibraryPath;

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setLibraryPath(String libraryPath) {
        mLibraryPath = libraryPath;
    }
}
