package com.solrotix.pass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotix.onboarding.espnonboarding.EspnUserManager;
import com.solrotix.pass.R;
import com.solrotix.pass.model.AppConfig;
import com.solrotix.pass.ui.adapters.SettingsAdapter;
import com.solrotix.pass.utils.AccountUtils;
import com.solrotix.pass.utils.PrefsUtils;
import com.solrotix.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Settings from the toolbar's menu: the config's rows and the app's own, signing in and out, captions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppScreenTestBase {

    /** A moment after the last press (the toolbar ignores a quick repeat), Settings from the menu. */
    private void openSettings() {
        // The wait has to come first: a menu press right after the previous click could be
        // ignored, and the activity check on the next line would then fail.
        mDevice.waitFor(1000);
        mDevice.menu("settings_menu_item");
        assertTrue(mDevice.top() instanceof SettingsActivity);
    }

    @Test
    public void settings_rows_webPages_softwareRendering_logInAndOut() {
        start(null);
        mDevice.click("Log in later");
        openSettings();
        // This is an exact equality over every visible text in order, including the header,
        // sub-labels and version. Any row that the config adds, drops or reorders breaks it.
        assertEquals(List.of("Settings", "Help", "Questions and answers", "Terms of Use", "Privacy Policy",
                "Closed captioning", "Software video rendering", "Use if video does not play smoothly", "Log in",
                "Version", "1.2.1 (79)"), texts());

        mDevice.click("Software video rendering");
        // The two getParent calls climb from the label to its row, so the checkbox lookup by id
        // stays inside that row.
        View row = (View) mDevice.find("Software video rendering").getParent().getParent();
        assertTrue(((CheckBox) row.findViewById(R.id.video_render_checkbox)).isChecked());
        // The click must do more than tick the box; it must also store the choice in the
        // preferences.
        assertTrue(PrefsUtils.shouldUseSoftwareRendering(mContext));

        // While logged out, the row reads "Log in" and opens the welcome screen. Signing in there
        // lands on the home page, not back in Settings.
        mDevice.click("Log in");
        assertTrue(mDevice.top() instanceof WelcomeActivity);
        mDevice.click("btn_signin");
        assertTrue(mDevice.top() instanceof PageActivity);

        openSettings();
        mDevice.click("Terms of Use");
        assertTrue(mDevice.top() instanceof WebViewActivity);
        assertTrue(texts().contains("Terms of Use"));
        WebView page = (WebView) mDevice.top().findViewById(R.id.webview);
        assertEquals(mServer.getBaseUrl() + "/web/terms", shadowOf(page).getLastLoadedUrl());
        String swid = AccountUtils.getInstance(mContext).getEspnCredentialSwid();
        assertTrue(CookieManager.getInstance().getCookie(".go.com").contains("SWID=" + swid));
        mDevice.back();

        // Both clicks match the same text: first the row, then a second control that carries the
        // same label.
        mDevice.click("Log out");
        mDevice.click("Log out");
        assertEquals(mContext.getString(R.string.logout_success_msg), ShadowToast.getTextOfLatestToast());
        // Logging out must ask the server to unregister this device, naming it by id.
        assertTrue(lastRequest("/cd/Subscriber/UnregisterDevice").body.contains("\"DeviceId\":\"" + DEVICE_ID + "\""));
        assertFalse(EspnUserManager.getInstance(mContext).isLoggedIn());
        openSettings();
        assertTrue(texts().contains("Log in"));
    }

    @Test
    public void settings_recycledRowShowsOnlyItsOwnSubLabelAndCheckbox() {
        start(null);
        mDevice.click("Log in later");
        openSettings();
        ListView list = (ListView) mDevice.find("settings_list");
        int softwareRendering = 0;
        // Finds the rendering row's position with the adapter's own check, so the test does not
        // depend on where the config places it.
        while (!SettingsAdapter.isSoftwareRenderingSetting((AppConfig.Setting) list.getItemAtPosition(softwareRendering))) {
            softwareRendering++;
        }
        // A null convertView makes the adapter build a fresh row, which shows the rendering
        // checkbox.
        View row = list.getAdapter().getView(softwareRendering, null, list);

        // The software-rendering row's view, recycled for the "Log in" row below it.
        row = list.getAdapter().getView(softwareRendering + 1, row, list);
        // The reused view must keep only the "Log in" label. The rendering row's sub-label must be
        // gone and its checkbox container hidden.
        assertEquals(List.of("Log in"), Device.texts(row));
        assertEquals(View.GONE, row.findViewById(R.id.video_render_checkbox_container).getVisibility());
    }

    @Test
    public void captions_summariesPreviewAndReset() {
        start(null);
        mDevice.click("Log in later");
        openSettings();
        mDevice.click("Closed captioning");
        assertTrue(mDevice.top() instanceof CaptionActivity);
        assertTrue(texts().containsAll(List.of("Captions will look like this.", "Font", "Default", "Text colour",
                "White", "Text size", "Normal")));
        TextView preview = (TextView) mDevice.find("caption_preview");
        // The preview starts white, matching the "White" summary above it.
        assertEquals(Color.WHITE, preview.getCurrentTextColor());

        mDevice.click("Text colour");
        mDevice.click("Yellow");
        assertTrue(texts().contains("Yellow"));
        // Choosing a colour must update both the summary text and the preview straight away.
        assertEquals(Color.YELLOW, preview.getCurrentTextColor());

        mDevice.click("Reset to defaults");
        mDevice.click("OK");
        assertTrue(texts().contains("White"));
        assertFalse(texts().contains("Yellow"));
        // The preview is found again rather than reused, so the check still holds if the reset
        // rebuilt the view.
        assertEquals(Color.WHITE, ((TextView) mDevice.find("caption_preview")).getCurrentTextColor());
    }
}
