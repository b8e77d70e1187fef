/*
 * Holds one static AppConfig and serves values read from it, including feature flags for plugins,
 * service URLs, page ids and API keys. The config is set either by setAppConfig, which only stores
 * it in memory, or by loadAppConfigFromPrefs, which loads it from preferences and then runs
 * initAppConfig. Every getter dereferences sAppConfig without a null check, so a config must be
 * set before any of them is called; isAppConfigSet lets callers test for this. Some methods build
 * URLs by filling format templates from the config, or by combining the page base URL with a query
 * string.
 */
package com.solrotix.pass.utils;

import android.content.Context;
import android.net.Uri;

import com.solrotix.onboarding.espnonboarding.AbstractOnboardingHelper;
import com.solrotix.onboarding.espnonboarding.EspnOnboarding;
import com.solrotix.pass.R;
import com.solrotix.pass.model.AppConfig;
import com.solrotix.pass.model.Listings;
import com.solrotix.pass.model.Page;

import java.util.List;
import java.util.Random;

public class AppConfigUtils {
    /**
     * Preference name handed to EspnOnboarding.initialize in initAppConfig.
     */
    public static final String PREF_USER_DATA = "prefUserData";
    private static final String TAG = LogUtils.makeLogTag(AppConfigUtils.class);

    /**
     * Static and unsynchronized; replaced as a whole by setAppConfig or loadAppConfigFromPrefs.
     */
    private static AppConfig sAppConfig;

    public static void setAppConfig(AppConfig appConfig) {
        LogUtils.LOGD(TAG, "Setting Application Config Preferences");

        sAppConfig = appConfig;
    }

    public static boolean isAppConfigSet() {
        return sAppConfig != null;
    }

    public static void loadAppConfigFromPrefs(Context context, AbstractOnboardingHelper onboardingHelper) {
        // initAppConfig reads sAppConfig right away, so the loaded config must be non-null.
        sAppConfig = PrefsUtils.getAppConfig(context);
        initAppConfig(context, onboardingHelper);
    }

    public static void initAppConfig(Context context, AbstractOnboardingHelper onboardingHelper) {
        // Reads the Crashlytics flag from the config and stores it in preferences, before
        // onboarding is initialized.
        PrefsUtils.setShouldRegisterCrashalytics(context, isCrashlyticsEnabled());
        EspnOnboarding.initialize(context, PREF_USER_DATA, onboardingHelper, true);
    }

    public static String getDeviceId() {
        return sAppConfig.deviceId;
    }

    public static boolean isCrashlyticsEnabled() {
        return sAppConfig.plugins.crashlytics.enabled;
    }

    public static boolean isOmnitureEnabled() {
        return sAppConfig.plugins.omniture.enabled;
    }

    public static boolean isNewRelicEnabled() {
        return sAppConfig.plugins.newrelic.enabled;
    }

    public static boolean isDeviceWithinRewRelicLimit() {
        // Draws a new uniform float in [0,1) on each call and compares it to limit. With a limit
        // of 0.25, about a quarter of calls pass; a limit of 1 or more always passes, and a
        // negative limit never does. Repeated calls can therefore disagree.
        return new Random().nextFloat() <= sAppConfig.plugins.newrelic.limit;
    }

    public static boolean isChromecastEnabled() {
        return sAppConfig.plugins.chromecast.enabled;
    }

    public static boolean isConvivaEnabled() {
        return sAppConfig.plugins.conviva.enabled;
    }

    public static String getConvivaCustomerKey() {
        return sAppConfig.plugins.conviva.customerKey;
    }

    public static String getConvivaPlayerName() {
        return sAppConfig.plugins.conviva.playerName;
    }

    public static boolean isInAppMessagingEnabled() {
        return sAppConfig.plugins.inappMessaging.enabled;
    }

    public static boolean isInAppRatingsEnabled() {
        return sAppConfig.plugins.inappMessaging.ratingsEnabled;
    }

    public static String getInAppMessageBaseUrl() {
        return sAppConfig.plugins.inappMessaging.config.url;
    }

    public static String getInAppMessageAppKey() {
        return sAppConfig.plugins.inappMessaging.config.appKey;
    }

    public static String getBasePageTemplateUrl(Context context) {
        // The R.bool.tablet resource chooses between the tablet and phone template URLs.
        boolean isTablet = context.getResources().getBoolean(R.bool.tablet);
        return isTablet ? sAppConfig.config.tabletTemplateUrl : sAppConfig.config.phoneTemplateUrl;
    }

    public static String getPageBaseUrl() {
        return sAppConfig.config.pageBaseUrl;
    }

    public static String getHomePageId() {
        return sAppConfig.config.ids.home;
    }

    public static String getWelcomePageID() {
        return sAppConfig.config.ids.welcome;
    }

    public static String getApiKey() {
        return sAppConfig.api.key;
    }

    public static String getDefaultSubtypeMappingName() {
        return sAppConfig.api.subtypeMappings.defaultName;
    }

    public static String getSubtypeMapping(String mappingKey) {
        // Map lookup; an unknown key gives null.
        return sAppConfig.api.subtypeMappings.mappings.get(mappingKey);
    }

    public static String getLoginUrl() {
        return sAppConfig.onboarding.loginUrl;
    }

    public static String getRegisterUrl() {
        return sAppConfig.onboarding.registerUrl;
    }

    public static boolean isDisneyIdEnabled() {
        return sAppConfig.onboarding.disneyId;
    }

    public static String getFacebookConnectUrl() {
        return sAppConfig.onboarding.facebookConnectUrl;
    }

    public static String getAuthorizationTokenServiceUrl() {
        return sAppConfig.authentication.authorizationTokenServiceUrl;
    }

    public static String getSingleSignOnTokenServiceUrl() {
        return sAppConfig.authentication.ssoTokenService.url;
    }

    public static String getSingleSignOnTokenServiceClientId() {
        return sAppConfig.authentication.ssoTokenService.clientId;
    }

    public static String getCreateSessionUrl() {
        return sAppConfig.authentication.createSessionServiceUrl;
    }

    public static String getDegradationUrl() {
        return sAppConfig.authentication.degradationUrl;
    }

    public static String getProductServiceUrl() {
        return sAppConfig.authentication.productServiceUrl;
    }

    public static String getListingUrl(int listingId) {
        // The listing path is a format template filled with the int id and appended to base.
        // Example: path "listings/%d" with id 42 gives base + "listings/42".
        return sAppConfig.api.base + String.format(sAppConfig.api.paths.listing, listingId);
    }

    public static String getEventUrl(String eventId) {
        return sAppConfig.api.base + String.format(sAppConfig.api.paths.event, eventId);
    }

    public static String getRawProductPageParameters(Page.PageItem.Bucket.ContentReference contentReference) {
        // Keeps only the query part of the reference URL; Uri.getQuery returns null when there is
        // none.
        return Uri.parse(contentReference.getUrl()).getQuery();
    }

    public static String buildProductPageUrl(Page.PageItem.Bucket.ContentReference contentReference) {
        return buildProductPageUrl(getRawProductPageParameters(contentReference));
    }

    public static String buildProductPageUrl(String queryParams) {
        // Puts the already-encoded query onto the page base URL, replacing any query it had.
        // Example: "a=1&b=2" gives the base URL followed by ?a=1&b=2.
        Uri uri = Uri.parse(getPageBaseUrl()).buildUpon().encodedQuery(queryParams).build();
        return uri.toString();
    }

    public static List<AppConfig.Setting> getSettings() {
        // Callers receive the config's own list.
        return sAppConfig.settings;
    }

    public static String getPurchaseUrl(Listings.Listing listing, int productId, int pricingPlanId) {
        // The template is filled positionally with product id, pricing plan id, category,
        // subcategory and a fixed return URI, so its placeholders must follow that order.
        return String.format(
                sAppConfig.contentDirect.purchaseUrl,
                productId,
                pricingPlanId,
                listing.getPurchaseCategory(),
                listing.getPurchaseSubcategory(),
                "espnpass://product-purchased");
    }

    public static String getContentDirectBaseUrl() {
        return sAppConfig.contentDirect.baseUrl;
    }

    public static String getContentDirectSystemId() {
        return sAppConfig.contentDirect.systemId;
    }

    public static String getContentDirectDistributionChannel() {
        return sAppConfig.contentDirect.distributionChannel;
    }

}
