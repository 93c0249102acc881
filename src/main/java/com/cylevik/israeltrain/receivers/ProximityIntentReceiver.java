/*
 * Registers as a broadcast receiver but does nothing with any intent it receives.
 */
package com.cylevik.israeltrain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProximityIntentReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
