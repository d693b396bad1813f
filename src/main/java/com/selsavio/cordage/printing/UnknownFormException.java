/*
 * Signals an unrecognised form, carrying the given template value as its message.
 */
package com.selsavio.cordage.printing;

public class UnknownFormException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownFormException(String template) {
		super(template);
	}

}
