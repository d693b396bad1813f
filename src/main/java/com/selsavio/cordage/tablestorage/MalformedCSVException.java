package com.selsavio.cordage.tablestorage;

/**
 * Checked exception whose message describes malformed CSV input.
 */
public class MalformedCSVException extends Exception {

	/**
	 * Constructs an <code>MalformedCSVException</code> with the specified
	 * detail message.  A detail message is a String that describes
	 * this particular exception.
	 *
	 * @param s the detail message
	 */
	public MalformedCSVException(String s) {
		super(s);
	}
}
