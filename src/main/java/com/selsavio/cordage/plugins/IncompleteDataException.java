package com.selsavio.cordage.plugins;

/**
 * Thrown when data is supposed to be there (like a shipping address), but it's
 * not.
 * 
 * Label Modules throw this when they're asked to label something for which
 * they don't have all the data required to label.
 */
public class IncompleteDataException extends Exception {
	/**
	 * Exception is Serializable, so a fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message and no cause.
	 */
	public IncompleteDataException(String string) {
		super(string);
	}

}
