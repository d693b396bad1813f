/*
 * Shipment element of the rating request: shipper, ship-to, ship-from, service, packages, shipment
 * service options and rate information, in that element order. Single parts are attached with
 * setters. Packages are added to the list returned by getPackage, and each entry becomes one
 * Package element, in list order.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShipmentType", propOrder = { "shipper", "shipTo", "shipFrom", "service", "_package",
		"shipmentServiceOptions", "rateInformation" })
public class ShipmentType {

	@XmlElement(name = "Shipper")
	protected ShipperType shipper;
	@XmlElement(name = "ShipTo")
	protected ShipToType shipTo;
	@XmlElement(name = "ShipFrom")
	protected ShipFromType shipFrom;
	@XmlElement(name = "Service")
	protected CodeDescriptionType service;
	// The leading underscore is needed because package is a Java keyword; propOrder uses the field
	// name _package, while the element is still named Package.
	@XmlElement(name = "Package")
	protected List<PackageType> _package;
	@XmlElement(name = "ShipmentServiceOptions")
	protected ShipmentServiceOptionsType shipmentServiceOptions;
	@XmlElement(name = "RateInformation")
	protected RateInformationType rateInformation;

	public void setShipper(ShipperType shipper) {
		this.shipper = shipper;
	}

	public void setShipTo(ShipToType shipTo) {
		this.shipTo = shipTo;
	}

	public void setShipFrom(ShipFromType shipFrom) {
		this.shipFrom = shipFrom;
	}

	public void setService(CodeDescriptionType service) {
		this.service = service;
	}

	// The list is created on first call and the stored list itself is returned, so adding to it is
	// how packages are added; an empty list writes no Package elements.
	public List<PackageType> getPackage() {
		if (_package == null) {
			_package = new ArrayList<PackageType>();
		}
		return _package;
	}

	public void setShipmentServiceOptions(ShipmentServiceOptionsType shipmentServiceOptions) {
		this.shipmentServiceOptions = shipmentServiceOptions;
	}

	public void setRateInformation(RateInformationType rateInformation) {
		this.rateInformation = rateInformation;
	}
}
