/*
 * Checked exception that carries either a message or an underlying cause; each constructor takes
 * only one of the two.
 */
package com.selsavio.cordage.voiding;

import org.jetbrains.annotations.NotNull;

public class VoidException extends Exception {
	public VoidException(@NotNull String message) {
		super(message);
	}

	public VoidException(@NotNull Throwable cause) {
		super(cause);
	}
}
