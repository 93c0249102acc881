/*
 * Shows a title and text passed through newInstance. Keeping them in the fragment's arguments lets
 * the dialog be rebuilt with the same text when the fragment is recreated.
 */
package com.cylevik.israeltrain.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cylevik.israeltrain.R;

/**
 * A message with a title and an OK button.
 */
public class AlertDialogFragment extends DialogFragment {

    public static final String TAG = "AlertDialogFragment";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";

    /**
     * Use this rather than the constructor: onCreateDialog reads both values from the arguments.
     */
    public static AlertDialogFragment newInstance(String title, String text) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_TEXT))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
