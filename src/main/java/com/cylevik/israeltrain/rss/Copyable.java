package com.cylevik.israeltrain.rss;

/**
 * Defines an interface for making deep copies of objects.
 */
public interface Copyable<T> {
	/**
	 * Makes a deep copy of this object.
	 *
	 * @return a copy of this object
	 */
	T copy();

	/**
	 * Allocates a new object to be used for a deep copy of this object.
	 *
	 * @return a new object that can be used to copy this object
	 */
	T createForCopy();

	/**
	 * Performs a deep copy of this object to the destination object.
	 *
	 * @param destination the object to hold the copy
	 */
	void copyTo(T destination);
}
