// Stand-in for the Cast Companion Library, which no registry serves: only the members this app calls.
package com.google.sample.castcompanionlibrary.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preference and MediaInfo helpers.
 */
public final class Utils {

    private static final String TAG = "CCL-Utils";

    private static final String KEY_CONTENT_ID = "contentId";
    private static final String KEY_CONTENT_TYPE = "contentType";
    private static final String KEY_STREAM_TYPE = "streamType";
    private static final String KEY_CUSTOM_DATA = "customData";
    private static final String KEY_MEDIA_TYPE = "mediaType";
    private static final String KEY_METADATA = "metadata";
    private static final String KEY_IMAGES = "images";

    private Utils() {
    }

    /**
     * Stores value under key in the app's default shared preferences.
     */
    public static void saveBooleanToPreference(Context context, String key, Boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Packs a MediaInfo into a Bundle for an Intent extra; toMediaInfo unpacks it. The custom data
     * travels as its JSON text, the images as their URLs.
     */
    public static Bundle fromMediaInfo(MediaInfo info) {
        // The library returns null for a null info and keeps only the title, subtitle and studio
        // strings; this stub throws on null and keeps every string key and the media type.
        Bundle wrapper = new Bundle();
        wrapper.putString(KEY_CONTENT_ID, info.getContentId());
        wrapper.putString(KEY_CONTENT_TYPE, info.getContentType());
        wrapper.putInt(KEY_STREAM_TYPE, info.getStreamType());
        if (info.getCustomData() != null) {
            wrapper.putString(KEY_CUSTOM_DATA, info.getCustomData().toString());
        }
        MediaMetadata metadata = info.getMetadata();
        if (metadata != null) {
            Bundle metadataBundle = new Bundle();
            for (String key : metadata.keySet()) {
                metadataBundle.putString(key, metadata.getString(key));
            }
            ArrayList<String> images = new ArrayList<>();
            for (WebImage image : metadata.getImages()) {
                images.add(image.getUrl().toString());
            }
            wrapper.putInt(KEY_MEDIA_TYPE, metadata.getMediaType());
            wrapper.putBundle(KEY_METADATA, metadataBundle);
            wrapper.putStringArrayList(KEY_IMAGES, images);
        }
        return wrapper;
    }

    /**
     * Rebuilds the MediaInfo packed by fromMediaInfo. Custom data whose text is not JSON is left
     * out.
     */
    public static MediaInfo toMediaInfo(Bundle wrapper) {
        // The library returns null for a null wrapper and always builds movie-type metadata; this
        // stub throws on null and restores the packed media type.
        MediaInfo.Builder builder = new MediaInfo.Builder(wrapper.getString(KEY_CONTENT_ID))
                .setContentType(wrapper.getString(KEY_CONTENT_TYPE))
                .setStreamType(wrapper.getInt(KEY_STREAM_TYPE));
        String customData = wrapper.getString(KEY_CUSTOM_DATA);
        if (customData != null) {
            try {
                builder.setCustomData(new JSONObject(customData));
            } catch (JSONException e) {
                Log.e(TAG, "Custom data is not JSON: " + customData, e);
            }
        }
        Bundle metadataBundle = wrapper.getBundle(KEY_METADATA);
        if (metadataBundle != null) {
            MediaMetadata metadata = new MediaMetadata(wrapper.getInt(KEY_MEDIA_TYPE));
            for (String key : metadataBundle.keySet()) {
                metadata.putString(key, metadataBundle.getString(key));
            }
            for (String url : wrapper.getStringArrayList(KEY_IMAGES)) {
                metadata.addImage(new WebImage(Uri.parse(url)));
            }
            builder.setMetadata(metadata);
        }
        return builder.build();
    }
}
