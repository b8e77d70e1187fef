// Stand-in for the maker's own ad SDK, which is not in this repository and no registry serves: only
// the members this app uses. No ads are served, so nothing calls these.
package com.solrotix.adsdk;

/**
 * What an ad container is told about its ad.
 */
public interface AdClientCallbacks {

    void onAdLoaded();

    void onAdLoadFail();

    void onAdExpanded();

    void onAdCollapsed();

    void onAdDismissed();
}
