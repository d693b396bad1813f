/*
 * Fetches UPS access-license data for one environment: getLicenseAgreement asks for the agreement
 * text for a country, and getLicense submits accepted agreement text with the customer's
 * registration address to obtain a license number. Both build a fresh request, copy the
 * test-environment flag onto it and always ask for the all-tools license.
 */
package com.selsavio.cordage.upsonline.ws.accesslicense;

import com.selsavio.cordage.upsonline.UPSAccount;
import com.selsavio.cordage.upsonline.UPSException;

import org.jetbrains.annotations.Nullable;

public class AccessLicenseService {

	public static final String ALL_TOOLS = "AllTools";

	/**
	 * Set only by the constructor and copied onto every request this service creates, so it picks
	 * the live or test endpoint for each call.
	 */
	private boolean isTestEnvironment = false;

	public AccessLicenseService(final boolean isTestEnvironment) {
		this.isTestEnvironment = isTestEnvironment;
	}

	public String getLicenseAgreement(final String countryCode) throws UPSException {
		final UPSLicenseAgreementRequest request = new UPSLicenseAgreementRequest();
		request.toolID = ALL_TOOLS;
		request.countryCode = countryCode;
		request.isTestEnvironment = isTestEnvironment;
		return request.getLicenseAgreement();
	}

	@Nullable
	public String getLicense(final UPSAccount.UPSAccountAddress customerAddress, final String licenseAgreementAcceptedText) throws UPSException {
		final UPSLicenseRequest request = new UPSLicenseRequest();
		request.isTestEnvironment = isTestEnvironment;
		request.address = customerAddress;
		request.licenseAgreement = licenseAgreementAcceptedText;
		request.toolID = ALL_TOOLS; //request for all tools
		return request.getLicenseNumber();
	}

}
