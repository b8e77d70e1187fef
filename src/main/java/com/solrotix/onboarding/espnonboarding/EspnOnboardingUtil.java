/*
 * Static helpers shared by the onboarding screen and EspnUserManager. setupButtons attaches a
 * single click listener to the sign-in and get-started buttons, and getWebLoginIntent together
 * with appendLangToUrl builds the intent that opens the web login or registration screen.
 * updateCookieAndDataModule copies the DIDGuest SWID, S2 token and profile into EspnDataModule and
 * into the WebView cookie store.
 */
package com.solrotix.onboarding.espnonboarding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;

import com.disney.id.android.DIDGuest;
import com.solrotix.data.EspnDataModule;

public class EspnOnboardingUtil {

    private static final String PARAM_LANG = "lang";

    /**
     * Wires nothing when EspnOnboarding has no instance; a layout that lacks either button is
     * tolerated.
     */
    public static void setupButtons(View view, View.OnClickListener clickListener) {
        EspnOnboarding onboarding = EspnOnboarding.getInstance();

        if (onboarding != null) {
            Button signIn, getStarted;
            signIn = (Button)view.findViewById(R.id.btn_signin);
            getStarted = (Button)view.findViewById(R.id.btn_get_started);

            if (signIn != null)
                signIn.setOnClickListener(clickListener);

            if (getStarted != null)
                getStarted.setOnClickListener(clickListener);
        }
    }

    public static Intent getWebLoginIntent(Context context, boolean useSupport, String url, String key) {
        // useSupport picks EspnSupportWebLoginActivity over EspnWebLoginActivity; key names a
        // boolean extra set to true, such as extra_is_login or extra_is_register from
        // EspnUserManager.
        Class<?> activity = useSupport ? EspnSupportWebLoginActivity.class : EspnWebLoginActivity.class;

        Intent intent = new Intent(context.getApplicationContext(), activity)
                .putExtra("browser_url", url)
                .putExtra(key, true);

        return intent;
    }

    /**
     * Appends the correct lang parameter based on device locale.
     * @param urlPrompt Already formatted url prompt
     * @return Url prompt with correct lang parameter
     */
    public static String appendLangToUrl(String urlPrompt) {
        Uri promptUri =  Uri.parse(urlPrompt);
        // The device language is matched against ENGLISH, then SPANISH, falling back to ENGLISH,
        // so lang always carries one of those two language codes.
        String language = EspnUserManager.getLocalization(
                        BaseSupportedLocalization.ENGLISH, BaseSupportedLocalization.SPANISH)
                .getLanguage();

        // appendQueryParameter adds a pair and does not replace one, so a prompt that already
        // carries lang ends up with two.
        promptUri = promptUri.buildUpon().appendQueryParameter(PARAM_LANG, language).build();

        return promptUri.toString();
    }

    /**
     * Requires EspnOnboarding to be initialized and DIDGuest to hold a token, since both are
     * dereferenced without checks.
     */
    public static void updateCookieAndDataModule() {
        EspnDataModule dataModule = EspnDataModule.getInstance();
        DIDGuest didGuest = DIDGuest.getInstance();
        Context ctx = EspnOnboarding.getInstance().getApplicationContext();
        String swidToken = didGuest.getToken().getSWID();
        String s2Token = didGuest.getS2();

        dataModule.setSwid(ctx, swidToken);
        dataModule.setAuthToken(ctx, s2Token);
        dataModule.setBlueCookie(ctx, null);

        // Profile fields are copied only when a profile exists; the birth date is handed over with
        // the pattern yyyy-MM-dd.
        if (didGuest.hasProfile()){
            dataModule.setUserGenderByNumber(ctx, didGuest.getProfile().getGender());
            dataModule.setUserAge(ctx, didGuest.getProfile().getDateOfBirth(), "yyyy-MM-dd");
            dataModule.setUsername(ctx, didGuest.getProfile().getUsername());
        }
        // Replace the web cookies with the DID S2 and SWID values.
        CookieManager cookieManager = CookieManager.getInstance();
        if(cookieManager != null) {
            // Clearing every cookie first means that, once this block finishes, the only web
            // cookies are the S2 and SWID pair set below.
            cookieManager.removeAllCookie();
            // Manually set S2 and SWID cookies for .go.com:
            cookieManager.setCookie(".go.com", "espn_s2="+s2Token);
            cookieManager.setCookie(".go.com", "SWID=" + swidToken);
        }
        // sync writes the cookie changes to persistent storage; EspnUserManager's constructor
        // calls CookieSyncManager.createInstance, which getInstance needs.
        if (CookieSyncManager.getInstance() != null) {
            CookieSyncManager.getInstance().sync();
        }
    }

}
