package com.selsavio.cordage.updater;

/**
 * Something that can be brought up to date by calling {@link #modernize()}.
 */
public interface Modernizable {
	/**
	 * Brings the object up to date in place and returns nothing.
	 */
	void modernize();
}
