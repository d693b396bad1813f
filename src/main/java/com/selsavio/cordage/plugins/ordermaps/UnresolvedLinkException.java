/*
 * Checked exception that carries only a message and has no fields of its own.
 */
package com.selsavio.cordage.plugins.ordermaps;

public class UnresolvedLinkException extends Exception {
	public UnresolvedLinkException(String msg) {
		super(msg);
	}
}
