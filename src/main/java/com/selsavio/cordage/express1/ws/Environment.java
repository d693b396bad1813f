/*
 * Lists the four combinations of Stamps or Endicia with test or live mode. Each carries the
 * franchise id, API key and certificate id that the customer and sign-up classes read directly,
 * plus the flag that picks test or live endpoints.
 */
package com.selsavio.cordage.express1.ws;

import org.jetbrains.annotations.NotNull;

public enum Environment {

	STAMPS_DEV("201", "STAMPS_DEV_API_KEY_PLACEHOLDER", "STAMPS_DEV_CERTIFICATE_ID_PLACEHOLDER", true),
	STAMPS_PROD("201", "STAMPS_PROD_API_KEY_PLACEHOLDER", "STAMPS_PROD_CERTIFICATE_ID_PLACEHOLDER", false),
	ENDICIA_DEV("296", "ENDICIA_DEV_API_KEY_PLACEHOLDER", "ENDICIA_DEV_CERTIFICATE_ID_PLACEHOLDER", true),
	ENDICIA_PROD("296", "ENDICIA_PROD_API_KEY_PLACEHOLDER", "ENDICIA_PROD_CERTIFICATE_ID_PLACEHOLDER", false),
	;

	public String franchiseId;
	public String apiKey;
	public String certificateId;
	public boolean isTestEnvironment;

	Environment(String franchiseId, String apiKey, String certificateId, boolean isTestEnvironment) {
		this.franchiseId = franchiseId;
		this.apiKey = apiKey;
		this.certificateId = certificateId;
		this.isTestEnvironment = isTestEnvironment;
	}
	
	@NotNull
	public static Environment getStampsEnvironment(boolean isTestEnvironment) {
		return isTestEnvironment ? STAMPS_DEV : STAMPS_PROD;
	}
	
	// relies on declaration order: STAMPS_DEV, STAMPS_PROD, ENDICIA_DEV, ENDICIA_PROD
	public static Environment getEnvironment(boolean isEndicia, boolean isTestEnvironment) {
		// For isEndicia true and isTestEnvironment false, the index is 2 + 1 = 3, which gives
		// ENDICIA_PROD.
		return values()[(isEndicia ? 2 : 0) + (isTestEnvironment ? 0 : 1)];
	}
}
