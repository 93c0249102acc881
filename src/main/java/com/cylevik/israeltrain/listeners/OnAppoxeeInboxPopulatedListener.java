/*
 * Argument-free callback, invoked once the inbox has been populated.
 */
package com.cylevik.israeltrain.listeners;

public interface OnAppoxeeInboxPopulatedListener {
    void appoxeeInboxPopulated();
}
