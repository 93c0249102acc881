package com.evlalio.util;

/**
 * Debug logging under one tag.
 */
public class Log {

    private static final String TAG = "evlalio";

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }
}
