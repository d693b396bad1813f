package com.selsavio.cordage.upsonline;

/**
 * Used when something is wrong with the response
 * from UPS Online Tools.
 */
public class BadResponseException extends Exception {
	/**
	 * Carries only a message describing what was wrong with the response.
	 */
	public BadResponseException(String msg) {
		super(msg);
	}
}
