/*
 * Turns a plain image URL into a sized request to the combiner image service and loads it through
 * Volley's NetworkImageView. When the view asks for its URL, getUrl passes the view's current
 * width and height and the held CombinerSettings to the static generateCombinerUrl and caches the
 * result. Each setImageUrl call clears that cache first. generateCombinerUrl rewrites URLs on the
 * two known hosts into the combiner path, then has CombinerSettings write its query parameters.
 */
package com.solrotix.widgets;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solrotix.widgets.utilities.CombinerSettings;

public class CombinerNetworkImageView extends NetworkImageView {
    private static final String COMBINER_IMAGE_PATH = "i";
    private static final String COMBINER_PATH = "combiner";
    private static final String CDN_HOST = "cdn.example";
    private static final String ASSETS_HOST = "assets.example";

    private static final int MAX_WIDTH_SUPPORTED = 2000;
    private static final int MAX_HEIGHT_SUPPORTED = 2000;

    /**
     * Cached result of generateCombinerUrl; null means it must be rebuilt on the next getUrl call.
     */
    private String mCombinerUrl;

    /**
     * Passed into generateCombinerUrl, which writes width and height into this same object, so
     * later URLs reuse those values.
     */
    private CombinerSettings mSettings = CombinerSettings.createNew();
    private boolean mOverwriteDimens = true;

    public CombinerNetworkImageView(Context context) {
        super(context);
    }

    public CombinerNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCombinerSettings(CombinerSettings settings) {
        mSettings = settings;
    }

    public CombinerSettings getCombinerSettings() {
        return mSettings;
    }

    /**
     * The cache is cleared before the superclass call, so a URL built for an earlier image is
     * never returned for the new one.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, CombinerSettings settings) {
        mCombinerUrl = null;
        setCombinerSettings(settings);

        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mCombinerUrl = null;

        super.setImageUrl(url, imageLoader);
    }

    public void setOverwriteDimens(boolean overwriteDimens) {
        mOverwriteDimens = overwriteDimens;
    }

    /**
     * Builds the URL lazily from the size the view has when first asked, for example 300x200 after
     * layout. Before layout the size is 0, and no width is added.
     */
    @Override
    protected String getUrl() {
        String startUrl = super.getUrl();

        if (mCombinerUrl == null && !TextUtils.isEmpty(startUrl)) {
            int width = getWidth();
            int height = getHeight();
            mCombinerUrl = generateCombinerUrl(startUrl, width, height, mSettings, mOverwriteDimens);
        }

        return mCombinerUrl;
    }

    /**
     * Generate the combiner url
     * @param url: the image url
     * @param width: the desired witdh
     * @param height: the desired height
     * @param settings: the settings to apply
     * @param overwriteDimens: any existing dimension settings should be overwritten with the
     *                      supplied width and height
     *
     * @return the output combiner url. If a combiner url couldn't be created, the input url is
     *         returned
     **/
    public static String generateCombinerUrl(String url, int width, int height, CombinerSettings settings, boolean overwriteDimens)
    {
        Uri tempAppendUri = Uri.parse(url);

        String host = tempAppendUri.getHost();
        // A CDN URL not yet in combiner form is moved under /combiner/i, with its old path as the
        // img parameter. For example, /photos/a.jpg becomes /combiner/i?img=/photos/a.jpg, and any
        // earlier query is dropped.
        if (CDN_HOST.equalsIgnoreCase(host) && !isCombinerUri(tempAppendUri)) {
            String imgPath = tempAppendUri.getPath();

            tempAppendUri = tempAppendUri.buildUpon()
                    .path("")
                    .appendPath(COMBINER_PATH)
                    .appendPath(COMBINER_IMAGE_PATH)
                    .clearQuery()
                    .appendQueryParameter(CombinerSettings.CombinerUrlQueryParam.PARAM_IMG.getQueryParamString(), imgPath)
                    .build();
        }
        else if (ASSETS_HOST.equalsIgnoreCase(host)){
            String imgPath = tempAppendUri.getPath();

            // An assets-host URL is rebuilt on the CDN host over http, keeping only its path as
            // img.
            tempAppendUri = Uri.parse("http://" + CDN_HOST).buildUpon()
                    .appendPath(COMBINER_PATH)
                    .appendPath(COMBINER_IMAGE_PATH)
                    .appendQueryParameter(CombinerSettings.CombinerUrlQueryParam.PARAM_IMG.getQueryParamString(), imgPath)
                    .build();
        }

        if (tempAppendUri != null && isCombinerUri(tempAppendUri)) {
            // A null settings argument gets fresh defaults, so the caller's object stays untouched
            // in that case.
            if (settings == null) {
                settings = CombinerSettings.createNew();
            }

            // Sizes of 0 or 1 are ignored and sizes above the cap are clamped. A width of 2500 is
            // sent as 2000.
            if (overwriteDimens) {
                boolean widthSet = false;
                if (width > 1) {
                    widthSet = true;
                    settings.setWidth(width > MAX_WIDTH_SUPPORTED ? MAX_WIDTH_SUPPORTED : width);
                }

                // A height is sent only when the settings allow it. Otherwise, when a width was
                // set, height becomes useDefault, which addSettingsToUrl removes so the server
                // keeps the aspect ratio it chooses.
                if (settings.isSetHeight() && height > 1) {
                    settings.setHeight(height > MAX_HEIGHT_SUPPORTED ? MAX_HEIGHT_SUPPORTED : height);
                }
                else if (widthSet) {
                    settings.setHeight(Integer.valueOf(CombinerSettings.useDefault));
                }
            }

            url = settings.addSettingsToUrl(tempAppendUri.toString());
        }
        else if (tempAppendUri != null) {
            // URLs on other hosts fall through here with no combiner parameters added.
            url = tempAppendUri.toString();
        }
        return url;
    }

    /**
     * Matches any path containing the combiner image segment, so a URL already in combiner form is
     * not wrapped twice.
     */
    private static boolean isCombinerUri(Uri uri) {
        String path = uri.getPath();
        return path != null && path.contains("combiner/i");
    }
}
