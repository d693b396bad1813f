/*
 * Root of a rating reply: the response status and zero or more rated shipments, read in that order
 * from a RatingServiceSelectionResponse element.
 */
package com.selsavio.cordage.upsonline.ws.rates.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "response",
        "ratedShipment"
})
@XmlRootElement(name = "RatingServiceSelectionResponse")
public class RatingServiceSelectionResponse {

    @XmlElement(name = "Response")
    protected ResponseType response;
    @XmlElement(name = "RatedShipment")
    protected List<RatedShipmentType> ratedShipment;

    public ResponseType getResponse() {
        return response;
    }

    // Creates the list on first use, so a reply with no RatedShipment elements yields an empty
    // list instead of null; the returned list is the stored one, not a copy.
    public List<RatedShipmentType> getRatedShipment() {
        if (ratedShipment == null) {
            ratedShipment = new ArrayList<RatedShipmentType>();
        }
        return this.ratedShipment;
    }

}
