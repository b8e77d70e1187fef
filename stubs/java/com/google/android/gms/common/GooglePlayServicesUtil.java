// Stand-in for the Google Play services SDK, which no registry serves here: only the members this app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Availability check of Google Play services. This device has them: the check answers
 * SUCCESS unless a test has set another status with setAvailability.
 */
public final class GooglePlayServicesUtil {

    private static int sAvailability = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {
    }

    // For tests: the status the next checks answer.
    public static void setAvailability(int statusCode) {
        sAvailability = statusCode;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return sAvailability;
    }

    /**
     * Shows a dialog telling the user that Google Play services are not usable (status
     * errorCode). Cancelling it calls cancelListener. Returns true: the dialog is shown.
     */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode,
                                                  DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (status " + errorCode + ").")
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
        // Unlike Play services, which shows no dialog and returns false for a code the user cannot
        // resolve, this stub always shows one and returns true; requestCode is ignored.
        return true;
    }
}
