/*
 * Checked exception for UPS failures; it can rewrite UPS's common "data is in error" messages into
 * shorter text.
 */
package com.selsavio.cordage.upsonline;

@SuppressWarnings("UnusedDeclaration")
public class UPSException extends Exception {

	private static final String typicalErrorRegexPrefix = "(?i)^The data(\\s)*(length)?(\\s)*is in error for(\\s)*(the)?(\\s)*";
	private static final String typicalErrorRegex = typicalErrorRegexPrefix + ".*$";

	public UPSException(String message) { super(message); }

	public String getReadableMessage() {
		String upsMessage = getMessage();
		// Example: "The data length is in error for the Zip" matches, and the prefix replacement
		// gives "Invalid Zip"; other messages come back unchanged.
		if (upsMessage.matches(typicalErrorRegex))
			return upsMessage.replaceFirst(typicalErrorRegexPrefix, "Invalid ");
		else
			return upsMessage;
	}

}
