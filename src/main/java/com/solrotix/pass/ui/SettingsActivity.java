/*
 * Presents the app's settings as a list and carries out the action for the tapped entry: login,
 * logout with confirmation, a captions screen, a software rendering toggle, or a web page.
 * onCreate sets up the toolbar and list and registers the activity for onboarding events, which
 * lets the sign-in and sign-out callbacks below close the screen or show toasts. Logout runs in
 * two steps: the confirmation dialog calls onLogoutActionConfirmed, which unregisters the device
 * and then asks the onboarding library to log out.
 */
package com.solrotix.pass.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solrotix.onboarding.espnonboarding.EspnOnboarding;
import com.solrotix.pass.DaggerActivityComponent;
import com.solrotix.pass.R;
import com.solrotix.pass.VideoApp;
import com.solrotix.pass.fetcher.ContentDirectFetcher;
import com.solrotix.pass.login.OnboardingListener;
import com.solrotix.pass.model.AppConfig;
import com.solrotix.pass.ui.adapters.SettingsAdapter;
import com.solrotix.pass.ui.fragments.LogoutConfirmationFragment;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.LogUtils;
import com.solrotix.pass.utils.PrefsUtils;

import javax.inject.Inject;

public class SettingsActivity extends BaseInjectActivity implements
        OnboardingListener.OnboardingEventListener, LogoutConfirmationFragment.LogoutActionConfirmedListener {

    private static final String TAG = LogUtils.makeLogTag(SettingsActivity.class);

    /**
     * Tags the login request so onActivityResult can tell its result apart from others.
     */
    private static final int WELCOME_REQUEST_CODE = 1;

    @Inject
    ContentDirectFetcher mContentDirectFetcher;

    /**
     * This field hides the base class field of the same name; code in this class, including the
     * listener registration and logout, uses this one.
     */
    @Inject
    OnboardingListener mOnboardingListener;

    @Bind(R.id.settings_list)
    ListView mSettingsListView;

    @Override
    void configureComponent() {
        DaggerActivityComponent.builder()
                .videoAppComponent(((VideoApp) getApplication()).videoAppComponent())
                .build()
                .inject(this);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    boolean trackLifecycleExit() {
        return true;
    }

    @Override
    boolean trackLifecycleEnter() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolBarTitle(R.string.settings_title);
        mToolBar.setNavigationIcon(R.drawable.ic_back_arrow);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        mSettingsListView.setAdapter(new SettingsAdapter(this));

        // Registering here, before any click can start login or logout, makes the onboarding
        // callbacks reach this activity.
        mOnboardingListener.setOnboardingEventListener(this);

        mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppConfig.Setting clickedSetting = (AppConfig.Setting)parent.getItemAtPosition(position);
                LogUtils.LOGD(TAG, "Settings Item Clicked: " + clickedSetting.label);

                // The checks run in order and the first match wins, so a login, logout, captions
                // or rendering setting is never opened as a web page even if it carries a url.
                if (SettingsAdapter.isLogInSetting(clickedSetting)) {
                    login();

                } else if (SettingsAdapter.isLogOutSetting(clickedSetting)) {
                    new LogoutConfirmationFragment().show(getFragmentManager(), "logout");

                } else if (SettingsAdapter.isClosedCaptioningSetting(clickedSetting)) {
                    mApplicationTracker.trackSettingsPage(clickedSetting.label);

                    Intent captionIntent = new Intent(SettingsActivity.this, CaptionActivity.class);
                    startActivity(captionIntent);

                } else if (SettingsAdapter.isSoftwareRenderingSetting(clickedSetting)) {

                    // The checkbox lives inside the tapped row, so it is looked up from that row
                    // view; its state after the toggle is what gets saved.
                    CheckBox swRenderCheckbox = ButterKnife.findById(view, R.id.video_render_checkbox);
                    swRenderCheckbox.toggle();
                    PrefsUtils.setShouldUseSoftwareRendering(SettingsActivity.this, swRenderCheckbox.isChecked());

                } else if (!TextUtils.isEmpty(clickedSetting.url)) {
                    mApplicationTracker.trackSettingsPage(clickedSetting.label);
                    loadWebView(clickedSetting);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.LOGD(TAG, "onActivityResult: " + requestCode + " - " + resultCode);

        // Only a successful login started by login closes this screen, with no exit animation;
        // cancelled or other results leave it open.
        if (requestCode == WELCOME_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void logout() {
        LogUtils.LOGD(TAG, "Logout");

        String authKey = AccountUtils.getInstance(this).getAuthenticationKey();
        String swid = AccountUtils.getInstance(this).getEspnCredentialSwid();

        // The device is unregistered with the stored key and swid before the onboarding logout
        // starts; the outcome arrives later through the OnboardingEventListener callbacks below.
        mContentDirectFetcher.fetchUnregisterDevice(authKey, swid);

        EspnOnboarding onboarding = EspnOnboarding.getInstance();
        onboarding.logout(this, mOnboardingListener);
    }

    private void login() {
        LogUtils.LOGD(TAG, "Login");

        Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
        welcomeIntent.putExtra(WelcomeActivity.EXTRA_ALLOW_LOG_IN_LATER, false);
        welcomeIntent.putExtra(WelcomeActivity.EXTRA_LOAD_HOME_ACTIVITY, false);

        // Started for a result so that onActivityResult can close this screen once login succeeds.
        startActivityForResult(welcomeIntent, WELCOME_REQUEST_CODE);
    }

    private void loadWebView(AppConfig.Setting setting) {
        LogUtils.LOGD(TAG, "Load WebView: " + setting.url);

        Intent browserIntent = new Intent(this, WebViewActivity.class);
        // The setting's url becomes the Intent data and its label the page title.
        browserIntent.setData(Uri.parse(setting.url));
        browserIntent.putExtra(WebViewActivity.EXTRA_TITLE, setting.label);

        startActivity(browserIntent);
    }

    @Override
    public void onSigninComplete() {
        LogUtils.LOGD(TAG, "On Registration Complete");
        finish();
    }

    @Override
    public void onSigninCancelled() {
        LogUtils.LOGD(TAG, "On Signin Cancelled");
    }

    @Override
    public void onNetworkError() {
        LogUtils.LOGE(TAG, "On Network Error");
        Toast.makeText(SettingsActivity.this, getString(R.string.login_network_error_toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {
        LogUtils.LOGE(TAG, "On Error");
        Toast.makeText(SettingsActivity.this, getString(R.string.login_error_toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginStarted() {
        LogUtils.LOGE(TAG, "On Login Started");
    }

    @Override
    public void onSignoutComplete() {
        LogUtils.LOGD(TAG, "On Sign Out Complete");
        Toast.makeText(SettingsActivity.this, getString(R.string.logout_success_msg), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onLogoutActionConfirmed() {
        // Called by the confirmation dialog once the user accepts; only then does logout run.
        logout();
    }
}
