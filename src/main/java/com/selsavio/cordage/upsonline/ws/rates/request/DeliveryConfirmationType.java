/*
 * Carries one DCISType string as its only child element; JAXB reads the field directly, so the
 * getter and setter serve only the calling code.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeliveryConfirmationType", propOrder = { "dcisType" })
public class DeliveryConfirmationType {

	@XmlElement(name = "DCISType", required = true)
	protected String dcisType;

	public String getDCISType() {
		return dcisType;
	}

	public void setDCISType(String dcisType) {
		this.dcisType = dcisType;
	}

}
