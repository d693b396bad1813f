/*
 * Weight element for the rating request: the unit of measurement first, then the weight value. The
 * weight is a string written exactly as given, so rounding and decimal places are up to the
 * caller.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WeightType", propOrder = { "unitOfMeasurement", "weight" })
public class WeightType {

	@XmlElement(name = "UnitOfMeasurement")
	protected UnitOfMeasurementType unitOfMeasurement;
	@XmlElement(name = "Weight")
	protected String weight;

	public void setUnitOfMeasurement(UnitOfMeasurementType unitOfMeasurement) {
		this.unitOfMeasurement = unitOfMeasurement;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
