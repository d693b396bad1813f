/*
 * Holds the connection settings that requests read: the source id, username and password sent as
 * form fields, and the base URL that service page names are appended to. TEST and LIVE are the two
 * presets, and values are fixed in the constructor because there are no setters.
 */
package com.selsavio.cordage.shipsurance.ws;

public class Environment {
	public static final Environment TEST = new Environment(
			"36",
			"YOUR_SOURCE_USERNAME",
			"YOUR_TEST_SOURCE_PASSWORD",
			"http://dev.dsiins.com/dsiapp/api.net/");
	public static final Environment LIVE = new Environment(
			"30",
			"YOUR_SOURCE_USERNAME",
			"YOUR_LIVE_SOURCE_PASSWORD",
			"https://www.dsiins.com/api.net/");

	private String extPersonSourceId;
	private String sourceUsername;
	private String sourcePassword;
	private String baseUrl;

	public Environment(String extPersonSourceId, String sourceUsername, String sourcePassword, String baseUrl) {
		this.extPersonSourceId = extPersonSourceId;
		this.sourceUsername = sourceUsername;
		this.sourcePassword = sourcePassword;
		this.baseUrl = baseUrl;
	}

	public String getExtPersonSourceId() {
		return extPersonSourceId;
	}
	public String getSourceUsername() {
		return sourceUsername;
	}
	public String getSourcePassword() {
		return sourcePassword;
	}
	public String getBaseUrl() {
		return baseUrl;
	}
}
