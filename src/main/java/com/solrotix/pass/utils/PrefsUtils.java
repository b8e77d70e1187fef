/*
 * Wraps the app's default SharedPreferences with typed getters and setters for a few flags and a
 * JSON-serialized AppConfig. Every call fetches the preferences fresh from the Context. Writes go
 * through apply, which updates the in-memory values at once and saves to disk in the background.
 * Each getter supplies its own default when the key is absent.
 */
package com.solrotix.pass.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solrotix.pass.model.AppConfig;
import com.google.gson.Gson;

/**
 * Class for storing key-value pair data in the default shared preferences
 */
public class PrefsUtils {

  /**
   * These key strings identify values already saved on devices, so renaming one makes its stored
   * value unreadable and the getter falls back to its default.
   */
  private static final String PREF_HAS_PASSED_WELCOME_SCREEN = "pref_passed_welcome_screen";
  private static final String PREF_SHOULD_DISABLE_RETRY_DEBUG = "disable_retry";
  private static final String PREF_SHOULD_DISPLAY_WELCOME_SCREEN_EVERY_TIME = "show_welcome_screen_every_time";
  private static final String PREF_APP_CONFIG = "pref_app_config";
  private static final String PREF_SHOULD_REGISTER_CRASHLYTICS = "should_register_crashlytics";
  private static final String PREF_SHOULD_USE_SOFTWARE_RENDERING = "pref_should_use_software_rendering";


  private static SharedPreferences getSharedPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }


  /**
   * Returns null when nothing has been stored, because the getString default is an empty string.
   * Otherwise Gson rebuilds the AppConfig from the saved JSON, so changes to AppConfig fields
   * affect what old data deserializes into.
   */
  public static AppConfig getAppConfig(Context context) {
    SharedPreferences sp = getSharedPreferences(context);
    String appConfigJson = sp.getString(PREF_APP_CONFIG, "");

    if (TextUtils.isEmpty(appConfigJson)) {
      return null;
    }

    return new Gson().fromJson(appConfigJson, AppConfig.class);
  }

  public static void setAppConfig(Context context, AppConfig appConfig) {
    SharedPreferences sp = getSharedPreferences(context);

    String json = new Gson().toJson(appConfig);
    sp.edit().putString(PREF_APP_CONFIG, json).apply();
  }

  public static boolean hasPassedWelcomeScreen(Context context) {
    SharedPreferences sp = getSharedPreferences(context);
    return sp.getBoolean(PREF_HAS_PASSED_WELCOME_SCREEN, false);
  }

  /**
   * Only ever stores true; nothing in this class sets the flag back to false.
   */
  public static void setPrefHasPassedWelcomeScreen(Context context) {
    SharedPreferences sp = getSharedPreferences(context);
    sp.edit().putBoolean(PREF_HAS_PASSED_WELCOME_SCREEN, true).apply();
  }

  public static boolean shouldDisableRetryAndCaching(Context context) {
    SharedPreferences sp = getSharedPreferences(context);
    return sp.getBoolean(PREF_SHOULD_DISABLE_RETRY_DEBUG, false);
  }

  public static boolean shouldDisplayWelcomeScreenEverytime(Context context) {
    SharedPreferences sp = getSharedPreferences(context);
    return sp.getBoolean(PREF_SHOULD_DISPLAY_WELCOME_SCREEN_EVERY_TIME, false);
  }

  public static void setShouldRegisterCrashalytics(Context context, boolean shouldregister) {
    SharedPreferences sp = getSharedPreferences(context);
    sp.edit().putBoolean(PREF_SHOULD_REGISTER_CRASHLYTICS, shouldregister).apply();
  }

  public static boolean shouldRegisterCrashalytics(Context context) {
    SharedPreferences sp = getSharedPreferences(context);
    // Unlike the other flags, this one defaults to true, so the getter reports true until false
    // has been stored.
    return sp.getBoolean(PREF_SHOULD_REGISTER_CRASHLYTICS, true);
  }

  public static void setShouldUseSoftwareRendering(Context context, boolean shouldUseSWRender) {
    SharedPreferences sp = getSharedPreferences(context);
    sp.edit().putBoolean(PREF_SHOULD_USE_SOFTWARE_RENDERING, shouldUseSWRender).apply();
  }

  public static boolean shouldUseSoftwareRendering(Context context) {
    SharedPreferences sp = getSharedPreferences(context);
    return sp.getBoolean(PREF_SHOULD_USE_SOFTWARE_RENDERING, false);
  }

}
