/*
 * Treats the first int parameter as the open result code. Only the no-error code counts as a
 * successful open, and every other code is logged and reported as a video error.
 */
package com.solrotix.pass.player.event;

import com.solrotix.pass.player.PlayerEventListener;
import com.solrotix.pass.utils.LogUtils;
import com.telvinex.OSMPPlayer.VOOSMPType;

public class VideoOpenedEventProcessor implements TelviNexEventProcessor{

    private static final String TAG = LogUtils.makeLogTag(VideoOpenedEventProcessor.class);

    @Override
    public void processTelviNexEvent(PlayerEventListener listener, int nParam1, int nParam2, Object obj) {
        // Failure here reuses the general error callback, so the listener cannot tell an open
        // failure from other errors.
        if (nParam1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
            listener.onVideoOpened();
        } else {
            LogUtils.LOGE(TAG, "Error Opening Video");
            listener.onVideoError();
        }
    }
}
