/*
 * Address element for the rating request, written in the order address line, city, state or
 * province, postal code, country, residential indicator. It holds only one address line. All
 * fields are plain strings set by the caller, and JAXB writes each non-null field and skips the
 * rest.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddressType", propOrder = { "addressLine1", "city", "stateProvinceCode", "postalCode", "countryCode", "residentialAddressIndicator" })
public class AddressType {

	@XmlElement(name = "AddressLine1")
	protected String addressLine1;
	@XmlElement(name = "City")
	protected String city;
	@XmlElement(name = "StateProvinceCode")
	protected String stateProvinceCode;
	@XmlElement(name = "PostalCode")
	protected String postalCode;
	@XmlElement(name = "CountryCode")
	protected String countryCode;
	@XmlElement(name = "ResidentialAddressIndicator")
	protected String residentialAddressIndicator;

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setStateProvinceCode(String stateProvinceCode) {
		this.stateProvinceCode = stateProvinceCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	// The residential indicator element appears whenever this field is non-null, whatever its
	// text, and is left out when the field is null.
	public void setResidentialAddressIndicator(String residentialAddressIndicator) {
		this.residentialAddressIndicator = residentialAddressIndicator;
	}
}
