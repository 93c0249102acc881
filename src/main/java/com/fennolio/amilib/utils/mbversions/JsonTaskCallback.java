/*
 * Receives what an asynchronous JSON task produces, which may be null.
 */
package com.fennolio.amilib.utils.mbversions;

public interface JsonTaskCallback {

    void jsonTaskCallback(Object obj);
}
