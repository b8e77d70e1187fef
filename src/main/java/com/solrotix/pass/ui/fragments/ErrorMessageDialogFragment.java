package com.solrotix.pass.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows an error message with an OK button. OK is reported to the host activity when it implements
 * {@link ErrorMessageDialogListener}.
 */
public class ErrorMessageDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE = "title";

    public interface ErrorMessageDialogListener {
        void onErrorMessageDialogResponse();
    }

    /**
     * A dialog without a title.
     */
    public static ErrorMessageDialogFragment newInstance(String message) {
        return newInstance(message, null);
    }

    public static ErrorMessageDialogFragment newInstance(String message, String title) {
        ErrorMessageDialogFragment fragment = new ErrorMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof ErrorMessageDialogListener) {
                            ((ErrorMessageDialogListener) getActivity()).onErrorMessageDialogResponse();
                        }
                    }
                });

        String title = args.getString(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
