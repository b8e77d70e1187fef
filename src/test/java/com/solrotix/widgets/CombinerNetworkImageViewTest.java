/*
 * Robolectric tests for how CombinerNetworkImageView rewrites image URLs into combiner requests
 * and then loads them. The combiner helper calls generateCombinerUrl with its last flag set to
 * true. The params helper flattens a URL into its scheme, host and path plus a fixed sequence of
 * query parameters, so the assertions don't depend on query order.
 */
package com.solrotix.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.android.volley.toolbox.ImageLoader;
import com.solrotix.widgets.utilities.CombinerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CombinerNetworkImageViewTest {

    private static String combiner(String url, int width, int height, CombinerSettings settings) {
        return CombinerNetworkImageView.generateCombinerUrl(url, width, height, settings, true);
    }

    /** The combiner URL's parameters, in a fixed order: img w h scale transparent, then any other. */
    private static String params(String url) {
        Uri uri = Uri.parse(url);
        StringBuilder params = new StringBuilder(uri.getScheme() + "://" + uri.getHost() + uri.getPath());
        // foo stands for the source image's own parameter, so it would show if it leaked through;
        // any other parameter name is dropped here.
        for (String name : new String[] {"img", "w", "h", "scale", "transparent", "foo"}) {
            if (uri.getQueryParameter(name) != null) {
                params.append(' ').append(name).append('=').append(uri.getQueryParameter(name));
            }
        }
        return params.toString();
    }

    @Test
    public void combinerUrl_sizedForCdnAndAssetsImages_otherUrlsUnchanged() {
        // The source path becomes img and the requested size becomes w and h, while the source's
        // foo=1 is not carried over.
        assertEquals("http://cdn.example/combiner/i img=/photo/game.jpg w=400 h=300 scale=crop transparent=true",
                params(combiner("http://cdn.example/photo/game.jpg?foo=1", 400, 300, CombinerSettings.createNew())));
        // Null settings give the same parameters as the default settings, and an image on the
        // assets host is moved to the combiner host.
        assertEquals("http://cdn.example/combiner/i img=/i/logos/team.png w=120 h=80 scale=crop transparent=true",
                params(combiner("https://assets.example/i/logos/team.png", 120, 80, null)));

        CombinerSettings widthOnly = CombinerSettings.createNew();
        widthOnly.shouldSetHeight(false);
        // An already-combined URL is rebuilt. With height turned off, its h=50 is dropped, and the
        // test expects a requested width of 2400 to come back as 2000.
        assertEquals("http://cdn.example/combiner/i img=/a.png w=2000 scale=crop transparent=true",
                params(combiner("http://cdn.example/combiner/i?img=/a.png&h=50&foo=1", 2400, 300, widthOnly)));

        // This result is compared raw rather than through params, because a URL on any other host
        // must come back unchanged.
        assertEquals("http://localhost:8089/images/a.png?w=5", combiner("http://localhost:8089/images/a.png?w=5", 400, 300, null));
    }

    @Test
    public void imageView_loadsTheCombinerUrlThroughItsImageLoader() {
        final Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        final List<String> asked = new ArrayList<>();
        // A null request queue is enough here because every key hits this cache, so ImageLoader
        // answers at once and never queues a request.
        ImageLoader loader = new ImageLoader(null, new ImageLoader.ImageCache() {
            @Override public Bitmap getBitmap(String cacheKey) { asked.add(cacheKey); return bitmap; }
            @Override public void putBitmap(String cacheKey, Bitmap loaded) { }
        });
        CombinerNetworkImageView view = new CombinerNetworkImageView(RuntimeEnvironment.getApplication());
        // This layout size is what becomes w=400 and h=300 in the requested URL.
        view.layout(0, 0, 400, 300);

        view.setImageUrl("http://cdn.example/photo/game.jpg", loader);

        assertEquals(1, asked.size());
        assertEquals("http://cdn.example/combiner/i img=/photo/game.jpg w=400 h=300 scale=crop transparent=true",
                params(asked.get(0).substring(asked.get(0).indexOf("http"))));
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
