package com.fennolio.fundapter.interfaces;

import android.widget.ImageView;

/**
 * Sets the image a row shows for its item.
 */
public interface StaticImageLoader<T> {
    void loadImage(T item, ImageView imageView, int position);
}
