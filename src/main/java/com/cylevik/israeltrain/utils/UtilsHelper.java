package com.cylevik.israeltrain.utils;

import android.os.Looper;
import android.support.annotation.NonNull;

/**
 * Helper class to operate methods used in almost any other classes.
 */
public class UtilsHelper {

    /**
     * Determines if given thread is UI thread.
     *
     * @param thread the thread to check
     * @return true if the thread is UI thread
     */
    public static boolean isUiThread(@NonNull Thread thread) {
        // True only for the thread that owns the main Looper.
        return Looper.getMainLooper().getThread() == thread;
    }
}
