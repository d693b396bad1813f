/*
 * Wraps one optional ScheduleType under a Schedule element; if the schedule is null, JAXB omits it
 * and writes OnCallAir as an empty element.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OnCallAirType", propOrder = { "schedule" })
public class OnCallAirType {

	@XmlElement(name = "Schedule")
	protected ScheduleType schedule;

	public ScheduleType getSchedule() {
		return schedule;
	}

	public void setSchedule(ScheduleType schedule) {
		this.schedule = schedule;
	}

}
