/*
 * Holds one StructuredPhoneNumberType, written as a StructuredPhoneNumber child element. Unlike
 * VerbalConfirmationType, whose phoneNumber is a plain string, the number here is a nested object.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PhoneNumberType", propOrder = { "structuredPhoneNumber" })
public class PhoneNumberType {

	@XmlElement(name = "StructuredPhoneNumber")
	protected StructuredPhoneNumberType structuredPhoneNumber;

	public StructuredPhoneNumberType getStructuredPhoneNumber() {
		return structuredPhoneNumber;
	}

	public void setStructuredPhoneNumber(
			StructuredPhoneNumberType structuredPhoneNumber) {
		this.structuredPhoneNumber = structuredPhoneNumber;
	}

}
