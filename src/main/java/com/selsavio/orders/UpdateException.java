package com.selsavio.orders;

/**
 * A checked exception that carries only a message.
 */
public class UpdateException extends Exception {
	public UpdateException(String msg) {
		super(msg);
	}
}
