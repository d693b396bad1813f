/*
 * Parses a comma-separated service reply. A first field of "1" means accepted and "2" means
 * rejected, and in both cases a second field, if present, becomes the code. Any other first field
 * marks the reply rejected with a format message as the code. For example, "2,Invalid policy"
 * gives isAccepted false and code "Invalid policy".
 */
package com.selsavio.cordage.shipsurance.ws;

import org.jetbrains.annotations.NotNull;

public class Response {
	protected boolean isAccepted;
	protected String code;
	protected String responseString;
	/**
	 * Shared accepted reply with a null code, since "1" has no second field.
	 */
	public static final Response SUCCESS = new Response().parse("1");

	public @NotNull Response parse(String responseString) {
		this.responseString = responseString;
		parse();
		return this;
	}

	protected void parse() {
		String[] fields = this.responseString.split(",");
		// split drops trailing empty strings, so a reply of only commas such as "," gives no
		// fields and leaves isAccepted false and code null. An empty reply gives one empty field
		// and takes the format-error branch.
		if (fields.length > 0) {
			this.isAccepted = fields[0].equals("1");
			if (fields[0].equals("1")) {
				isAccepted = true;
				parseOtherFields(fields);
			} else if (fields[0].equals("2")) {
				isAccepted = false;
				parseOtherFields(fields);
			} else {
				isAccepted = false;
				code = "Response in incorrect format. Check your connection";
			}
		}
	}

	protected void parseOtherFields(String[] fields) {
		if (fields.length > 1) {
			this.code = fields[1];
		}
	}

	public boolean isAccepted() {
		return isAccepted;
	}

	public String getCode() {
		return code;
	}

	public boolean isError() {
		return !isAccepted();
	}

	public String getResponseString() {
		return responseString;
	}
}
