/*
 * Holds combiner query parameters in an enum-keyed map and writes them into an image URL. The
 * private constructor, reached through createNew, starts every instance with transparent=true and
 * scale=crop, and the setters then add or replace single entries. addSettingsToUrl merges these
 * entries over the known parameters already in the URL, with useDefault acting as a removal
 * marker. The setHeight flag is never applied here; CombinerNetworkImageView reads it to decide
 * whether to send a height.
 */
package com.solrotix.widgets.utilities;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CombinerSettings {

    /**
     * Each constant names one query key the service understands. Only these keys survive
     * addSettingsToUrl, because its query is rebuilt from this enum alone.
     */
    public enum CombinerUrlQueryParam {
        PARAM_HEIGHT("h"),
        PARAM_WIDTH("w"),
        PARAM_SCALE("scale"),
        PARAM_TYPE("type"),
        PARAM_FORMAT("format"),
        PARAM_BORDER("border"),
        PARAM_TRANSPARENT("transparent"),
        PARAM_MODE("mode"),
        PARAM_ACCURACY("accuracy"),
        PARAM_BACKGROUND("background"),
        PARAM_IMG("img"),
        PARAM_GRAY_SCALE("grayscale"),
        PARAM_MOVE_Y("y"),
        PARAM_LOCATION("location");

        String mParam;

        private CombinerUrlQueryParam(String param) {
            mParam = param;
        }

        public final String getQueryParamString() {
            return mParam;
        }
    }

    public enum ScaleType {
        CROP("crop"),
        STRETCH("stretch"),
        BORDER("border");

        private String mParam;

        ScaleType(String scale) {
            mParam = scale;
        }

        public String getParam() {
            return mParam;
        }
    }

    public enum TransformationMode {
        CROP("crop"),
        SCALE("scale");

        private String mParam;

        private TransformationMode(String param) {
            mParam = param;
        }

        public String getParam() {
            return mParam;
        }
    }

    /**
     * Unlike the other enums, the URL value comes from the constant's name in lower case.
     */
    public enum LocationType {
        CENTER,
        MANUAL,
        ORIGIN
    }

    /**
     * Special value that removes the parameter from the url, so the server's default value is used.
     */
    public static final String useDefault = "-1";

    /**
     * At most one value per parameter, since put replaces. The order of iteration is not fixed, so
     * the order of query parameters in the output is not fixed either.
     */
    private final Map<CombinerUrlQueryParam, String> mSettings = new HashMap<CombinerUrlQueryParam, String>();

    /**
     * Read only through isSetHeight by the view's URL builder. Clearing it sends width alone.
     */
    private boolean setHeight = true;

    private CombinerSettings() {
        setTransparent(true);
        setScaleType(ScaleType.CROP);
    }

    public static CombinerSettings createNew() {
        return new CombinerSettings();
    }

    public boolean isSetHeight() {
        return setHeight;
    }

    public void shouldSetHeight(boolean setHeight) {
        this.setHeight = setHeight;
    }

    /**
     * Merges in three steps: URL values first, then this object's values on top, with useDefault
     * deleting a key. Example: ?img=/a.jpg&w=100&foo=1 with w=300, h=-1, transparent=true,
     * scale=crop gives img=/a.jpg, w=300, transparent=true, scale=crop. The w is overridden, h is
     * removed and foo is dropped. An empty or null URL is returned as given.
     */
    public String addSettingsToUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            final Uri uri = Uri.parse(url);

            Map<CombinerUrlQueryParam, String> defaultSettingsInUrl = extractDefaultParams(uri);

            Uri.Builder builder = uri.buildUpon();

            final Map<CombinerUrlQueryParam, String> mergedSettings = new HashMap<CombinerUrlQueryParam, String>();
            for (Entry<CombinerUrlQueryParam, String> defaults : defaultSettingsInUrl.entrySet()) {
                mergedSettings.put(defaults.getKey(), defaults.getValue());
            }

            for (Entry<CombinerUrlQueryParam, String> ours : mSettings.entrySet()) {
                if (useDefault.equals(ours.getValue())) {
                    mergedSettings.remove(ours.getKey());
                } else {
                    mergedSettings.put(ours.getKey(), ours.getValue());
                }
            }

            // Clearing before rebuilding keeps the URL's own values from being duplicated next to
            // the merged ones.
            builder.clearQuery();

            for (Entry<CombinerUrlQueryParam, String> entry : mergedSettings.entrySet()) {
                builder.appendQueryParameter(entry.getKey().getQueryParamString(), entry.getValue());
            }

            final Uri newUri = builder.build();
            if (newUri != null) {
                url = newUri.toString();
            }
        }
        return url;
    }

    /**
     * getQueryParameter returns the first decoded value for a key, and appendQueryParameter later
     * encodes it again. Absent keys are skipped, so this map holds only parameters the URL
     * actually has.
     */
    private static Map<CombinerUrlQueryParam, String> extractDefaultParams(Uri uri) {
        final Map<CombinerUrlQueryParam, String> returnMap = new HashMap<CombinerUrlQueryParam, String>();

        for (CombinerUrlQueryParam param : CombinerUrlQueryParam.values()) {
            final String value = uri.getQueryParameter(param.getQueryParamString());
            if (value != null) {
                returnMap.put(param, value);
            }
        }

        return returnMap;
    }

    /**
     * Values are stored as decimal strings, so setHeight(Integer.valueOf(useDefault)) stores "-1"
     * and matches the removal marker exactly.
     */
    public void setWidth(int width) {
        mSettings.put(CombinerUrlQueryParam.PARAM_WIDTH, String.valueOf(width));
    }

    public void setHeight(int height) {
        mSettings.put(CombinerUrlQueryParam.PARAM_HEIGHT, String.valueOf(height));
    }

    /**
     * Set the scale type for scaling behavior
     */
    public void setScaleType(ScaleType type) {
        mSettings.put(CombinerUrlQueryParam.PARAM_SCALE, type.getParam());
    }

    /**
     * Stores a fixed y offset of 0.
     */
    public void setMoveYTop() {
        mSettings.put(CombinerUrlQueryParam.PARAM_MOVE_Y, "0");
    }

    public void setType(String mimeType) {
        mSettings.put(CombinerUrlQueryParam.PARAM_TYPE, mimeType);
    }

    public void setFormat(String format) {
        mSettings.put(CombinerUrlQueryParam.PARAM_FORMAT, format);
    }

    public void setBorderColor(String color) {
        mSettings.put(CombinerUrlQueryParam.PARAM_BORDER, color);
    }

    public void setTransparent(boolean transparent) {
        mSettings.put(CombinerUrlQueryParam.PARAM_TRANSPARENT, String.valueOf(transparent));
    }

    public void setGrayScale(boolean grayScale) {
        mSettings.put(CombinerUrlQueryParam.PARAM_GRAY_SCALE, String.valueOf(grayScale));
    }

    public void setTransformationMode(TransformationMode mode) {
        mSettings.put(CombinerUrlQueryParam.PARAM_MODE, mode.getParam());
    }

    /**
     * Uses Java float formatting, so 1f is written as 1.0 and 0.5f as 0.5.
     */
    public void setAccuracy(float accuracy) {
        mSettings.put(CombinerUrlQueryParam.PARAM_ACCURACY, String.valueOf(accuracy));
    }

    public void setBackgroundColor(String color) {
        mSettings.put(CombinerUrlQueryParam.PARAM_BACKGROUND, color);
    }

    public void setLocation(LocationType locationType) {
        if (locationType != null) {
            mSettings.put(CombinerUrlQueryParam.PARAM_LOCATION, locationType.name().toLowerCase(Locale.US));
        }
    }
}
