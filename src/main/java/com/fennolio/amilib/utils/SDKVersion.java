package com.fennolio.amilib.utils;

import android.os.Build;

/**
 * Static checks against the running device's API level; each isXOrAbove is true from that level
 * onward, never false after an upgrade.
 */
public final class SDKVersion {

    public static int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isICSOrAbove() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isJBOrAbove() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isHCOrAbove() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isHCMR1OrAbove() {
        return Build.VERSION.SDK_INT >= 12;
    }

    public static boolean isHCMR2OrAbove() {
        return Build.VERSION.SDK_INT >= 13;
    }
}
