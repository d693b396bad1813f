package com.selsavio.cordage.upsonline.ws.TNT.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransitTo", propOrder = {
    "address"
})
public class TransitToType {

    // The address field maps to AddressArtifactFormat, and propOrder uses the field name. The
    // field is null when the reply omits the element.
    @XmlElement(name = "AddressArtifactFormat", required = true)
    protected AddressArtifactFormatType address;

    /**
     * Gets the value of the AddressArtifactFormatType property.
     * 
     * @return
     *     possible object is
     *     {@link AddressArtifactFormatType }
     *     
     */
    public AddressArtifactFormatType getAddressArtifactFormatType() {
        return this.address;
    }

    /**
     * Sets the value of the AddressArtifactFormatType property.
     * 
     * @param value
     *     allowed object is
     *     {@link AddressArtifactFormatType }
     *     
     */
    public void setAddressArtifactFormatType(AddressArtifactFormatType value) {
        this.address = value;
    }

}
