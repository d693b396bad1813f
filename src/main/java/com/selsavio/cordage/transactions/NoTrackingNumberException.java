/*
 * Checked exception raised when no unique transaction or tracking number can be produced.
 */
package com.selsavio.cordage.transactions;

public class NoTrackingNumberException extends Exception {
	public NoTrackingNumberException(String message) {
		super(message);
	}
	public NoTrackingNumberException(String message, Exception e) {
		super(message, e);
	}
}
