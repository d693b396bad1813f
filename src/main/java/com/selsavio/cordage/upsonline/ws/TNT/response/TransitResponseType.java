/*
 * One TransitResponse entry: a pickup date that is unmarshalled but has no getter, and the list of
 * service summaries.
 */
package com.selsavio.cordage.upsonline.ws.TNT.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransitResponse", propOrder = {
    "pickupDate",
    "serviceSummary"
})
public class TransitResponseType {

    @XmlElement(name = "PickupDate")
    protected String pickupDate;
    @XmlElement(name = "ServiceSummary")
    protected List<ServiceSummaryType> serviceSummary;

    // Lazily creates the list, so an entry with no ServiceSummary elements gives an empty list
    // rather than null; the stored list itself is returned.
    public List<ServiceSummaryType> getServiceSummaryType() {
        if (serviceSummary == null) {
            serviceSummary = new ArrayList<ServiceSummaryType>();
        }
        return this.serviceSummary;
    }

}
