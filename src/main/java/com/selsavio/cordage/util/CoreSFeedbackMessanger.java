/*
 * Both methods have empty bodies, so messages and errors are discarded and waitForDismissal never
 * blocks.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;

public class CoreSFeedbackMessanger {
	public void displayMessage(@NotNull String message,
	                           boolean waitForDismissal) {

	}

	public void displayError(@NotNull String message) {

	}
}
