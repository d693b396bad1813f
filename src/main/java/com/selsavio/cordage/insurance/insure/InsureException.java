/*
 * Checked exception for insurance failures, with Exception's message/cause constructors.
 */
package com.selsavio.cordage.insurance.insure;

public class InsureException extends Exception {
	public InsureException(String msg, Throwable cause) {
		super(msg, cause);
	}
	public InsureException(String msg) {
		super(msg);
	}
	public InsureException(Throwable cause) {
		super(cause);
	}
}
