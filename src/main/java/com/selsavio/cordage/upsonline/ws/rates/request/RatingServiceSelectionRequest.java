/*
 * Root of the rating request: request metadata, pickup type, customer classification and the
 * shipment, written in that order inside a RatingServiceSelectionRequest element. Callers build
 * each part, attach it through the setters and marshal this object. None of the four elements is
 * marked required, so any part left null is dropped from the XML.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "request", "pickupType", "customerClassification", "shipment" })
@XmlRootElement(name = "RatingServiceSelectionRequest")
public class RatingServiceSelectionRequest {

	@XmlElement(name = "Request")
	protected RequestType request;
	@XmlElement(name = "PickupType")
	protected CodeType pickupType;
	@XmlElement(name = "CustomerClassification")
	protected CodeType customerClassification;
	@XmlElement(name = "Shipment")
	protected ShipmentType shipment;

	public void setRequest(RequestType request) {
		this.request = request;
	}

	public void setPickupType(CodeType pickupType) {
		this.pickupType = pickupType;
	}

	public void setCustomerClassification(CodeType customerClassification) {
		this.customerClassification = customerClassification;
	}

	public void setShipment(ShipmentType shipment) {
		this.shipment = shipment;
	}
}
