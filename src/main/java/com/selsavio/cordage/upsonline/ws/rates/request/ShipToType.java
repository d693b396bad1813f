/*
 * Has the same fields and element order as ShipFromType: an optional CompanyName followed by a
 * required Address, bound by field.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShipToType", propOrder = { "companyName", "address" })
public class ShipToType {

	@XmlElement(name = "CompanyName")
	protected String companyName;
	// required = true only marks the element in the binding metadata; setAddress still accepts
	// null without complaint.
	@XmlElement(name = "Address", required = true)
	protected AddressType address;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public AddressType getAddress() {
		return address;
	}

	public void setAddress(AddressType address) {
		this.address = address;
	}

}
