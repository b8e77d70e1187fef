/*
 * Keeps one shared AccountUtils instance and stores an authentication key in a private
 * SharedPreferences file named after this class, by overriding the getSharedPreferences hook of
 * EspnUserManager. getInstance creates the instance on first use through initialize, so either may
 * be called first, and the Context given on that first call is the one kept.
 */
package com.solrotix.pass.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrotix.onboarding.espnonboarding.EspnUserManager;

public class AccountUtils extends EspnUserManager {

    private static final String ACCOUNT_SHARED_PREFS = AccountUtils.class.getCanonicalName();

    private static final String PREF_AUTHENTICATION_KEY = "authentication_key";

    private static AccountUtils sInstance;

    protected AccountUtils(Context context) {
        super(context);
    }

    @Override
    protected SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(ACCOUNT_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public static AccountUtils getInstance(Context context) {
        if (sInstance == null) {
            initialize(context);
        }
        return sInstance;
    }

    public static void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new AccountUtils(context);
        }
    }

    public void setAuthenticationKey(String authenticationKey) {
        getSharedPreferences().edit().putString(PREF_AUTHENTICATION_KEY, authenticationKey).apply();
    }

    public String getAuthenticationKey() {
        // Returns null until setAuthenticationKey has stored a value.
        return getSharedPreferences().getString(PREF_AUTHENTICATION_KEY, null);
    }
}
