/*
 * Builds the street-level validation query (XAV) for one order address, asking for at most one
 * candidate, and sends the access header ahead of it. Only a null address is rejected, so each
 * address field is optional and written only when non-empty. The country falls back to US when it
 * is not known, so CountryCode is always present.
 */
package com.selsavio.cordage.upsonline.ws.addressvalidation;

import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.shipping.ISOCountry;
import com.selsavio.cordage.upsonline.ws.BaseXmlUpsRequest;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import org.jetbrains.annotations.Nullable;

public class UPSAddressValidationStreetRequest extends BaseXmlUpsRequest {

	private final OrderAddress targetAddress;

	public UPSAddressValidationStreetRequest(@Nullable final OrderAddress address) {
		super();
		if (address == null)
			throw new IllegalArgumentException("Address can't be null!");
		targetAddress = address;
	}

	@Override
	public String generateQuery() {
		if (targetAddress == null)
			return "";
		final StringBuilder qry = new StringBuilder();

		//Access header
		qry.append(generateAccessRequest());

		//Query
		qry.append("<?xml version=\"1.0\"?>\n");
		qry.append("<AddressValidationRequest xml:lang=\"en-US\">\n");
		qry.append("  <Request>\n");
		qry.append("    <TransactionReference>\n");
		qry.append("      <CustomerContext>XAV</CustomerContext>\n");
		qry.append("      <XpciVersion>1.0001</XpciVersion>\n");
		qry.append("    </TransactionReference>\n");
		qry.append("    <RequestAction>XAV</RequestAction>\n");
		qry.append("    <RequestOption>3</RequestOption>\n");
		qry.append("  </Request>\n");
		qry.append("  <MaximumListSize>1</MaximumListSize>\n");
		qry.append("  <AddressKeyFormat>\n");
		  // The consignee name prefers the company and falls back to the person's name. The
		  // element is left out when both are empty.
		  DBString consigneeName = null;
		  if (targetAddress.getCompany().isNotEmpty())
			  consigneeName = targetAddress.getCompany();
		  else if (targetAddress.getName().isNotEmpty())
			  consigneeName = targetAddress.getName();
		  if (consigneeName != null)
	  		qry.append("    ").append(makeTag("ConsigneeName", consigneeName, 40));
	  	// The street line and the apartment each become a separate AddressLine element, street
	  	// first, both passed with a length argument of 100.
	  	if (targetAddress.getAddress1().isNotEmpty())
        qry.append("    ").append(makeTag("AddressLine", targetAddress.getAddress1(), 100));
      if (targetAddress.getAddressApt().isNotEmpty())
        qry.append("    ").append(makeTag("AddressLine", targetAddress.getAddressApt(), 100));
      // The city is sent as PoliticalDivision2 and the abbreviated state as PoliticalDivision1.
      if (targetAddress.getCity().isNotEmpty())
        qry.append("    ").append(makeTag("PoliticalDivision2", targetAddress.getCity(), 30));
      if (OrderAddressService.getStateAbbreviated(targetAddress).isNotEmpty())
	      qry.append("    ").append(makeTag("PoliticalDivision1", OrderAddressService.getStateAbbreviated(targetAddress), 30));
      // When the country is not known, US is substituted so CountryCode is always written.
      Country country = OrderAddressService.getCountry(targetAddress);
			if (!country.isKnown())
			  country = ISOCountry.guess("US");
		  qry.append("    ").append(makeTag("CountryCode", DBString.of(country.getIsoIdentifier()), 2));
		  // The zip is sent as two parts: getZip5 as PostcodePrimaryLow and getZip4 as
		  // PostcodeExtendedLow, each only when present.
		  if (targetAddress.getZip5().isNotEmpty())
		  	qry.append("    ").append(makeTag("PostcodePrimaryLow", targetAddress.getZip5(), 10));
		  if (targetAddress.getZip4().isNotEmpty())
	  		qry.append("    ").append(makeTag("PostcodeExtendedLow", targetAddress.getZip4(), 10));
		qry.append("  </AddressKeyFormat>\n");
		qry.append("</AddressValidationRequest>");
		return qry.toString();
	}

	@Override
	public String getLiveUrl() {
		return "https://onlinetools.ups.com/ups.app/xml/XAV";
	}

	@Override
	public String getTestUrl() {
		return "https://wwwcie.ups.com/ups.app/xml/XAV";
	}
}
