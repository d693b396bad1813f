/*
 * Registers a customer with UPS for an access license and returns the license number UPS issues.
 * Callers set toolID, address and licenseAgreement, the agreement text being accepted, then call
 * getLicenseNumber. generateQuery validates the address and combines it with the developer license
 * number and a fixed client software profile. Reply handling matches the agreement request: parse
 * and I/O failures, SOAP faults and status "0" all surface as UPSException.
 */
package com.selsavio.cordage.upsonline.ws.accesslicense;

import com.selsavio.cordage.base.Version;
import com.selsavio.cordage.upsonline.UPSAccount;
import com.selsavio.cordage.upsonline.UPSError;
import com.selsavio.cordage.upsonline.UPSException;
import com.selsavio.cordage.upsonline.UPSOnlineShipModule;
import com.selsavio.cordage.upsonline.ws.BaseUpsRequest;
import com.selsavio.cordage.util.InternetConnectionException;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.orders.OrderAddressService;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class UPSLicenseRequest extends BaseUpsRequest {

	private static Logger log = Logger.getLogger(UPSLicenseRequest.class);

	/**
	 * @see com.selsavio.cordage.upsonline.ws.accesslicense.AccessLicenseService#ALL_TOOLS for all tools license
	 */
	public String toolID;
	/**
	 * Supplies the company, street address and contact details. Its country is written twice, once
	 * in Address and once in AccessLicenseProfile.
	 */
	public UPSAccount.UPSAccountAddress address;
	public String licenseAgreement;

	public UPSLicenseRequest() {
		super();
	}

	@Override
	public String generateQuery() {
		// Checks run in a fixed order: agreement text, address presence, then company, street,
		// city, state, email and phone. The first gap found is thrown. Name, title, zip and
		// company URL are not checked, so they can be sent empty.
		if (licenseAgreement == null)
			throw new IllegalStateException("Missing License Agreement.");

		if (address == null || address.isEmpty())
			throw new IllegalStateException("Missing Registration Address.");
		if (address.getCompany().isEmpty())
			throw new IllegalStateException("Missing Company Name.");
		if (address.getAddress1().isEmpty())
			throw new IllegalStateException("Missing Address Line from Registration Address.");
		if (address.getCity().isEmpty())
			throw new IllegalStateException("Missing City from Registration Address.");
		if (address.getState().isEmpty())
			throw new IllegalStateException("Missing State from Registration Address.");
		if (address.getEmail().isEmpty())
			throw new IllegalStateException("Missing Email address from Registration Address.");
		if (address.getPhone().isEmpty())
			throw new IllegalStateException("Missing Phone Number from Registration Address.");

		final StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" ?>\n");
		xml.append("<AccessLicenseRequest>\n");
		xml.append("  <Request>\n");
		xml.append("    <TransactionReference>\n");
		// The customer context and XPCI version are constant for every registration.
		xml.append("      <CustomerContext>Customer Information</CustomerContext>\n");
		xml.append("      <XpciVersion>1.0001</XpciVersion>\n");
		xml.append("    </TransactionReference>\n");
		xml.append("    <RequestAction>AccessLicense</RequestAction>\n");
		// Same choice as in the agreement request: either the AllTools option here or the
		// OnLineTool block further down, never both.
		if (toolID.equals(AccessLicenseService.ALL_TOOLS))
			xml.append("    <RequestOption>AllTools</RequestOption>\n");
		xml.append("  </Request>\n");
		xml.append("  ").append(makeTag("CompanyName", address.getCompany()));
		xml.append("  <Address>\n");
			xml.append("    ").append(makeTag("AddressLine1", address.getAddress1()));
			xml.append("    ").append(makeTag("City", address.getCity()));
			// The state is written in abbreviated form from OrderAddressService, not the raw
			// getState value that passed the emptiness check above.
			xml.append("    ").append(makeTag("StateProvinceCode", OrderAddressService.getStateAbbreviated(address)));
			xml.append("    ").append(makeTag("PostalCode", address.getZip()));
			// The ISO identifier of the address's country is used both here and in the license
			// profile, so the two always match.
			xml.append("    ").append(makeTag("CountryCode", OrderAddressService.getCountry(address).getIsoIdentifier()));
		xml.append("  </Address>\n");
		xml.append("  <PrimaryContact>\n");
			xml.append("    ").append(makeTag("Name", address.getName()));
			xml.append("    ").append(makeTag("Title", address.getTitle()));
			xml.append("    ").append(makeTag("EMailAddress", address.getEmail()));
			// The phone goes through digitsOnly rather than being sent as entered.
			xml.append("    ").append(makeTag("PhoneNumber", address.getPhone().digitsOnly()));
		xml.append("  </PrimaryContact>\n");
		// CompanyURL is optional and is written only when the address has one.
		if (!address.getCompanyUrl().isEmpty())
			xml.append("  ").append(makeTag("CompanyURL", address.getCompanyUrl()));
		xml.append("  <DeveloperLicenseNumber>").append(UPSOnlineShipModule.DEVELOPER_LICENSE_NUMBER).append("</DeveloperLicenseNumber>\n");
		xml.append("  <AccessLicenseProfile>\n");
			xml.append("    ").append(makeTag("CountryCode", OrderAddressService.getCountry(address).getIsoIdentifier()));
			xml.append("    ").append(makeTag("LanguageCode", "EN"));
			// The accepted agreement text is sent back verbatim inside the license profile.
			xml.append("    ").append(makeTag("AccessLicenseText", licenseAgreement));
		xml.append("  </AccessLicenseProfile>\n");
		if (!toolID.equals(AccessLicenseService.ALL_TOOLS)) {
			xml.append("  <OnLineTool>\n");
			xml.append("    <ToolID>").append(toolID).append("</ToolID>\n");
			xml.append("    <ToolVersion>1.0</ToolVersion>\n");
			xml.append("  </OnLineTool>\n");
		}
		// Identifies the installing client software. The version number comes from the running
		// build.
		xml.append("  <ClientSoftwareProfile>\n");
			xml.append("    <SoftwareInstaller>yes</SoftwareInstaller>\n");
			xml.append("    <SoftwareProductName>ReadyShipper</SoftwareProductName>\n");
			xml.append("    <SoftwareProvider>SelsaVio</SoftwareProvider>\n");
			xml.append("    <SoftwareVersionNumber>").append(Version.buildVersion).append("</SoftwareVersionNumber>\n");
		xml.append("  </ClientSoftwareProfile>\n");
		xml.append("</AccessLicenseRequest>\n");
		return xml.toString();
	}

	@Nullable
	public String getLicenseNumber() throws UPSException {
		final XMLResponseDocument document;
		try {
			// Posting and exception mapping are the same as in
			// UPSLicenseAgreementRequest.getLicenseAgreement.
			document = makeQueryPost(getUrl(isTestEnvironment), "application/x-www-form-urlencoded");
		} catch (SAXException e) {
			log.error(e);
			throw new UPSException("Unable to register. Please consult log for details.");
		} catch (IOException e) {
			throw new UPSException(new InternetConnectionException("UPS", e).getMessage());
		}
		// No status code means a SOAP fault, and its description becomes the exception message.
		if (!document.existsOne("/AccessLicenseResponse/Response/ResponseStatusCode"))
			throw new UPSException(document.getOne("/Envelope/Body/Fault/detail/Errors/ErrorDetail/PrimaryErrorCode/Description").toString(""));
		// Status "0" is a failure, and only the first Error node is reported.
		if (document.getOne("/AccessLicenseResponse/Response/ResponseStatusCode").equals("0"))
			throw new UPSException(new UPSError(document.getSubList("/AccessLicenseResponse/Response/Error")[0]).toString());
		// Null is passed as the fallback, which is why the result is @Nullable.
		return document.getOne("/AccessLicenseResponse/AccessLicenseNumber").toString(null);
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
