/*
 * Root of the time-in-transit reply: a Response status followed by zero or more TransitResponse
 * entries, each holding service summaries with their arrival estimates.
 */
package com.selsavio.cordage.upsonline.ws.TNT.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The TimeInTransitResponse document: the response status and the transit summaries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "response",
    "transitResponse"
})
@XmlRootElement(name = "TimeInTransitResponse")
public class TimeInTransitResponse {

    @XmlElement(name = "Response", required = true)
    protected Response response;
    @XmlElement(name = "TransitResponse")
    protected List<TransitResponseType> transitResponse;

    public Response getResponse() {
        return response;
    }

    // Creates the list on first use so callers never get null; the stored list is returned, so
    // changes to it change this object.
    public List<TransitResponseType> getTransitResponseType() {
        if (transitResponse == null) {
            transitResponse = new ArrayList<TransitResponseType>();
        }
        return this.transitResponse;
    }

}
