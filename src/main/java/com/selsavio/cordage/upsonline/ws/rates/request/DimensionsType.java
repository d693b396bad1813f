/*
 * Package dimensions for the rating request: a unit of measurement followed by length, width and
 * height, in that element order. The unit is given once in UnitOfMeasurement rather than with each
 * value. The three sizes are strings written as given, and a null field yields no element.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DimensionsType", propOrder = { "unitOfMeasurement", "length", "width", "height" })
public class DimensionsType {

	@XmlElement(name = "UnitOfMeasurement")
	protected UnitOfMeasurementType unitOfMeasurement;
	@XmlElement(name = "Length")
	protected String length;
	@XmlElement(name = "Width")
	protected String width;
	@XmlElement(name = "Height")
	protected String height;

	public void setUnitOfMeasurement(UnitOfMeasurementType unitOfMeasurement) {
		this.unitOfMeasurement = unitOfMeasurement;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
