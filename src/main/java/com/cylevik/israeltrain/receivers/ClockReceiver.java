/*
 * On each broadcast, reads the station name and id extras and schedules an alarm that opens
 * AlarmDialog with the same extras 10 seconds later.
 */
package com.cylevik.israeltrain.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.cylevik.israeltrain.dialogs.AlarmDialog;

public class ClockReceiver extends BroadcastReceiver {
    private void startDialog(Context context, String name, String station_id) {
        Intent dialog = new Intent();
        dialog.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.setClass(context, AlarmDialog.class);
        dialog.putExtra("stationName", name);
        dialog.putExtra("stationId", station_id);
        context.startActivity(dialog);

    }
    @Override
    public void onReceive(Context context, Intent intent) {

        // The broadcast must carry extras; if getExtras() returns null, these lines throw.
        final String name= intent.getExtras().getString("stationName");
        final String id= intent.getExtras().getString("stationId");
        Intent alarmIntent = new Intent();
        alarmIntent.setClass(context, AlarmDialog.class);
        alarmIntent.putExtra("stationName", name);
        alarmIntent.putExtra("stationId", id);
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same pending intent each time.
        // Setting an alarm for it cancels any earlier one, so only the latest station's alarm is
        // pending.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 123325,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, ignores wall-clock changes and wakes the
        // device when the alarm fires.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 10000,pendingIntent);
        Log.d("alarm", "alarm set for 10 secs");
    }
}
