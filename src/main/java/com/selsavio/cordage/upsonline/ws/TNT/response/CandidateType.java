package com.selsavio.cordage.upsonline.ws.TNT.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One address candidate from a reply. The field is null when a Candidate element holds no
 * AddressArtifactFormat.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CandidateType", propOrder = {
    "addressArtifactFormat"
})
public class CandidateType {

    @XmlElement(name = "AddressArtifactFormat")
    protected AddressArtifactFormatType addressArtifactFormat;

    /**
     * Gets the value of the addressArtifactFormat property.
     * 
     * @return
     *     possible object is
     *     {@link AddressArtifactFormatType }
     *     
     */
    public AddressArtifactFormatType getAddressArtifactFormatType() {
        return addressArtifactFormat;
    }

    /**
     * Sets the value of the addressArtifactFormat property.
     * 
     * @param value
     *     allowed object is
     *     {@link AddressArtifactFormatType }
     *     
     */
    public void setAddressArtifactFormat(AddressArtifactFormatType value) {
        this.addressArtifactFormat = value;
    }

}
