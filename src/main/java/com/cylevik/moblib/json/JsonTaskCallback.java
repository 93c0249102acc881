package com.cylevik.moblib.json;

/**
 * Receives the parsed result of a json task, or null after a failure, on the UI thread.
 */
public interface JsonTaskCallback
{
    void jsonTaskCallback(Object obj);
}
