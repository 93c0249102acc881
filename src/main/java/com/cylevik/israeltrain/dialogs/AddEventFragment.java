/*
 * Builds a list dialog of five reminder lead times, each labelled with the minutes string, and
 * passes the number of minutes picked to the hosting activity.
 */
package com.cylevik.israeltrain.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cylevik.israeltrain.R;

/**
 * Asks how many minutes before the train the calendar reminder should sound, and tells the
 * activity, which must be a SelectionListener.
 */
public class AddEventFragment extends DialogFragment {

    public interface SelectionListener {
        void onTimeOptionSelected(int timeOption);
    }

    /**
     * Indexes match the labels, so the tapped item maps straight back to its minutes, e.g. the
     * third item gives 15.
     */
    private static final int[] TIME_OPTIONS = {5, 10, 15, 30, 60};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[TIME_OPTIONS.length];
        for (int i = 0; i < TIME_OPTIONS.length; i++) {
            // Each label is the number, a space, then the localized word, e.g. "10 " followed by
            // the minutes string.
            labels[i] = TIME_OPTIONS[i] + " " + getString(R.string.minutes);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_reminder_title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SelectionListener) getActivity()).onTimeOptionSelected(TIME_OPTIONS[which]);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
