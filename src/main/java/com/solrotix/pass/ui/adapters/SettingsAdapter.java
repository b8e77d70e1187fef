/*
 * Builds the rows of a settings list. The configured settings from AppConfigUtils come first, then
 * the adapter appends four rows of its own: closed captioning, software rendering, log in or log
 * out, and the version. Rows are told apart by their url field, which holds private marker strings
 * for the appended rows. The static is...Setting helpers compare against those markers, so callers
 * can act on a tapped item without knowing the constants. getView inflates one row layout for
 * every item, and bindView shows the sub-label and the checkbox only on the rows that need them.
 */
package com.solrotix.pass.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrotix.pass.BuildConfig;
import com.solrotix.pass.R;
import com.solrotix.pass.model.AppConfig;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.AppConfigUtils;
import com.solrotix.pass.utils.PrefsUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SettingsAdapter extends BaseAdapter {

    /**
     * These marker values go into Setting.url for the appended rows and are matched with
     * TextUtils.equals, so any row whose url equals one of them is classified as that row.
     */
    private static final String CC_URL = "cc_settings";
    private static final String SOFTWARE_RENDER_URL = "sw_render_settings";
    private static final String LOG_IN_URL = "log_in";
    private static final String LOG_OUT_URL = "log_out";

    private final LayoutInflater mLayoutInflater;
    private final List<AppConfig.Setting> mSettings;

    public SettingsAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        // The configured settings are copied into a new list, so appending rows below leaves the
        // list AppConfigUtils returned unchanged. Nothing adds or removes entries after
        // construction, so getCount and getItem always see the same order.
        this.mSettings = new LinkedList<>(AppConfigUtils.getSettings());

        // Add Closed Captioning Settings
        AppConfig.Setting ccSetting = new AppConfig.Setting();
        ccSetting.label = context.getString(R.string.cc_title);
        ccSetting.url = CC_URL;
        mSettings.add(ccSetting);

        // Add Software Rendering Settings
        AppConfig.Setting swRenderSetting = new AppConfig.Setting();
        swRenderSetting.label = context.getString(R.string.settings_sw_render);
        swRenderSetting.subLabel = context.getString(R.string.settings_sw_render_sub);
        swRenderSetting.url = SOFTWARE_RENDER_URL;
        // The preference is read once, here. bindView shows this stored field, so the checkbox
        // reflects a later change only if this field is updated or the adapter is rebuilt.
        swRenderSetting.enabled = PrefsUtils.shouldUseSoftwareRendering(context);
        mSettings.add(swRenderSetting);

        // Add Auth Settings
        AppConfig.Setting accountSetting = new AppConfig.Setting();
        // Login state is sampled once. The row offers log out when signed in and log in otherwise,
        // and its url decides whether isLogOutSetting or isLogInSetting matches it.
        if (AccountUtils.getInstance(context).isLoggedIn()) {
            accountSetting.label = context.getString(R.string.settings_log_out);
            accountSetting.url = LOG_OUT_URL;
        } else {
            accountSetting.label = context.getString(R.string.settings_log_in);
            accountSetting.url = LOG_IN_URL;
        }
        mSettings.add(accountSetting);

        // add version number
        AppConfig.Setting versionSetting = new AppConfig.Setting();
        versionSetting.label = context.getString(R.string.settings_version_label);
        // Fills the localized format with the version name and then the version code, in that
        // order, using the device locale for number formatting.
        versionSetting.subLabel =
            String.format(Locale.getDefault(),
                context.getString(R.string.settings_version),
                BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE);
        mSettings.add(versionSetting);
    }

    @Override
    public int getCount() {
        return mSettings.size();
    }

    @Override
    public AppConfig.Setting getItem(int position) {
        return mSettings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which stays stable because the list never changes after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // A recycled row is reused as is. bindView resets the text, the sub-label visibility and
        // the checkbox container visibility on every call, so the previous item's state does not
        // carry over.
        View v = view;
        if (v == null) {
            v = newView(mLayoutInflater, position, parent);
            // newView is public and can be overridden. A null view would leave nothing to bind
            // into, so this fails at once.
            if (v == null) {
                throw new IllegalStateException("Null Response From newView");
            }
        }
        bindView(getItem(position), position, v);
        return v;
    }

    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // Passing false for attach lets the list add the row itself, while the parent still
        // supplies the layout params.
        return inflater.inflate(R.layout.settings_row, container, false);
    }

    public void bindView(AppConfig.Setting setting, int position, View container) {
        TextView tv = ButterKnife.findById(container, R.id.item_text);
        tv.setText(setting.label);

        // An empty or null sub-label hides the second line with GONE, so it takes no space in the
        // row.
        if (!TextUtils.isEmpty(setting.subLabel)) {
            TextView subLabel = ButterKnife.findById(container, R.id.sub_item_text);
            subLabel.setText(setting.subLabel);
            subLabel.setVisibility(View.VISIBLE);
        } else {
            ButterKnife.findById(container, R.id.sub_item_text).setVisibility(View.GONE);
        }

        // Only the software-rendering row shows the checkbox. Its checked state comes from
        // setting.enabled, which the constructor read from PrefsUtils.
        if (TextUtils.equals(setting.url, SOFTWARE_RENDER_URL)) {
            LinearLayout swRenderCheckboxContainer = ButterKnife.findById(container, R.id.video_render_checkbox_container);
            CheckBox swRenderCheckbox = ButterKnife.findById(container, R.id.video_render_checkbox);

            swRenderCheckboxContainer.setVisibility(View.VISIBLE);
            swRenderCheckbox.setChecked(setting.enabled);
        } else {
            ButterKnife.findById(container, R.id.video_render_checkbox_container).setVisibility(View.GONE);
        }
    }

    /**
     * These checks classify a row from getItem by its url marker. A row whose url is null, such as
     * the version row, matches none of them.
     */
    public static boolean isLogOutSetting(AppConfig.Setting setting) {
        return TextUtils.equals(setting.url, LOG_OUT_URL);
    }

    public static boolean isLogInSetting(AppConfig.Setting setting) {
        return TextUtils.equals(setting.url, LOG_IN_URL);
    }

    public static boolean isClosedCaptioningSetting(AppConfig.Setting setting) {
        return TextUtils.equals(setting.url, CC_URL);
    }

    public static boolean isSoftwareRenderingSetting(AppConfig.Setting setting) {
        return TextUtils.equals(setting.url, SOFTWARE_RENDER_URL);
    }

}
