/*
 * Estimated arrival details unmarshalled from a time-in-transit response: business transit days,
 * time, date and day of week. Each value is kept as the raw text from the response with no
 * parsing, and a getter returns null when its element was absent.
 */
package com.selsavio.cordage.upsonline.ws.TNT.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EstimatedArrival", propOrder = {
    "businessTransitDays",
    "time",
    "date",
    "dayOfWeek"
})
public class EstimatedArrivalType {

    @XmlElement(name = "BusinessTransitDays")
    protected String businessTransitDays;
    @XmlElement(name = "Time")
    protected String time;
    @XmlElement(name = "Date")
    protected String date;
    @XmlElement(name = "DayOfWeek")
    protected String dayOfWeek;

    public String getBusinessTransitDays() {
        return businessTransitDays;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

}
