// Stand-in for the Disney ID sign-in SDK, which no registry serves: only the members this app calls.
// There is no sign-in service and no sign-in page: launchLogin and launchSocialRegistration sign in
// a new local guest at once and report it to the delegate.
package com.disney.id.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.UUID;

/**
 * Signs the guest in and out and tells the delegate. The signed-in guest is kept in private
 * preferences, so a session started after a restart has the same guest.
 */
public class DIDSession {

    private static final String PREFS_NAME = "com.disney.id.android.guest";
    private static final String PREF_GUEST = "guest";

    private final Context mContext;
    private final DIDSessionDelegate mDelegate;
    private boolean mStarted;

    public DIDSession(Context context, DIDSessionDelegate delegate) {
        mContext = context.getApplicationContext();
        mDelegate = delegate;
    }

    /**
     * Restores the guest that was signed in when the app last ran, if any.
     */
    public void start() {
        mStarted = true;
        String stored = getPreferences().getString(PREF_GUEST, null);
        if (stored != null) {
            try {
                DIDGuest.getInstance().signInFromJson(stored);
            } catch (JSONException e) {
                getPreferences().edit().remove(PREF_GUEST).commit();
                mDelegate.onError(new DIDException(e.getMessage()));
            }
        }
    }

    public void stop() {
        mStarted = false;
    }

    /**
     * Signs in a new guest, then calls onLogin.
     *
     * @throws DIDException when the session has not been started, or has been stopped
     */
    public void launchLogin() throws DIDException {
        if (!mStarted) {
            throw new DIDException("DIDSession not started");
        }
        signInNewGuest();
        mDelegate.onLogin();
    }

    /**
     * Creates an account and signs it in: onCreate, then onLogin.
     */
    public void launchSocialRegistration() {
        mDelegate.onCreate();
        signInNewGuest();
        mDelegate.onLogin();
    }

    /**
     * Moves a user signed in with a legacy BLUE cookie to a Disney ID guest, then calls
     * onLoginBlueSuccess. The stand-in cannot read the cookie, so the guest is a new one. Like the
     * SDK's exchange with its server, the answer comes later, on the main thread.
     */
    public void migrateFromBlueCookie(String blueCookie) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                signInNewGuest();
                mDelegate.onLoginBlueSuccess();
            }
        });
    }

    public void logout() {
        DIDGuest.getInstance().signOut();
        getPreferences().edit().remove(PREF_GUEST).commit();
        mDelegate.onLogout();
    }

    /**
     * A guest with a SWID like "{0A1B...}", an S2 token and a profile whose username is made from
     * the SWID. It has no entitlements.
     */
    private void signInNewGuest() {
        String id = UUID.randomUUID().toString().toUpperCase();
        String swid = "{" + id + "}";
        String s2 = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        DIDProfile profile = new DIDProfile("guest" + id.substring(0, 8).toLowerCase(), "Guest", "User", "1990-01-01", 0);
        DIDGuest guest = DIDGuest.getInstance();
        guest.signIn(swid, s2, profile, new JSONArray());
        try {
            getPreferences().edit().putString(PREF_GUEST, guest.toJson()).commit();
        } catch (JSONException e) {
            mDelegate.onError(new DIDException(e.getMessage()));
        }
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
