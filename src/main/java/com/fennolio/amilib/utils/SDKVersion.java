/*
 * Reports the device's Android API level and whether it reaches given releases, each check
 * comparing Build.VERSION.SDK_INT with a platform version code.
 */
package com.fennolio.amilib.utils;

import android.os.Build;

public final class SDKVersion {

    public static int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The comparison uses >=, so a device on the named release itself counts as at or above it.
     */
    public static boolean isICSOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJBOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isHCOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHCMR1OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isHCMR2OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }
}
