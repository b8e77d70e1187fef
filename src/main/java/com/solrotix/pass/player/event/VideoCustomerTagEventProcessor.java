/*
 * Decodes the first int parameter as a customer tag id and passes the payload on as metadata, but
 * only for timed tags.
 */
package com.solrotix.pass.player.event;

import com.solrotix.pass.player.PlayerEventListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;

public class VideoCustomerTagEventProcessor implements TelviNexEventProcessor{

    @Override
    public void processTelviNexEvent(PlayerEventListener listener, int nParam1, int nParam2, Object obj) {
        VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID tagId = VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID
                .valueOf(nParam1);
        // Tag ids other than the timed tag are dropped without any callback or log.
        if (tagId == VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG) {
            // Timed tags are expected to carry a byte array as payload, and the cast throws
            // ClassCastException for any other payload type.
            byte[] rawdata = (byte[]) obj;
            listener.onMetaDataReceived(rawdata);
        }
    }
}
