/*
 * Shipper element for the rating request: a name, a shipper number and an address, written in that
 * order. The shipper number is a plain string sent as given, and any null field is left out of the
 * XML.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShipperType", propOrder = { "name", "shipperNumber", "address" })
public class ShipperType {

	@XmlElement(name = "Name")
	protected String name;
	@XmlElement(name = "ShipperNumber")
	protected String shipperNumber;
	@XmlElement(name = "Address")
	protected AddressType address;

	public void setName(String name) {
		this.name = name;
	}

	public void setShipperNumber(String shipperNumber) {
		this.shipperNumber = shipperNumber;
	}

	public void setAddress(AddressType address) {
		this.address = address;
	}
}
