// Stand-in for the Conviva LivePass SDK 2.x, which no registry serves: only the members this app calls.
package com.conviva;

import java.util.Map;

/**
 * What is played in a LivePass session: the asset name, its tags, and the fields the player sets.
 */
public class ConvivaContentInfo {

    public final String assetName;
    public final Map<String, String> tags;
    public String defaultReportingCdnName;
    public String defaultReportingResource;
    public String viewerId;
    public String streamUrl;
    public String playerName;
    public boolean isLive;

    public ConvivaContentInfo(String assetName, Map<String, String> tags) {
        this.assetName = assetName;
        this.tags = tags;
    }
}
