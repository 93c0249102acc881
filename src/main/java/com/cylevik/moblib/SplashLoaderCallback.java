package com.cylevik.moblib;

/**
 * Told when a splash screen's loading tasks have finished.
 */
public interface SplashLoaderCallback {
    void handleResults();
}
