package com.solrotix.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide store of the user's ESPN credentials (SWID, RED/BLUE cookies, auth token,
 * espnAuth) and profile (username, age, gender), kept in one private preferences file, plus the
 * shared Jackson mapper for the feeds.
 */
public class EspnDataModule {

    private static final String TAG = EspnDataModule.class.getSimpleName();

    /**
     * These keys are persisted on the device. Renaming one orphans the value already saved under
     * the old key.
     */
    private static final String SHARED_PREFS = "com.solrotix.data.EspnDataModule";
    private static final String PREF_SWID = "swid";
    private static final String PREF_RED_COOKIE = "red_cookie";
    private static final String PREF_BLUE_COOKIE = "blue_cookie";
    private static final String PREF_AUTH_TOKEN = "auth_token";
    private static final String PREF_ESPN_AUTH = "espn_auth";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_USER_AGE = "user_age";
    private static final String PREF_USER_GENDER = "user_gender";

    /**
     * Gender codes as ISO/IEC 5218 numbers them: 1 male, 2 female; any other number is unknown.
     */
    private static final int GENDER_MALE = 1;
    private static final int GENDER_FEMALE = 2;
    private static final String GENDER_MALE_VALUE = "male";
    private static final String GENDER_FEMALE_VALUE = "female";

    private static EspnDataModule sInstance;

    private final ObjectMapper mObjectMapper;

    public static EspnDataModule getInstance() {
        if (sInstance == null) {
            sInstance = new EspnDataModule();
        }
        return sInstance;
    }

    private EspnDataModule() {
        mObjectMapper = new ObjectMapper();
        // The feeds carry more fields than the models map; those are skipped.
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public Object jsonStringToObject(Context context, String json, Class<?> type) throws IOException {
        return mObjectMapper.readValue(json, type);
    }

    public String objectToJsonString(Context context, Object object) throws IOException {
        return mObjectMapper.writeValueAsString(object);
    }

    /**
     * Logged in means a SWID and an auth token are both stored; logout clears them.
     */
    public boolean isUserLoggedIn(Context context) {
        return !TextUtils.isEmpty(getSwid(context)) && !TextUtils.isEmpty(getAuthToken(context));
    }

    public String getSwid(Context context) {
        return getString(context, PREF_SWID);
    }

    public void setSwid(Context context, String swid) {
        putString(context, PREF_SWID, swid);
    }

    public String getRedCookie(Context context) {
        return getString(context, PREF_RED_COOKIE);
    }

    public void setRedCookie(Context context, String red) {
        putString(context, PREF_RED_COOKIE, red);
    }

    public String getBlueCookie(Context context) {
        return getString(context, PREF_BLUE_COOKIE);
    }

    public void setBlueCookie(Context context, String blue) {
        putString(context, PREF_BLUE_COOKIE, blue);
    }

    public String getAuthToken(Context context) {
        return getString(context, PREF_AUTH_TOKEN);
    }

    public void setAuthToken(Context context, String authToken) {
        putString(context, PREF_AUTH_TOKEN, authToken);
    }

    public String getEspnAuth(Context context) {
        return getString(context, PREF_ESPN_AUTH);
    }

    public void setEspnAuth(Context context, String espnAuth) {
        putString(context, PREF_ESPN_AUTH, espnAuth);
    }

    public String getUsername(Context context) {
        return getString(context, PREF_USERNAME);
    }

    public void setUsername(Context context, String username) {
        putString(context, PREF_USERNAME, username);
    }

    /**
     * 0 until an age has been stored.
     */
    public int getUserAge(Context context) {
        return getSharedPreferences(context).getInt(PREF_USER_AGE, 0);
    }

    public void setUserAge(Context context, int age) {
        getSharedPreferences(context).edit().putInt(PREF_USER_AGE, age).commit();
    }

    /**
     * Stores the age in whole years from a date of birth written in the given
     * SimpleDateFormat pattern. A null or unparsable date leaves the stored age unchanged.
     */
    public void setUserAge(Context context, String dateOfBirth, String pattern) {
        if (TextUtils.isEmpty(dateOfBirth)) {
            return;
        }

        Date birth;
        try {
            birth = new SimpleDateFormat(pattern, Locale.US).parse(dateOfBirth);
        } catch (ParseException e) {
            Log.w(TAG, "Unable to parse date of birth " + dateOfBirth + " with " + pattern);
            return;
        }

        Calendar dob = Calendar.getInstance();
        dob.setTime(birth);
        Calendar today = Calendar.getInstance();

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Not a year older yet if this year's birthday is still to come.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        setUserAge(context, age);
    }

    /**
     * Null until a gender has been stored.
     */
    public String getUserGender(Context context) {
        return getString(context, PREF_USER_GENDER);
    }

    public void setUserGender(Context context, String gender) {
        putString(context, PREF_USER_GENDER, gender);
    }

    /**
     * Stores "male" for 1 and "female" for 2; any other number clears the stored gender.
     */
    public void setUserGenderByNumber(Context context, int gender) {
        String value;
        switch (gender) {
            case GENDER_MALE:
                value = GENDER_MALE_VALUE;
                break;
            case GENDER_FEMALE:
                value = GENDER_FEMALE_VALUE;
                break;
            default:
                value = null;
                break;
        }
        setUserGender(context, value);
    }

    private String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, null);
    }

    /**
     * A null value removes the key, so a cleared credential reads back as null.
     */
    private void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).commit();
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }
}
