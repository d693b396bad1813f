package com.selsavio.cordage.updater;

/**
 * Signal that there was some problem while checking
 * whether update is required or not.
 */
public class UpdateCheckException extends Exception {
	/**
	 * Carries only a message, so any detail must go into msg.
	 */
	public UpdateCheckException(String msg) {
		super(msg);
	}
}
