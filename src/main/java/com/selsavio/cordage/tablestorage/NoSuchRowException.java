package com.selsavio.cordage.tablestorage;

/**
 * Declared by TableSource.getValue when the row index has no row.
 */
public class NoSuchRowException extends Exception {

	/**
	 * Constructs an <code>NoSuchRowException</code> with the
	 * specified detail message.  A detail message is a
	 * String that describes this particular exception.
	 *
	 * @param s the detail message
	 */
	public NoSuchRowException(String s) {
		super(s);
	}

	public NoSuchRowException() {
	}
}
