package com.selsavio.cordage.tablestorage;

/**
 * Declared by TableSource.getValue when the named column is not defined.
 */
public class UndefinedColumnException extends Exception {

	/**
	 * Constructs an <code>UndefinedColumnException</code> with
	 * the specified detail message.
	 *
	 * @param s the detail message
	 */
	public UndefinedColumnException(String s) {
		super(s);
	}
}
