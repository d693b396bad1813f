/*
 * Holds a contact name and a phone number as two optional strings, marshalled as Name and then
 * PhoneNumber.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerbalConfirmationType", propOrder = { "name", "phoneNumber" })
public class VerbalConfirmationType {

	@XmlElement(name = "Name")
	protected String name;
	// The phone number is one unstructured string here, unlike the StructuredPhoneNumberType
	// nested inside PhoneNumberType.
	@XmlElement(name = "PhoneNumber")
	protected String phoneNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
