/*
 * Builds the XML request that asks UPS for access license agreement text, posts it and extracts
 * the text from the reply. Callers must set toolID and countryCode first, because generateQuery
 * rejects either being null. getLicenseAgreement posts to the live or test License endpoint
 * according to isTestEnvironment. It turns parse failures, connection failures, SOAP faults and a
 * failing status into UPSException.
 */
package com.selsavio.cordage.upsonline.ws.accesslicense;

import com.selsavio.cordage.upsonline.UPSError;
import com.selsavio.cordage.upsonline.UPSException;
import com.selsavio.cordage.upsonline.UPSOnlineShipModule;
import com.selsavio.cordage.upsonline.ws.BaseUpsRequest;
import com.selsavio.cordage.util.InternetConnectionException;
import com.selsavio.cordage.xml.XMLResponseDocument;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class UPSLicenseAgreementRequest extends BaseUpsRequest {

	private static Logger log = Logger.getLogger(UPSLicenseRequest.class);

	/**
	 * @see com.selsavio.cordage.upsonline.ws.accesslicense.AccessLicenseService#ALL_TOOLS for all tools license
	 */
	public String toolID;
	public String countryCode;

	public UPSLicenseAgreementRequest() {
		super();
	}

	@Override
	public String generateQuery() {
		// Both fields are checked before any XML is built, so a half-configured request fails with
		// IllegalStateException instead of producing a partial query.
		if (countryCode == null)
			throw new IllegalStateException("Please set CountryCode for License Agreement");
		if (toolID == null)
			throw new IllegalStateException("Please set ToolID.");
		final StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" ?>\n");
		xml.append("<AccessLicenseAgreementRequest>\n");
		xml.append("  <Request>\n");
		xml.append("    <RequestAction>AccessLicense</RequestAction>\n");
		// The AllTools option and the OnLineTool block exclude each other. With ALL_TOOLS only the
		// RequestOption line is written. With any other ID, such as "Foo", the option is left out
		// and the block below writes ToolID Foo with ToolVersion 1.0.
		if (toolID.equals(AccessLicenseService.ALL_TOOLS))
			xml.append("    <RequestOption>AllTools</RequestOption>\n");
		xml.append("  </Request>\n");
		xml.append("  <DeveloperLicenseNumber>").append(UPSOnlineShipModule.DEVELOPER_LICENSE_NUMBER).append("</DeveloperLicenseNumber>\n");
		xml.append("  <AccessLicenseProfile>\n");
			xml.append("    <CountryCode>").append(countryCode).append("</CountryCode>\n");
			// The language is fixed to English whatever the country code.
			xml.append("    <LanguageCode>EN</LanguageCode>\n");
		xml.append("  </AccessLicenseProfile>\n");
		if (!toolID.equals(AccessLicenseService.ALL_TOOLS)) {
			xml.append("  <OnLineTool>\n");
			xml.append("    <ToolID>").append(toolID).append("</ToolID>\n");
			xml.append("    <ToolVersion>1.0</ToolVersion>\n");
			xml.append("  </OnLineTool>\n");
		}
		xml.append("</AccessLicenseAgreementRequest>\n");
		return xml.toString();
	}

	@Nullable
	public String getLicenseAgreement() throws UPSException {
		final XMLResponseDocument document;
		try {
			// A parse failure is logged and reported as a generic registration error. An I/O
			// failure becomes a UPSException carrying the connection exception's message.
			document = makeQueryPost(getUrl(isTestEnvironment), "application/x-www-form-urlencoded");
		} catch (SAXException e) {
			log.error(e);
			throw new UPSException("Unable to register. Please consult log for details.");
		} catch (IOException e) {
			throw new UPSException(new InternetConnectionException("UPS", e).getMessage());
		}
		// A reply without a status code is treated as a SOAP fault, and the fault's primary error
		// description becomes the exception message.
		if (!document.existsOne("/AccessLicenseAgreementResponse/Response/ResponseStatusCode"))
			throw new UPSException(document.getOne("/Envelope/Body/Fault/detail/Errors/ErrorDetail/PrimaryErrorCode/Description").toString(""));
		// Status "0" marks a failed request. Only the first Error node is turned into the
		// exception text.
		if (document.getOne("/AccessLicenseAgreementResponse/Response/ResponseStatusCode").equals("0"))
			throw new UPSException(new UPSError(document.getSubList("/AccessLicenseAgreementResponse/Response/Error")[0]).toString());
		// Null is passed as the fallback here, which is why the method is declared @Nullable.
		return document.getOne("/AccessLicenseAgreementResponse/AccessLicenseText").toString(null);
	}

	@Override
	public String getLiveUrl() {
		return "https://onlinetools.ups.com/ups.app/xml/License";
	}

	@Override
	public String getTestUrl() {
		return "https://wwwcie.ups.com/ups.app/xml/License";
	}
}
