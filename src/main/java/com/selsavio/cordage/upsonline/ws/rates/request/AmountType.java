/*
 * Holds a currency code and a monetary value as plain strings, which JAXB writes out as
 * CurrencyCode and then MonetaryValue, in the fixed propOrder.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AmountType", propOrder = { "currencyCode", "monetaryValue" })
public class AmountType {

	@XmlElement(name = "CurrencyCode")
	protected String currencyCode;
	// The amount stays as text, so nothing here parses, rounds or checks it; JAXB reads this field
	// directly rather than through the accessors.
	@XmlElement(name = "MonetaryValue", required = true)
	protected String monetaryValue;

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getMonetaryValue() {
		return monetaryValue;
	}

	public void setMonetaryValue(String monetaryValue) {
		this.monetaryValue = monetaryValue;
	}

}
