package com.fennolio.fundapter.interfaces;

import android.view.View;

/**
 * Told when a bound view of a row is clicked.
 */
public interface ItemClickListener<T> {
    void onClick(T item, int position, View view);
}
