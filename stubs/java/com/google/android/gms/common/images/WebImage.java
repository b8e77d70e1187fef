// Stand-in for the Google Play services SDK, which no registry serves here: only the members this app calls.
package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * An image on the web, named by its URL.
 */
public final class WebImage {

    private final Uri mUrl;

    /**
     * Unlike Play services, which throws for a null url, this stub accepts it.
     */
    public WebImage(Uri url) {
        mUrl = url;
    }

    public Uri getUrl() {
        return mUrl;
    }
}
