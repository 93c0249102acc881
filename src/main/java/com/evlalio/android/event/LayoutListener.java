package com.evlalio.android.event;

/**
 * Told once, after a panel's first layout.
 */
public interface LayoutListener {
    void onLaidOut();
}
