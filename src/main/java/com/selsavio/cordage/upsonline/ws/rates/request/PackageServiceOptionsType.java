/*
 * Collects per-package options: insured value, COD, delivery confirmation and verbal confirmation.
 * Each is an optional nested object, marshalled in the propOrder sequence no matter which setters
 * were called first. Only the options that are set appear in the XML.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PackageServiceOptionsType", propOrder = { "insuredValue",
		"cod", "deliveryConfirmation", "verbalConfirmation" })
public class PackageServiceOptionsType {

	@XmlElement(name = "InsuredValue")
	protected InsuredValueType insuredValue;
	// The same CODType class is also used by ShipmentServiceOptionsType, so one way of building a
	// COD object serves both levels; the setter that receives it decides where it is placed.
	@XmlElement(name = "COD")
	protected CODType cod;
	@XmlElement(name = "DeliveryConfirmation")
	protected DeliveryConfirmationType deliveryConfirmation;
	@XmlElement(name = "VerbalConfirmation")
	protected VerbalConfirmationType verbalConfirmation;

	public InsuredValueType getInsuredValue() {
		return insuredValue;
	}

	public void setInsuredValue(InsuredValueType insuredValue) {
		this.insuredValue = insuredValue;
	}

	public CODType getCOD() {
		return cod;
	}

	public void setCOD(CODType cod) {
		this.cod = cod;
	}

	public DeliveryConfirmationType getDeliveryConfirmation() {
		return deliveryConfirmation;
	}

	public void setDeliveryConfirmation(
			DeliveryConfirmationType deliveryConfirmation) {
		this.deliveryConfirmation = deliveryConfirmation;
	}

	public VerbalConfirmationType getVerbalConfirmation() {
		return verbalConfirmation;
	}

	public void setVerbalConfirmation(
			VerbalConfirmationType verbalConfirmation) {
		this.verbalConfirmation = verbalConfirmation;
	}

}
