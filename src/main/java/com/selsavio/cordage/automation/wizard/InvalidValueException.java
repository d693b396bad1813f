/*
 * Unchecked exception for a rejected value, so methods that throw it need no throws clause.
 */
package com.selsavio.cordage.automation.wizard;

import org.jetbrains.annotations.NotNull;

public class InvalidValueException extends RuntimeException {
	public InvalidValueException( @NotNull String message )
	{
		super(message);
	}
}
