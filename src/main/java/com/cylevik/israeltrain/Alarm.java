/*
 * Android broadcast receiver; its empty onReceive takes each delivered intent and does nothing.
 */
package com.cylevik.israeltrain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Alarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
