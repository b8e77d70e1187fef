// Stand-in for the mediarouter-v7 support library, which no registry serves: only the members this app calls.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cast button that layouts place in toolbars. VideoCastManager.addMediaRouterButton attaches
 * it to the cast session; it shows itself activated while a cast device is connected.
 */
public class MediaRouteButton extends View {

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
