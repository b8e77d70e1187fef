// Stand-in for the closed player SDK (com.telvinex), which no registry serves: only the members this app calls.
package com.telvinex.OSMPPlayer;

import android.view.View;
import android.widget.TextView;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_MODULE_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

/**
 * The player. Call init first; open a source, start it when VO_OSMP_SRC_CB_OPEN_FINISHED
 * arrives, and end with stop, close and destroy. Times are in milliseconds.
 */
public interface VOCommonPlayer {

    VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam initParam);

    VO_OSMP_RETURN_CODE setView(View view);

    VO_OSMP_RETURN_CODE setViewSize(int width, int height);

    VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

    VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String filePath);

    VO_OSMP_RETURN_CODE setDRMAdapter(Object adapter, boolean isLibraryName);

    VO_OSMP_RETURN_CODE setLicenseContent(byte[] content);

    VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate);

    VO_OSMP_RETURN_CODE enableVOAdaptivePlayback(boolean enable);

    VO_OSMP_RETURN_CODE setHTTPHeader(String name, String value);

    String getVersion(VO_OSMP_MODULE_TYPE module);

    VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam);

    VO_OSMP_RETURN_CODE start();

    VO_OSMP_RETURN_CODE pause();

    VO_OSMP_RETURN_CODE stop();

    VO_OSMP_RETURN_CODE close();

    VO_OSMP_RETURN_CODE destroy();

    long getPosition();

    long getDuration();

    /** Seeks; returns the position sought to. */
    long setPosition(long position);

    boolean isLiveStreaming();

    VO_OSMP_STATUS getPlayerStatus();

    VO_OSMP_RETURN_CODE setVolume(float volume);

    VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

    /** Shows the open source on the view again after its surface was recreated. */
    VO_OSMP_RETURN_CODE resume(View view);

    VO_OSMP_RETURN_CODE enableSubtitle(boolean enable);

    VO_OSMP_RETURN_CODE resetSubtitleParameter();

    VO_OSMP_RETURN_CODE setSubtitleFontName(String name);

    /** Colours are RGB; the alpha byte is ignored, opacities are set separately. */
    VO_OSMP_RETURN_CODE setSubtitleFontColor(int color);

    /** Percent of the normal size. */
    VO_OSMP_RETURN_CODE setSubtitleFontSizeScale(int scale);

    /** Opacities are percent, 0 to 100. */
    VO_OSMP_RETURN_CODE setSubtitleFontOpacity(int opacity);

    VO_OSMP_RETURN_CODE setSubtitleFontBackgroundColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontBackgroundOpacity(int opacity);

    VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundOpacity(int opacity);

    /** 0 none, 1 raised, 2 depressed, 3 uniform, 4 left drop shadow, 5 right drop shadow. */
    VO_OSMP_RETURN_CODE setSubtitleFontEdgeType(int type);

    VO_OSMP_RETURN_CODE setSubtitleFontEdgeColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontEdgeOpacity(int opacity);

    VO_OSMP_RETURN_CODE setSubtitleFontBold(boolean bold);

    VO_OSMP_RETURN_CODE setSubtitleFontItalic(boolean italic);

    /** Shows the text in the view, styled with the subtitle settings. */
    VO_OSMP_RETURN_CODE previewSubtitle(String text, TextView view);
}
