package com.solrotix.pass.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solrotix.pass.R;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.ui.CastControllerActivity;
import com.solrotix.pass.ui.fragments.CaptionsFragment;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.google.sample.castcompanionlibrary.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Cast media items and the JSON custom data sent with them, including the closed caption
 * style read from caption preferences. All members are static.
 */
public class CastUtils {
    // Logcat
    private static final String TAG = LogUtils.makeLogTag(CastUtils.class);

    //Content type for Cast media object
    private static final String CONTENT_TYPE = "application/x-mpegURL";

    //Placeholder URL used for initializing media item
    private static final String PLACEHOLDER = "placeholder";

    //Custom Data String for Closed Caption Data placed inside custom data object
    public static final String CC_CUSTOM_DATA = "captions";

    //Custom Data String for Closed Caption enabled setting
    private static final String CC_ENABLED = "enabled";

    //Custom Data String for Closed Caption style setting
    private static final String CC_STYLE = "style";

    //Custom Data String for Closed Caption text color setting
    private static final String CC_FONT_COLOR = "textColor";

    //Custom Data String for Closed Caption text background color setting
    private static final String CC_FONT_BACK_COLOR = "textBackgroundColor";

    //Custom Data String for Closed Caption outline style setting
    private static final String CC_FONT_EDGE = "textEdgeStyle";

    //Custom Data String for Closed Caption font style setting
    private static final String CC_FONT_STYLE = "textFontStyle";

    //Custom Data String for Closed Caption font size setting
    private static final String CC_FONT_SIZE = "textSize";

    //Custom Data String for Closed Caption window color setting
    private static final String CC_WINDOW_COLOR = "windowColor";

    //Custom Data String for Closed Caption alpha format
    private static final String CC_ALPHA_FORMAT = "0.0";

    //RGBA format data String
    private static final String CC_RGBA_STRING = "rgba(%d,%d,%d,%s)";

    //Font size string format, takes integer value, for example "140%"
    private static final String CC_FONT_SIZE_STRING = "%d%%";

    /**
     * Filled once, on the first buildClosedCaptions call, from that call's Context resources.
     * Later calls reuse them and never rebuild them.
     */
    private static SparseArray<String> mCharEdgeMapping;
    private static Map<String, String> mFontStyleMapping;

    /**
     * Creating Intent to start CastControllerActivity. Packing parameters in Intent object
     *
     * @param ctx Activity Context
     * @param mediaInfo MediaInfo object containing all data required to start the cast session
     * @param hasAuth true if has valid authentication token, false otherwise
     * @param position starting point value of media cast
     * @param shouldStart true if should start video after launching Cast Controller Activity, false otherwise
     * @param customDataObj JSONObject
     * @param degradation boolean
     */
    public static void startCastControllerActivity(Context ctx, MediaInfo mediaInfo, boolean hasAuth, int position, boolean shouldStart, JSONObject customDataObj, boolean degradation) {
        // customDataObj must not be null, since its toString() is stored. Extra keys are plain
        // strings, so any reader of this Intent must use these exact names.
        Intent intent = new Intent(ctx, CastControllerActivity.class);
        // MediaInfo is converted with Utils.fromMediaInfo before it is packed into the Intent.
        intent.putExtra("media", Utils.fromMediaInfo(mediaInfo));
        intent.putExtra("customData", customDataObj.toString());
        intent.putExtra("hasAuth", hasAuth);
        intent.putExtra("startPoint", position);
        intent.putExtra("shouldStart", shouldStart);
        intent.putExtra("extra_degradation", degradation);
        ctx.startActivity(intent);
    }

    /**
     * Creates MediaInfo build with provided params.  If videoURL is empty it will be set to placeholder.
     *
     * @param selectedListing Listing object
     * @param videoURL String containing videoURL to that would be displayed on ChromeCast
     * @return MediaInfo object to be created
     */
    public static MediaInfo buildMediaInfo(Listings.Listing selectedListing, String videoURL, JSONObject customDataObj) {
        MediaInfo.Builder builder;

        //If videoURL is empty return placeholder media info
        if (videoURL.equals("")) {
            builder = new MediaInfo.Builder(PLACEHOLDER);
        } else {
            builder = new MediaInfo.Builder(videoURL);
        }
        // Live listings are sent as live streams, and everything else as buffered.
        builder.setContentType(CONTENT_TYPE)
                .setCustomData(customDataObj)
                .setMetadata(buildMediaMetadata(selectedListing))
                .setStreamType(selectedListing.isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED);
        return builder.build();
    }

    /**
     * Builds custom data object for the MediaInfo object
     *
     * @param selectedListing SelectedListing
     * @param pricingPlanId int containing the pricing plan id for this selected listing
     * @param currentSessionId String containing session id for this listing
     * @param deviceType int
     * @param viewContentReference String
     * @param token Authentication token
     * @param tokenType Token Type used by Authentication
     * @return JSONObject
     */
    public static JSONObject buildMediaInfoCustomDataObj(Listings.Listing selectedListing, int pricingPlanId, String currentSessionId, int deviceType, String viewContentReference, String token, String tokenType) {
        // On a JSONException the error is only logged and the partly filled object is returned, so
        // callers always get a non-null object.
        JSONObject obj = new JSONObject();
        try {
            obj.put("eventId", selectedListing.getId());
            obj.put("apiType", "watch");

            JSONObject auth = new JSONObject();
            auth.put("token", token);
            auth.put("tokenType", tokenType);

            JSONObject contentDirectSession = new JSONObject();
            contentDirectSession.put("sessionId", currentSessionId);
            contentDirectSession.put("productExternalReference", selectedListing.getAiringId());
            contentDirectSession.put("productExternalReferenceType", "airingId");
            contentDirectSession.put("pricingPlanId", pricingPlanId);
            contentDirectSession.put("viewContentReference", viewContentReference);
            contentDirectSession.put("deviceType", deviceType);

            obj.put("authorization", auth);
            obj.put("contentDirectSession", contentDirectSession);
            // The whole listing is serialized with Gson and embedded under "extra_listing".
            obj.put("extra_listing", new JSONObject(new Gson().toJson(selectedListing)));

        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Error creating MediaInfo custom data object: " + e.toString());
        }
        return obj;
    }

    /**
     * Creating authentication object to be added as custom data to MediaInfo item
     * @param ctx Activity context
     * @return authObj with appName, espn sub-object, closed caption values
     */
    public static JSONObject buildCustomDataObj(Context ctx, String swid) {
        JSONObject obj = new JSONObject();
        // Reads the same preference file as buildClosedCaptions. Captions stay off unless the
        // global switch was stored as true.
        SharedPreferences settings = ctx.getSharedPreferences(CaptionsFragment.CAPTIONS_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String switchName = ctx.getString(R.string.captions_global_switch_key);
        try {
            obj.put("appName", "espnpass");
            obj.put("deviceType", "Android");
            obj.put(CC_CUSTOM_DATA, buildClosedCaptions(ctx, settings.getBoolean(switchName, false)));

            JSONObject auth = new JSONObject();
            JSONObject espnAuth = new JSONObject();
            // Stored as the string "true", not as a JSON boolean.
            espnAuth.put("isAuthenticated", "true");
            espnAuth.put("name", "espn");
            espnAuth.put("swid", swid);
            auth.put("espn", espnAuth);

            obj.put("authentication", auth);
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Error creating custom data object: " + e.toString());
        }
        return obj;
    }

    public static MediaMetadata buildMediaMetadata(Listings.Listing selectedListing) {
        // Create media metadata.
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, selectedListing.getDisplayName());
        // The same large image is added at index 0 and at index 1, so a reader of either position
        // gets it.
        mediaMetadata.addImage(new WebImage(Uri.parse(selectedListing.getLargeImageUrl())));
        mediaMetadata.addImage(new WebImage(Uri.parse(selectedListing.getLargeImageUrl())));
        mediaMetadata.putString(MediaMetadata.KEY_STUDIO, "");
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, selectedListing.getDescription());
        return mediaMetadata;
    }

    /**
     * Creating JSON Object representing custom CC object to be added to custom data object
     *
     * @param context Context
     * @param enabled boolean
     * @return JSONObject captionsObject
     */
    public static JSONObject buildClosedCaptions(Context context, boolean enabled) {

        // Must run before the lookups below, which read both static mappings.
        initClosedCaptionMapping(context);
        JSONObject captionsObject = new JSONObject();

        try {
            // "enabled" is always present. The "style" object is added only when captions are
            // enabled.
            captionsObject.put(CC_ENABLED, enabled);

            if (enabled) {
                JSONObject ccStyleObj = new JSONObject();
                SharedPreferences settings = context.getSharedPreferences(CaptionsFragment.CAPTIONS_PREFERENCE_NAME, Context.MODE_PRIVATE);
                // Each setting below falls back to its string resource default when it is missing
                // or empty.
                String fontColorName = settings.getString(context.getString(R.string.captions_font_color_key), "");
                if (TextUtils.isEmpty(fontColorName)) {
                    fontColorName = context.getString(R.string.caption_font_color_entry_value_default);
                }

                String opacity = settings.getString(context.getString(R.string.captions_font_opacity_key), "");
                if (TextUtils.isEmpty(opacity)) {
                    opacity = context.getString(R.string.caption_font_opacity_entry_value_default);
                }
                // Opacity is an integer percent. A non-numeric stored value throws
                // NumberFormatException, which is not caught here and reaches the caller.
                fontColorName = getRGBAString(fontColorName, Integer.parseInt(opacity));
                ccStyleObj.put(CC_FONT_COLOR, fontColorName);

                String charEdgeName = settings.getString(context.getString(R.string.captions_character_edge_key), "");
                if (TextUtils.isEmpty(charEdgeName)) {
                    charEdgeName = context.getString(R.string.caption_character_edge_entry_value_default);
                }
                // The edge setting is an index from 0 to 5. An index outside that range yields
                // null, and org.json put with a null value leaves the key out.
                charEdgeName = mCharEdgeMapping.get(Integer.parseInt(charEdgeName));
                ccStyleObj.put(CC_FONT_EDGE, charEdgeName);

                String fontName = settings.getString(context.getString(R.string.captions_font_key), "");
                if (TextUtils.isEmpty(fontName)) {
                    fontName = context.getString(R.string.caption_font_entry_value_default);
                }
                // A font name with no mapping also yields null, so "textFontStyle" is left out.
                ccStyleObj.put(CC_FONT_STYLE, mFontStyleMapping.get(fontName));

                String fontSizeName = settings.getString(context.getString(R.string.captions_font_size_key), "");
                if (TextUtils.isEmpty(fontSizeName)) {
                    fontSizeName = context.getString(R.string.caption_font_size_entry_value_default);
                }
                // For example, a stored "140" becomes "140%".
                ccStyleObj.put(CC_FONT_SIZE, String.format(Locale.US, CC_FONT_SIZE_STRING, Integer.parseInt(fontSizeName)));

                String backColorName = settings.getString(context.getString(R.string.captions_background_color_key), "");
                if (TextUtils.isEmpty(backColorName)) {
                    backColorName = context.getString(R.string.caption_background_color_entry_value_default);
                }

                String backColorOpacity = settings.getString(context.getString(R.string.captions_background_opacity_key), "");
                if (TextUtils.isEmpty(backColorOpacity)) {
                    backColorOpacity = context.getString(R.string.caption_background_opacity_entry_value_default);
                }
                backColorName = getRGBAString(backColorName, Integer.parseInt(backColorOpacity));
                ccStyleObj.put(CC_FONT_BACK_COLOR, backColorName);

                String windowColorName = settings.getString(context.getString(R.string.captions_window_color_key), "");
                if (TextUtils.isEmpty(windowColorName)) {
                    windowColorName = context.getString(R.string.caption_window_color_entry_value_default);
                }
                String windowColorOpacity = settings.getString(context.getString(R.string.captions_window_opacity_key), "");
                if (TextUtils.isEmpty(windowColorOpacity)) {
                    windowColorOpacity = context.getString(R.string.caption_window_opacity_entry_value_default);
                }
                windowColorName = getRGBAString(windowColorName, Integer.parseInt(windowColorOpacity));
                ccStyleObj.put(CC_WINDOW_COLOR, windowColorName);
                captionsObject.put(CC_STYLE, ccStyleObj);
            }
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "Error Setting Captions: " + e.toString());
        }
        return captionsObject;
    }

    /**
     * Assigning string values that would be used when creating Closed Caption Data
     *
     * @param context Context
     */
    private static void initClosedCaptionMapping(Context context) {
        if (mFontStyleMapping == null) {
            mFontStyleMapping = new HashMap<>();
            mFontStyleMapping.put(context.getString(R.string.caption_font_entry_value_default), "DEFAULT");
            mFontStyleMapping.put(context.getString(R.string.caption_font_entry_value_srf_m_21), "MONOSPACED_WITH_SERIF");
            mFontStyleMapping.put(context.getString(R.string.caption_font_entry_value_srf_p_21), "PROPORTIONAL_WITH_SERIF");
            mFontStyleMapping.put(context.getString(R.string.caption_font_entry_value_san_m_21), "MONOSPACED_WITHOUT_SERIF");
            mFontStyleMapping.put(context.getString(R.string.caption_font_entry_value_san_p_22), "PROPORTIONAL_WITHOUT_SERIF");
            mFontStyleMapping.put(context.getString(R.string.caption_font_entry_value_ashlsalt), "CASUAL");
            mFontStyleMapping.put(context.getString(R.string.caption_font_entry_value_florsalt), "CURSIVE");
            mFontStyleMapping.put(context.getString(R.string.caption_font_entry_value_plate), "SMALL_CAPITAL");
        }
        if (mCharEdgeMapping == null) {
            // Indices 4 and 5 both map to DROP_SHADOW.
            mCharEdgeMapping = new SparseArray<>(6);
            mCharEdgeMapping.put(0, "NONE");
            mCharEdgeMapping.put(1, "RAISED");
            mCharEdgeMapping.put(2, "DEPRESSED");
            mCharEdgeMapping.put(3, "UNIFORM");
            mCharEdgeMapping.put(4, "DROP_SHADOW");
            mCharEdgeMapping.put(5, "DROP_SHADOW");
        }
    }

    /**
     * Returning RGBA formatted string
     *
     * @param hex String
     * @param alpha int
     * @return String
     */
    private static String getRGBAString(String hex,int alpha) {
        // Color.parseColor throws IllegalArgumentException on an unrecognized color. Any alpha in
        // the color itself is dropped and replaced by the alpha argument.
        int color = Color.parseColor(hex);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // alpha is a percent from 0 to 100. For example, "#FF0000" with 50 gives
        // "rgba(255,0,0,0.5)".
        String alphaDec = formatAlpha((float) alpha/100);
        return String.format(Locale.US,CC_RGBA_STRING,red,green,blue,alphaDec);
    }

    /**
     * Alpha formatting
     * @param alpha double
     * @return String
     */
    private static String formatAlpha(double alpha) {
        // Rounds to one decimal place using half-even rounding. For example, 1.0 gives "1.0" and
        // 0.25 gives "0.2".
        DecimalFormat df = new DecimalFormat(CC_ALPHA_FORMAT, DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(alpha);
    }


}
