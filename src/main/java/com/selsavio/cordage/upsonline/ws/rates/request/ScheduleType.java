/*
 * Pickup schedule for the rating request, holding a pickup day and a method as raw strings written
 * in that order; either one is omitted when null.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScheduleType", propOrder = { "pickupDay", "method" })
public class ScheduleType {

	@XmlElement(name = "PickupDay")
	protected String pickupDay;
	@XmlElement(name = "Method")
	protected String method;

	public void setPickupDay(String pickupDay) {
		this.pickupDay = pickupDay;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
