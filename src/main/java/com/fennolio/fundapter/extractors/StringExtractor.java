package com.fennolio.fundapter.extractors;

/**
 * Gives the text a row shows for its item.
 */
public interface StringExtractor<T> {
    String getStringValue(T item, int position);
}
