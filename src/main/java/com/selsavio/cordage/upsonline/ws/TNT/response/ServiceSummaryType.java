/*
 * Pairs one service with its estimated arrival in a time-in-transit response. Callers read the
 * service description through getService and the arrival details through getEstimatedArrivalType.
 */
package com.selsavio.cordage.upsonline.ws.TNT.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceSummary", propOrder = {
    "service",
    "estimatedArrival"
})
public class ServiceSummaryType {

    // JAXB does not enforce required while unmarshalling, so either getter can return null if the
    // response omits the element.
    @XmlElement(name = "Service", required = true)
    protected CodeType service;
    @XmlElement(name = "EstimatedArrival", required = true)
    protected EstimatedArrivalType estimatedArrival;

    public CodeType getService() {
        return service;
    }

    public EstimatedArrivalType getEstimatedArrivalType() {
        return estimatedArrival;
    }

}
