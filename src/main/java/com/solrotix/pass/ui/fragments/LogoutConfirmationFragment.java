package com.solrotix.pass.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solrotix.pass.R;

/**
 * Asks the user to confirm logging out. Confirming is reported to the host activity, which must
 * implement {@link LogoutActionConfirmedListener}; cancelling only closes the dialog.
 */
public class LogoutConfirmationFragment extends DialogFragment {

    public interface LogoutActionConfirmedListener {
        void onLogoutActionConfirmed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.logout_confirmation_message)
                .setPositiveButton(R.string.settings_log_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((LogoutActionConfirmedListener) getActivity()).onLogoutActionConfirmed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
