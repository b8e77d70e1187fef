/*
 * Process-wide singleton for the user's sign-in state. It keeps onboarding and login flags in a
 * private SharedPreferences file, and it reads credentials and profile data from DIDGuest or from
 * EspnDataModule depending on EspnOnboarding.getIsDIDSignIn(). Sign-in and registration start
 * either through the DID session or through a web login screen opened for a result.
 * addHasLoggedInUser and hasLoggedIn share a comma-separated list of swids, which
 * EspnOnboardingFragment uses to tell a first login from a returning one. logoutAndClearData
 * undoes a login by clearing data module fields, cookies, some preferences and any Facebook
 * session.
 */
package com.solrotix.onboarding.espnonboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.disney.id.android.DIDDisplayName;
import com.disney.id.android.DIDException;
import com.disney.id.android.DIDGuest;
import com.solrotix.data.EspnDataModule;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EspnUserManager {

    /**
     * Pairs a language code with a localization value: getLocalization compares getLanguage() with
     * the device language and returns getValue() for the match.
     */
    public interface BaseSupportedLanguage {
        String getLanguage();
        BaseSupportedLocalization getValue();
    }

    private static final String TAG = EspnUserManager.class.getName();

    /**
     * Set once by initialize and kept for the life of the process.
     */
    private static EspnUserManager sInstance;

    protected static final String SHARED_PREFS = EspnOnboarding.SHARED_PREFS_NAME + ".USER_PREF";

    /**
     * Product id whose presence in the DID entitlements makes isPremiumUser return true.
     */
    protected static final int DID_INSIDER_PRODUCT_ID = 1;

    protected static final String DBCONFIG_USER_LANGUAGE_KEY = "configLanguageKey";

    /**
     * Every flag key carries the EspnOnboarding prefix and is stored in the SHARED_PREFS file.
     */
    protected static final String PREF_IS_FIRST_RUN = EspnOnboarding.SHARED_PREFS_NAME + ".TUTORIAL_FINISHED";
    protected static final String PREF_IS_FIRST_BOOT = EspnOnboarding.SHARED_PREFS_NAME + ".IS_FIRST_BOOT";
    protected static final String PREF_HAS_LOGGED_IN = EspnOnboarding.SHARED_PREFS_NAME + ".HAS_LOGGED_IN";
    protected static final String PREF_LAST_LOGIN_CREDS = EspnOnboarding.SHARED_PREFS_NAME + ".LOGIN_CREDENTIALS";
    protected static final String PREF_IS_PREMIUM = EspnOnboarding.SHARED_PREFS_NAME + ".PREMIUM";
    protected static final String PREF_IS_FACEBOOK_USER = EspnOnboarding.SHARED_PREFS_NAME + ".IS_FACEBOOK_USER";
    protected static final String PREF_USER_DID_REGISTER = EspnOnboarding.SHARED_PREFS_NAME + ".USER_DID_REG";
    protected static final String PREF_PASSED_ONBOARDING = EspnOnboarding.SHARED_PREFS_NAME + ".PASSED_ONBOARDING";

    protected static final String PREF_DEVICE_REGISTERED = EspnOnboarding.SHARED_PREFS_NAME + ".DEVICE_REGISTERED";

    /**
     * Holds the application context, so the singleton keeps no activity alive.
     */
    protected final Context mContext;

    /**
     * Returns the singleton, or null if it has not been initialized yet.
     */
    public static EspnUserManager getInstance() {
        return sInstance;
    }

    /**
     * Creates the singleton on the first call; later calls ignore their context.
     */
    public static EspnUserManager getInstance(final Context context) {
        if (sInstance == null) {
            initialize(context);
        }

        return sInstance;
    }

    /**
     * Does nothing once an instance exists, so the first caller's context is the one kept.
     */
    public static void initialize(final Context context) {
        if (sInstance == null) {
            sInstance = new EspnUserManager(context);
        }
    }

    protected EspnUserManager(final Context context) {
        // always keep the application context.
        mContext = context.getApplicationContext();
        // CookieSyncManager.getInstance, used in logoutAndClearData and updateCookieAndDataModule,
        // works only after this createInstance call.
        CookieSyncManager.createInstance(mContext);
    }

    /**
     * The stored value is a comma-joined string: "A", then "A,B" after adding B. Duplicates are
     * not checked, so adding A again gives "A,B,A", and hasLoggedIn still returns true for A.
     */
    public void addHasLoggedInUser(String swid) {

        String swidCollection = getSharedPreferences().getString(PREF_HAS_LOGGED_IN, null);

        // Create collection if it doesn't exist, add swid as first entry.
        if (TextUtils.isEmpty(swidCollection)) {
            swidCollection = swid;
        } else {
            // Collection exists, add new swid
            String[] swids = swidCollection.split(",");
            List<String> swidsList = new ArrayList<>(Arrays.asList(swids));
            swidsList.add(swid);
            swidCollection = TextUtils.join(",", swidsList);
        }

        // Store new/updated swid collection
        getSharedPreferences().edit().putString(PREF_HAS_LOGGED_IN, swidCollection).commit();

    }

    public boolean didPassOnboarding() {
        return getSharedPreferences().getBoolean(PREF_PASSED_ONBOARDING, false);
    }

    /**
     * Reads the SWID from DIDGuest when DID sign-in is on; otherwise, including when
     * EspnOnboarding has no instance, it comes from the data module.
     */
    public String getEspnCredentialSwid() {
        if ((EspnOnboarding.getInstance() != null) && EspnOnboarding.getInstance().getIsDIDSignIn()) {
            return DIDGuest.getInstance().getToken().getSWID();
        } else {
            return EspnDataModule.getInstance().getSwid(mContext);
        }
    }

    public String getEspnCredentialRed() {
        return EspnDataModule.getInstance().getRedCookie(mContext);
    }

    public String getEspnCredentialBlue() {
        return EspnDataModule.getInstance().getBlueCookie(mContext);
    }

    public String getAuthToken() {
        if ((EspnOnboarding.getInstance() != null) && EspnOnboarding.getInstance().getIsDIDSignIn()) {
            return DIDGuest.getInstance().getS2();
        } else {
            return EspnDataModule.getInstance().getAuthToken(mContext);
        }
    }

    /**
     * In DID mode this and getAuthToken both return the S2 token; outside it, getAuthToken reads
     * the data module while this returns null.
     */
    public String getS2Cookie() {
        if((EspnOnboarding.getInstance() != null) && EspnOnboarding.getInstance().getIsDIDSignIn()){
            return DIDGuest.getInstance().getS2();
        } else {
            return null;
        }
    }

    public String getEspnAuthCredential() {
        return EspnDataModule.getInstance().getEspnAuth(mContext);
    }

    /**
     * Device language and candidates are compared ignoring case, and the first match wins; no
     * match, or no candidates, yields ENGLISH.
     */
    public static BaseSupportedLocalization getLocalization(BaseSupportedLanguage... values) {
        final String deviceLanguage = Locale.getDefault().getLanguage();

        for (BaseSupportedLanguage value : values) {
            if (deviceLanguage.equalsIgnoreCase(value.getLanguage())) {
                return value.getValue();
            }
        }

        // Default to english
        return BaseSupportedLocalization.ENGLISH;
    }

    public int getUserAge() {
        return EspnDataModule.getInstance().getUserAge(mContext);
    }

    public String getUserGender() {
        return EspnDataModule.getInstance().getUserGender(mContext);
    }

    public String getUsername() {
        String userName;
        // Calls EspnOnboarding.getInstance() without a null check, so EspnOnboarding must be
        // initialized.
        if (EspnOnboarding.getInstance().getIsDIDSignIn()) {
            DIDDisplayName displayName = DIDGuest.getInstance().getDisplayName();
            // A non-empty DID display name wins; otherwise the DID profile username is used.
            if (displayName != null && !TextUtils.isEmpty(displayName.getDisplayName())) {
                userName = displayName.getDisplayName();
            } else
                userName = DIDGuest.getInstance().getProfile().getUsername();
        } else
            userName = EspnDataModule.getInstance().getUsername(mContext);

        return userName;
    }

    public String getUserFirstName() {
        String userFname;
        // Returns an empty string, never null, outside DID mode or when DIDGuest has no profile;
        // getUserLastName follows the same rule.
        if(EspnOnboarding.getInstance().getIsDIDSignIn() && DIDGuest.getInstance().getProfile() != null) {
            userFname = DIDGuest.getInstance().getProfile().getFirstName();
        } else {
            userFname = "";
        }
        return userFname;
    }

    public String getUserLastName() {
        String userLname;
        if(EspnOnboarding.getInstance().getIsDIDSignIn() && DIDGuest.getInstance().getProfile() != null) {
            userLname = DIDGuest.getInstance().getProfile().getLastName();
        } else {
            userLname = "";
        }
        return userLname;
    }

    public boolean hasAnyLoggedIn() {

        // Any non-empty stored list counts; its entries are not parsed.
        if (TextUtils.isEmpty(getSharedPreferences().getString(PREF_HAS_LOGGED_IN, "")))
            return false;
        else
            return true;
    }

    /**
     * Matching ignores case: with "A1,B2" stored, hasLoggedIn("b2") returns true. An empty or
     * missing list returns false.
     */
    public boolean hasLoggedIn(String checkSwid) {

        String swidCollection = getSharedPreferences().getString(PREF_HAS_LOGGED_IN, "");

        // Check if any swids exist to check against
        if (!TextUtils.isEmpty(swidCollection)) {

            // Check each swid in collection against provided swid for match
            String[] swids = swidCollection.split(",");
            for (String swid : swids) {
                if (swid.equalsIgnoreCase(checkSwid)) {
                    return true;
                }
            }

        }

        return false;
    }

    public boolean isFacebookUser() {
        return getSharedPreferences().getBoolean(PREF_IS_FACEBOOK_USER, false);
    }

    public boolean isFirstBoot() {
        // Defaults to true: with nothing stored, the app counts as on its first boot.
        return getSharedPreferences().getBoolean(PREF_IS_FIRST_BOOT, true);
    }

    public boolean isFirstRun() {
        // Defaults to true, and logoutAndClearData removes this key, so the value reads true again
        // after a logout.
        return getSharedPreferences().getBoolean(PREF_IS_FIRST_RUN, true);
    }

    public boolean isLoggedIn() {
        return EspnDataModule.getInstance().isUserLoggedIn(mContext);
    }

    public boolean isPremiumUser() {
        // In DID mode premium status comes from the entitlements; otherwise it comes from the flag
        // stored by setIsPremiumUser.
        if ((EspnOnboarding.getInstance() != null) && EspnOnboarding.getInstance().getIsDIDSignIn()) {
            return isEntitlementEnabled(DID_INSIDER_PRODUCT_ID);
        } else {
            return getSharedPreferences().getBoolean(PREF_IS_PREMIUM, false);
        }
    }

    /**
     * Scans the entitlements in order and returns at the first matching productId. An entry that
     * is not an object or has no integer productId throws JSONException, which is logged, and the
     * scan moves on. Example: [{productId:3},{productId:1}] with id 1 returns true at index 1; a
     * null guest or array returns false.
     */
    protected boolean isEntitlementEnabled(int entitlementProductId) {

        DIDGuest guest = DIDGuest.getInstance();
        if (guest != null) {
            final JSONArray entitlementsArr = guest.getEntitlementsJSONArray();

            if (entitlementsArr != null) {
                final int count = entitlementsArr.length();

                for (int i = 0; i < count; i++) {
                    try {
                        final JSONObject eachEntitlement = entitlementsArr.getJSONObject(i);
                        if (eachEntitlement != null) {

                            final int productID = eachEntitlement.getInt("productId");
                            if (productID == entitlementProductId) {
                                return true;
                            }
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "Error with entitlements", e);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only the last login credentials, first-run and Facebook flags are removed. The logged-in
     * swid list, first-boot, premium, registration, device and onboarding flags all remain, so
     * hasLoggedIn still recognizes a returning user.
     */
    public void logoutAndClearData() {

        //Clear DataModule details
        EspnDataModule.getInstance().setRedCookie(mContext, null);
        EspnDataModule.getInstance().setBlueCookie(mContext, null);
        EspnDataModule.getInstance().setAuthToken(mContext, null);
        EspnDataModule.getInstance().setEspnAuth(mContext, null);
        EspnDataModule.getInstance().setSwid(mContext, null);
        EspnDataModule.getInstance().setUsername(mContext, null);

        // Remove cookies;
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }

        // Clear shared prefs
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(PREF_LAST_LOGIN_CREDS);
        edit.remove(PREF_IS_FIRST_RUN);
        edit.remove(PREF_IS_FACEBOOK_USER);
        edit.commit();

        // Remove any open Facebook sessions.
        Session session = Session.getActiveSession();
        // When no session is active, a cached one is opened so that its stored token is cleared as
        // well.
        if (session == null) {
            session = Session.openActiveSessionFromCache(mContext);
        }

        closeFacebookSession(session);
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed for
     * putBoolean.
     */
    public void setFirstBoot(Boolean isFirstBoot) {
        getSharedPreferences().edit().putBoolean(PREF_IS_FIRST_BOOT, isFirstBoot).commit();
    }

    public void setFirstRun(boolean isFirstRun) {
        getSharedPreferences().edit().putBoolean(PREF_IS_FIRST_RUN, isFirstRun).commit();
    }

    public void setIsFacebookUser(boolean isFacebookUser) {
        getSharedPreferences().edit().putBoolean(PREF_IS_FACEBOOK_USER, isFacebookUser).commit();
    }

    public void setPassOnboarding(boolean passedOnboarding) {
        getSharedPreferences().edit().putBoolean(PREF_PASSED_ONBOARDING, passedOnboarding).commit();
    }

    /**
     * Stores whether the user has a premium account.
     *
     * @param isPremiumUser true if the user has a premium account
     */
    public void setIsPremiumUser(boolean isPremiumUser) {
        getSharedPreferences().edit().putBoolean(PREF_IS_PREMIUM, isPremiumUser).commit();
    }

    public void setUserAge(int age) {
        EspnDataModule.getInstance().setUserAge(mContext, age);
    }

    public void setUserDidRegister(boolean registered) {
        getSharedPreferences().edit().putBoolean(PREF_USER_DID_REGISTER, registered).commit();
    }

    public void setUserGender(String gender) {
        EspnDataModule.getInstance().setUserGender(mContext, gender);
    }

    public boolean userDidRegister() {
        return getSharedPreferences().getBoolean(PREF_USER_DID_REGISTER, false);
    }

    public boolean deviceRegistered() {
        return getSharedPreferences().getBoolean(PREF_DEVICE_REGISTERED, false);
    }

    public void registerDevice(boolean registered) {
        getSharedPreferences().edit().putBoolean(PREF_DEVICE_REGISTERED, registered).commit();
    }

    private void closeFacebookSession(Session session) {

        if (session != null) {

            // closeAndClearTokenInformation also deletes the cached token, so a later
            // openActiveSessionFromCache finds nothing to reopen.
            session.closeAndClearTokenInformation();
            session.close();
        }
    }

    protected SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Routes to the DID session or the web login screen according to
     * EspnOnboarding.getIsDIDSignIn(); register below follows the same rule.
     */
    public void signIn(Context context, boolean supportVersion) {
        if (EspnOnboarding.getInstance().getIsDIDSignIn()) {
            disneyIDSignIn();
        } else {
            globalRegSignIn(context, supportVersion);
        }
    }

    /**
     * Each call builds a new delegate that starts Facebook login and reports back through
     * delegateCallbacks.
     */
    public void signInWithFacebook(Activity activity, boolean supportVersion, EspnOnboardingDelegate.EspnOnboardingDelegateCallback delegateCallbacks) {
        EspnOnboardingDelegate delegate = new EspnOnboardingDelegate(activity, supportVersion, delegateCallbacks);
        delegate.startFacebookLogin();
    }

    public void register(Context context, boolean supportVersion) {
        if (EspnOnboarding.getInstance().getIsDIDSignIn()) {
            disneyIdRegister();
        } else {
            //launch the web login activity with the Global Reg URL
            globalRegRegister(context, supportVersion);
        }
    }

    /**
     * A DIDException is only logged, so the caller gets no sign that the login did not launch.
     */
    private void disneyIDSignIn() {
        try {
            EspnOnboarding.getInstance().getDisneyIDSession().launchLogin();
        } catch (DIDException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    private void globalRegSignIn(Context context, boolean useSupport) {

        String urlPrompt = EspnOnboarding.getInstance().getListener().getLoginUrl();
        urlPrompt = EspnOnboardingUtil.appendLangToUrl(urlPrompt);

        // The intent carries extra_is_login set to true, and LOGIN_REQUEST_CODE is the code that
        // EspnOnboardingFragment.onNestedActivityResult routes to handleLoginCallback.
        final Intent loginIntent = EspnOnboardingUtil.getWebLoginIntent(context, useSupport, urlPrompt, "extra_is_login");

        if (context instanceof Activity) {    //if it's an Activity context, return a result when we're finished w Global Reg.
            ((Activity) context).startActivityForResult(loginIntent, EspnOnboarding.LOGIN_REQUEST_CODE);
        } else {
            context.startActivity(loginIntent);    //return no result.
        }
    }

    private void globalRegRegister(Context context, boolean useSupport) {
        // The registration URL comes from the listener and gets the same lang parameter as login;
        // the intent carries extra_is_register instead.
        String getStartedUrl = EspnOnboarding.getInstance().getListener().getRegisterUrl();
        getStartedUrl = EspnOnboardingUtil.appendLangToUrl(getStartedUrl);

        final Intent registrationIntent = EspnOnboardingUtil.getWebLoginIntent(context, useSupport, getStartedUrl, "extra_is_register");

        if (context instanceof Activity) {    //if it's an Activity context, return a result when we're finished w Global Reg.
            ((Activity) context).startActivityForResult(registrationIntent, 1);
        } else {
            context.startActivity(registrationIntent);    //return no result.
        }
    }

    private void disneyIdRegister() {
        EspnOnboarding.getInstance().getDisneyIDSession().launchSocialRegistration();
    }

}
