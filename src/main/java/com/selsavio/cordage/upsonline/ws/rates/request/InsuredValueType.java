/*
 * Currency code and amount for an insured value in the rating request. The amount is a string, so
 * decimal formatting is the caller's job, and a null field produces no element.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InsuredValueType", propOrder = { "currencyCode", "monetaryValue" })
public class InsuredValueType {

	@XmlElement(name = "CurrencyCode")
	protected String currencyCode;
	@XmlElement(name = "MonetaryValue")
	protected String monetaryValue;

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setMonetaryValue(String monetaryValue) {
		this.monetaryValue = monetaryValue;
	}
}
