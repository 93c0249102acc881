/*
 * Shows an alert naming the station from the "stationName" extra, and finishes the activity
 * whenever the alert is dismissed. onDestroy removes the dismiss listener before it dismisses the
 * alert itself, so closing the activity first does not call finish again.
 */
package com.cylevik.israeltrain.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cylevik.israeltrain.R;

/**
 * Started by AlarmService when the train nears the alarm station (extras "stationName" and
 * "stationId"): tells the user and closes on their word.
 */
public class AlarmDialog extends AppCompatActivity {

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // show is called here, so the dialog already exists when onDestroy dismisses it.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.israel_train_alarm_title)
                .setMessage(getString(R.string.alarm_station_near, getIntent().getStringExtra("stationName")))
                .setPositiveButton(R.string.close, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        dialog.setOnDismissListener(null);
        dialog.dismiss();
        super.onDestroy();
    }
}
