/*
 * Produces the sign-up link and recognises the account-page URL that signals confirmed sign-up.
 * Both URLs are picked by the environment's test flag and pass through the same host override. The
 * confirmation check therefore matches whichever host the sign-up link pointed to.
 */
package com.selsavio.cordage.express1.ws;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;

import org.jetbrains.annotations.Nullable;

public class CustomerWebSignup {

	private static final String DEV_SIGN_UP_URL = "http://www.express1dev.com/CustomerWeb/Gateway.aspx?app=%s&info=%s";
	private static final String PROD_SIGN_UP_URL = "https://service.express1.com/Customer/Gateway.aspx?app=%s&info=%s";

	private static final String DEV_SIGN_UP_URL_ACCOUNT =
			"http://www.express1dev.com/CustomerWeb/Account.aspx";
	private static final String PROD_SIGN_UP_URL_ACCOUNT =
			"https://service.express1.com/Customer/Account.aspx";

	private static final String SIGNUP_CONFIRM_URL_PART = "s=1";

	private Environment environment;

	public CustomerWebSignup(Environment environment) {
		this.environment = environment;
	}

	/**
	 * Returns true only when location is non-null, begins with the account page URL and contains
	 * "s=1" anywhere in it.
	 */
	public boolean isSignupConfirmationUrl(@Nullable String location) {
		return location != null &&
				location.startsWith(getSignupUrlAccount()) &&
				location.contains(SIGNUP_CONFIRM_URL_PART);
	}

	public String generateSignUpUrl() {
		try {
			// The pattern's two %s slots take the API key for app= and the URL-encoded ciphertext
			// for info=.
			return String.format(getInitialSignupUrlPattern(),
					/* api key ID   */ environment.apiKey,
					/* customer info*/ new CustomerInfo(environment).encodedBase64EncodedUrlEncoded());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private String getSignupUrlAccount() {
		return withUrlSetting(environment.isTestEnvironment ? DEV_SIGN_UP_URL_ACCOUNT : PROD_SIGN_UP_URL_ACCOUNT);
	}

	private String getInitialSignupUrlPattern() {
		return withUrlSetting(environment.isTestEnvironment ? DEV_SIGN_UP_URL : PROD_SIGN_UP_URL);
	}

	/**
	 * @return the URL of a sign-up page; the "express1-url" setting, when set, replaces its scheme and host
	 */
	private static String withUrlSetting(String url) {
		String host = (String) Preferences.get(RegistryKey.EXPRESS1_URL);
		return host.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", host);
	}
}
