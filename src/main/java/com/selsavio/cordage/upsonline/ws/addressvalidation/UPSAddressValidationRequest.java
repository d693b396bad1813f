/*
 * Builds a city/state/postal-code address validation query (AV) for one order address and sends
 * the access header ahead of it. The constructor rejects a null address and one with neither city
 * nor zip, so every query has at least one locating field. Each optional field is written only
 * when non-empty. An unknown country is replaced by US, so CountryCode is always present.
 */
package com.selsavio.cordage.upsonline.ws.addressvalidation;

import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.shipping.ISOCountry;
import com.selsavio.cordage.upsonline.ws.BaseXmlUpsRequest;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import org.jetbrains.annotations.Nullable;

public class UPSAddressValidationRequest extends BaseXmlUpsRequest {

	protected OrderAddress targetAddress;

	public UPSAddressValidationRequest(@Nullable final OrderAddress address) {
		super();
		if (address == null)
			throw new IllegalArgumentException("Address can't be null!");
		// City and zip are both tested with isEmptyOrNA. An address with city "N/A" and no zip is
		// rejected, while one with an empty city and a zip passes.
		if (address.getCity().isEmptyOrNA() && address.getZip().isEmptyOrNA())
			throw new IllegalArgumentException("Address should have either City or Postal Code!");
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
		qry.append("      <CustomerContext>AV</CustomerContext>\n");
		qry.append("      <XpciVersion>1.0001</XpciVersion>\n");
		qry.append("    </TransactionReference>\n");
		qry.append("    <RequestAction>AV</RequestAction>\n");
		qry.append("  </Request>\n");
		qry.append("  <Address>\n");
		  // makeTag gets a length argument per field: 40 for city, 2 for state and country, 9 for
		  // postal code.
		  if (targetAddress.getCity().isNotEmpty())
		    qry.append("    ").append(makeTag("City", targetAddress.getCity(), 40));
		  if (OrderAddressService.getStateAbbreviated(targetAddress).isNotEmpty())
		    qry.append("    ").append(makeTag("StateProvinceCode", OrderAddressService.getStateAbbreviated(targetAddress), 2));
		  // When the country is not known, US is substituted so the CountryCode element is never
		  // left out.
		  Country country = OrderAddressService.getCountry(targetAddress);
			if (!country.isKnown())
			  country = ISOCountry.guess("US");
		  qry.append("    ").append(makeTag("CountryCode", DBString.of(country.getIsoIdentifier()), 2));
		  if (targetAddress.getZip().isNotEmpty())
		    qry.append("    ").append(makeTag("PostalCode", targetAddress.getZip(), 9));
		qry.append("  </Address>\n");
		qry.append("</AddressValidationRequest>");
		return qry.toString();
	}

	@Override
	public String getLiveUrl() {
		return "https://onlinetools.ups.com/ups.app/xml/AV";
	}

	@Override
	public String getTestUrl() {
		return "https://wwwcie.ups.com/ups.app/xml/AV";
	}
}
