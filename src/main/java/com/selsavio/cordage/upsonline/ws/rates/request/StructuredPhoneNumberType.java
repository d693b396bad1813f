/*
 * Structured phone number with dial plan number, line number and extension, in that order. It has
 * no setters or getters, so its fields can only be reached through JAXB field access.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StructuredPhoneNumberType", propOrder = { "phoneDialPlanNumber", "phoneLineNumber", "phoneExtension" })
public class StructuredPhoneNumberType {

	@XmlElement(name = "PhoneDialPlanNumber")
	protected String phoneDialPlanNumber;
	@XmlElement(name = "PhoneLineNumber")
	protected String phoneLineNumber;
	@XmlElement(name = "PhoneExtension")
	protected String phoneExtension;
}
