/*
 * Reports whether the device has an active, available and connected network, logging under the
 * calling activity's class name and, when asked, showing the disconnected dialog that finishes the
 * activity once dismissed.
 */
package com.cylevik.moblib.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public class ConnectionHelper
{
    /**
     * Check internet connection
     *
     * @param activity
     * @param isShow   is show the "connection needed" dialog
     * @return has connection
     */
    public static boolean checkInternetConnection(final Activity activity, boolean isShow)
    {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(
                                     Context.CONNECTIVITY_SERVICE);

        // Any one of the three checks failing counts as offline; getActiveNetworkInfo returns null
        // when no network is active, so that test comes first.
        if (cm.getActiveNetworkInfo() == null
                || !cm.getActiveNetworkInfo().isAvailable()
                || !cm.getActiveNetworkInfo().isConnected())
        {
            String tag = activity.getLocalClassName();
            Log.v(tag, "Internet Connection Not Present");

            if (isShow == true)
            {
                DialogHelper.showDisconnectedDialogAndQuit(activity);
            }

            return false;
        }

        return true;
    }

}
