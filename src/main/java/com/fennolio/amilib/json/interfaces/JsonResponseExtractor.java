/*
 * Declares one conversion from a source value of type R to an extracted value of type E.
 */
package com.fennolio.amilib.json.interfaces;

public interface JsonResponseExtractor<R, E> {
	public E performExtraction(R src);
}
