// Stand-in for the closed player SDK (com.telvinex), which no registry serves: only the members this app calls.
package com.telvinex.OSMPPlayer;

/**
 * Parameters for VOCommonPlayer.open. The decoder type is an OR of VO_OSMP_DECODER_TYPE values,
 * one for video and one for audio.
 */
public class VOOSMPOpenParam {

    private int mDecoderType;

    public void setDecoderType(int decoderType) {
        mDecoderType = decoderType;
    }
}
