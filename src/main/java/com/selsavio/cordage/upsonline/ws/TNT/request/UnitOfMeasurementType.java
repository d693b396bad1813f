/*
 * Unit of measurement element for the time-in-transit request, holding a code and an optional
 * description written in that order.
 */
package com.selsavio.cordage.upsonline.ws.TNT.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnitOfMeasurement", propOrder = {
    "code",
    "description"
})
public class UnitOfMeasurementType {

    // Code is marked required, so callers should always set it; a null Description simply yields
    // no element.
    @XmlElement(name = "Code", required = true)
    protected String code;
    @XmlElement(name = "Description")
    protected String description;

    public void setCode(String value) {
        this.code = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

}
