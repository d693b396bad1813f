/*
 * Carries NegotiatedRatesIndicator as its only, optional, element; leaving it null omits the
 * element.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RateInformationType", propOrder = { "negotiatedRatesIndicator" })
public class RateInformationType {

	@XmlElement(name = "NegotiatedRatesIndicator")
	protected String negotiatedRatesIndicator;

	public String getNegotiatedRatesIndicator() {
		return negotiatedRatesIndicator;
	}

	// The parameter name differs from the field's name, but the value is assigned unchanged, and
	// its content is not checked.
	public void setNegotiatedRatesIndicator(String indicatorFlag) {
		this.negotiatedRatesIndicator = indicatorFlag;
	}

}
