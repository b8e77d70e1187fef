/*
 * Shows caption-style settings inflated from R.xml.captions and stored in a private
 * SharedPreferences file, and draws a live preview through a player instance. onAttach creates and
 * initializes that player and resolves every preference key from string resources. onCreate points
 * the PreferenceManager at the same file before inflating, and onCreateView finds the preview
 * TextView. While the fragment is resumed, each stored change refreshes that list's summary and
 * reapplies all stored values before the preview is redrawn; the reset key instead clears the file
 * and rebuilds the screen from defaults. Player calls are valid only between onAttach and
 * onDetach, where the player is destroyed.
 */
package com.solrotix.pass.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrotix.pass.R;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.utils.PlayerUtils;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

import static com.solrotix.pass.utils.LogUtils.LOGD;

public class CaptionsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The same name is used by the direct handle in onAttach and by the PreferenceManager in
     * onCreate, so both read and write one file.
     */
    public static final String CAPTIONS_PREFERENCE_NAME = "captions_preference_name";

    private static final String TAG = LogUtils.makeLogTag(CaptionsFragment.class);

    private SharedPreferences mSharedPreferences;

    private TextView mPreviewTextView;

    private VOCommonPlayer mVoPlayer;

    private String mCaptionKeyReset;
    private String mCaptionKeyFont;
    private String mCaptionKeyFontColor;
    private String mCaptionKeyFontSize;
    private String mCaptionKeyFontOpacity;
    private String mCaptionKeyBackgroundColor;
    private String mCaptionKeyBackgroundOpacity;
    private String mCaptionKeyWindowColor;
    private String mCaptionKeyWindowOpacity;
    private String mCaptionKeyCharacterEdge;
    private String mCaptionKeyCharacterEdgeColor;
    private String mCaptionKeyCharacterEdgeOpacity;

    private String mCaptionPreviewText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This handle sees the same data as getPreferenceScreen().getSharedPreferences() only
        // because onCreate sets the identical name and mode; updatePreview reads through this
        // handle.
        mSharedPreferences = activity.getSharedPreferences(CAPTIONS_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // A new player is made on every attach and must be initialized before updatePreview uses
        // it; onAttach running before onResume guarantees that order.
        mVoPlayer = new VOCommonPlayerImpl();
        VOOSMPType.VO_OSMP_PLAYER_ENGINE eEngine = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
        String path = PlayerUtils.getUserNativeLibraryPath(activity);
        VOOSMPInitParam vooosmpInitParam = new VOOSMPInitParam();
        vooosmpInitParam.setContext(activity);
        vooosmpInitParam.setLibraryPath(path);
        mVoPlayer.init(eEngine, vooosmpInitParam);

        // These are the keys updatePreview looks up; if one differs from the key a preference is
        // stored under, getString returns the "" default and that setting is silently skipped.
        mCaptionKeyReset = activity.getString(R.string.captions_global_reset_key);
        mCaptionKeyFont = activity.getString(R.string.captions_font_key);
        mCaptionKeyFontColor = activity.getString(R.string.captions_font_color_key);
        mCaptionKeyFontSize = activity.getString(R.string.captions_font_size_key);
        mCaptionKeyFontOpacity = activity.getString(R.string.captions_font_opacity_key);
        mCaptionKeyBackgroundColor = activity.getString(R.string.captions_background_color_key);
        mCaptionKeyBackgroundOpacity = activity.getString(R.string.captions_background_opacity_key);
        mCaptionKeyWindowColor = activity.getString(R.string.captions_window_color_key);
        mCaptionKeyWindowOpacity = activity.getString(R.string.captions_window_opacity_key);
        mCaptionKeyCharacterEdge = activity.getString(R.string.captions_character_edge_key);
        mCaptionKeyCharacterEdgeColor = activity.getString(R.string.captions_character_edge_color_key);
        mCaptionKeyCharacterEdgeOpacity = activity.getString(R.string.captions_character_edge_opacity_key);

        mCaptionPreviewText = activity.getString(R.string.captions_preview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before addPreferencesFromResource so the inflated preferences bind to the named
        // private file rather than the default shared preferences.
        getPreferenceManager().setSharedPreferencesName(CAPTIONS_PREFERENCE_NAME);
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

        addPreferencesFromResource(R.xml.captions);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_caption_settings, container, false);

        // If the layout lacks this id the field stays null, and updatePreview then returns without
        // touching the player.
        mPreviewTextView = (TextView) view.findViewById(R.id.caption_preview);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is only registered while resumed, so changes made while paused produce no
        // callback.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Summaries and preview are rebuilt on each resume to pick up any values that changed
        // while the listener was unregistered.
        initializePreferenceSummary(getPreferenceScreen());
        updatePreview(mPreviewTextView, mCaptionPreviewText);
    }

    @Override
    public void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The player initialized in onAttach is released here; the next attach makes a new one.
        mVoPlayer.destroy();
    }

    /**
     * Two paths: the reset key wipes the file and rebuilds the whole screen, while any other key
     * refreshes just that preference's summary and redraws the preview.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LOGD(TAG, "Preference Changed: " + key);

        if (TextUtils.equals(key, mCaptionKeyReset)) {
            // commit() writes synchronously, so the file is empty before setDefaultValues runs;
            // its final true argument makes the defaults be written again even if they were
            // applied earlier.
            mSharedPreferences.edit().clear().commit();
            PreferenceManager.setDefaultValues(getActivity(), CAPTIONS_PREFERENCE_NAME, Context.MODE_PRIVATE, R.xml
                    .captions, true);
            // Discarding the old screen and inflating a new one makes every Preference object read
            // the restored defaults instead of the values it held before the reset.
            setPreferenceScreen(null);
            addPreferencesFromResource(R.xml.captions);
            initializePreferenceSummary(getPreferenceScreen());
        } else {
            // Keys with no matching Preference on this screen are ignored.
            Preference preference = findPreference(key);
            if (preference != null) {
                updatePreferenceSummary(preference);
                updatePreview(mPreviewTextView, mCaptionPreviewText);
            }
        }
    }

    /**
     * Walks the preference tree depth first: any group, including the screen itself, recurses into
     * its children, and each leaf gets its summary set. A screen holding one category with two
     * lists therefore updates both list summaries.
     */
    private void initializePreferenceSummary(Preference preference) {
        LOGD(TAG, "Initialize Preference Summary");
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
            for (int i = 0, j = preferenceGroup.getPreferenceCount(); i < j; ++i) {
                initializePreferenceSummary(preferenceGroup.getPreference(i));
            }
        } else {
            updatePreferenceSummary(preference);
        }
    }

    private void updatePreferenceSummary(Preference preference) {
        if (preference == null) {
            return;
        }
        // Only list preferences get a summary, namely the display entry for the stored value;
        // getEntry gives null when the value matches no entry, which leaves the summary empty.
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setSummary(listPreference.getEntry());
        }
    }

    /**
     * Rebuilds the whole style on every call: reset, enable, then apply each stored non-empty
     * value. A setting that is absent from storage therefore falls back to the player's own
     * default instead of keeping an earlier value.
     */
    private void updatePreview(TextView previewTextView, String previewText) {
        LOGD(TAG, "Update Preview");
        if (previewTextView == null || previewText == null) {
            return;
        }

        mVoPlayer.resetSubtitleParameter();

        mVoPlayer.enableSubtitle(true);

        // An empty string means the setting is absent; the default font entry is skipped as well,
        // so the player keeps its own font in that case.
        String fontName = mSharedPreferences.getString(mCaptionKeyFont, "");
        LOGD(TAG, "Configure Captions: Font Name: " + fontName);
        if (!TextUtils.isEmpty(fontName) && !TextUtils.equals(fontName, getString(R.string
                .caption_font_entry_value_default))) {
            mVoPlayer.setSubtitleFontName(fontName);
        }

        String fontColor = mSharedPreferences.getString(mCaptionKeyFontColor, "");
        if (!TextUtils.isEmpty(fontColor)) {
            // Colors are stored as strings and parsed by Color.parseColor, so "#FFFFFF" becomes
            // 0xFFFFFFFF; a string it cannot parse throws IllegalArgumentException.
            mVoPlayer.setSubtitleFontColor(Color.parseColor(fontColor));
        }

        String fontSize = mSharedPreferences.getString(mCaptionKeyFontSize, "");
        if (!TextUtils.isEmpty(fontSize)) {
            // Numeric settings are stored as strings and parsed in base 10, so "100" becomes 100;
            // non-numeric text throws NumberFormatException.
            mVoPlayer.setSubtitleFontSizeScale(Integer.parseInt(fontSize));
        }

        String fontOpacity = mSharedPreferences.getString(mCaptionKeyFontOpacity, "");
        if (!TextUtils.isEmpty(fontOpacity)) {
            mVoPlayer.setSubtitleFontOpacity(Integer.parseInt(fontOpacity));
        }

        String backgroundColor = mSharedPreferences.getString(mCaptionKeyBackgroundColor, "");
        if (!TextUtils.isEmpty(backgroundColor)) {
            mVoPlayer.setSubtitleFontBackgroundColor(Color.parseColor(backgroundColor));
        }

        String backgroundOpacity = mSharedPreferences.getString(mCaptionKeyBackgroundOpacity, "");
        if (!TextUtils.isEmpty(backgroundOpacity)) {
            mVoPlayer.setSubtitleFontBackgroundOpacity(Integer.parseInt(backgroundOpacity));
        }

        String windowColor = mSharedPreferences.getString(mCaptionKeyWindowColor, "");
        if (!TextUtils.isEmpty(windowColor)) {
            mVoPlayer.setSubtitleWindowBackgroundColor(Color.parseColor(windowColor));
        }

        String windowOpacity = mSharedPreferences.getString(mCaptionKeyWindowOpacity, "");
        if (!TextUtils.isEmpty(windowOpacity)) {
            mVoPlayer.setSubtitleWindowBackgroundOpacity(Integer.parseInt(windowOpacity));
        }

        String characterEdge = mSharedPreferences.getString(mCaptionKeyCharacterEdge, "");
        if (!TextUtils.isEmpty(characterEdge)) {
            // The stored integer is handed to the player as is, with no mapping in between.
            mVoPlayer.setSubtitleFontEdgeType(Integer.parseInt(characterEdge));
        }

        String characterEdgeColor = mSharedPreferences.getString(mCaptionKeyCharacterEdgeColor, "");
        if (!TextUtils.isEmpty(characterEdgeColor)) {
            mVoPlayer.setSubtitleFontEdgeColor(Color.parseColor(characterEdgeColor));
        }

        String characterEdgeOpacity = mSharedPreferences.getString(mCaptionKeyCharacterEdgeOpacity, "");
        if (!TextUtils.isEmpty(characterEdgeOpacity)) {
            mVoPlayer.setSubtitleFontEdgeOpacity(Integer.parseInt(characterEdgeOpacity));
        }

        // Render the preview text with the configured caption style
        mVoPlayer.previewSubtitle(previewText, previewTextView);
    }
}
