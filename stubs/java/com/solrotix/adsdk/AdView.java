// Stand-in for the maker's own ad SDK, which is not in this repository and no registry serves: only
// the members this app uses. It shows no ad.
package com.solrotix.adsdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view an ad is shown in; empty here.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }
}
