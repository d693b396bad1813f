/*
 * Collects shipment-wide options. String flags (SaturdayPickup, SaturdayDelivery,
 * ReturnOfDocumentIndicator) sit beside nested objects (OnCallAir, COD, DeliveryConfirmation), and
 * all of them are optional. JAXB writes them in the propOrder sequence whatever order the setters
 * ran in, and skips any that are null.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShipmentServiceOptionsType", propOrder = { "saturdayPickup",
		"saturdayDelivery", "onCallAir", "cod", "returnOfDocumentIndicator",
		"deliveryConfirmation" })
public class ShipmentServiceOptionsType {

	// The flag fields are strings, not booleans, so whatever text is set is sent as it is; no
	// value is interpreted here.
	@XmlElement(name = "SaturdayPickup")
	protected String saturdayPickup;
	@XmlElement(name = "SaturdayDelivery")
	protected String saturdayDelivery;
	@XmlElement(name = "OnCallAir")
	protected OnCallAirType onCallAir;
	// These are the same CODType and DeliveryConfirmationType classes used in
	// PackageServiceOptionsType, so the code that builds them is shared by both levels.
	@XmlElement(name = "COD")
	protected CODType cod;
	@XmlElement(name = "ReturnOfDocumentIndicator")
	protected String returnOfDocumentIndicator;
	@XmlElement(name = "DeliveryConfirmation")
	protected DeliveryConfirmationType deliveryConfirmation;

	public String getSaturdayPickup() {
		return saturdayPickup;
	}

	public void setSaturdayPickup(String value) {
		this.saturdayPickup = value;
	}

	public String getSaturdayDelivery() {
		return saturdayDelivery;
	}

	public void setSaturdayDelivery(String value) {
		this.saturdayDelivery = value;
	}

	public OnCallAirType getOnCallAir() {
		return onCallAir;
	}

	public void setOnCallAir(OnCallAirType value) {
		this.onCallAir = value;
	}

	public CODType getCOD() {
		return cod;
	}

	public void setCOD(CODType value) {
		this.cod = value;
	}

	public String getReturnOfDocumentIndicator() {
		return returnOfDocumentIndicator;
	}

	public void setReturnOfDocumentIndicator(String value) {
		this.returnOfDocumentIndicator = value;
	}

	public DeliveryConfirmationType getDeliveryConfirmation() {
		return deliveryConfirmation;
	}

	public void setDeliveryConfirmation(DeliveryConfirmationType value) {
		this.deliveryConfirmation = value;
	}

}
