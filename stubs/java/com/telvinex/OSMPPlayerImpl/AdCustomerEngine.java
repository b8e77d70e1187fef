// Stand-in for the closed player SDK (com.telvinex), which no registry serves: only the members this app calls.
package com.telvinex.OSMPPlayerImpl;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * Base of an ad plug-in that the player loads by class name (see VOCommonPlayerImpl). The player
 * sets mPlayer to itself and calls init, then open each time it opens a source, setPlayingTime
 * when it seeks, close when it closes the source and uninit when it is destroyed.
 */
public abstract class AdCustomerEngine {

    protected Context context;

    protected VOCommonPlayer mPlayer;

    /**
     * @param memo the URL of the source the player is opening
     */
    public VO_OSMP_RETURN_CODE init(String memo, Context context) {
        this.context = context;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public abstract VO_OSMP_RETURN_CODE open();

    public abstract VO_OSMP_RETURN_CODE close();

    public abstract VO_OSMP_RETURN_CODE setPlayingTime(int msec);

    public abstract VO_OSMP_RETURN_CODE uninit();
}
