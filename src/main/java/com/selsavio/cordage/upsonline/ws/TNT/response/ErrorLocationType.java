package com.selsavio.cordage.upsonline.ws.TNT.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Describes the part of the request an error refers to. Every element is optional, so any getter
 * may return null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorLocation", propOrder = {
    "errorLocationElementName",
    "errorLocationElementReference",
    "errorLocationAttributeName"
})
public class ErrorLocationType {

    @XmlElement(name = "ErrorLocationElementName")
    protected String errorLocationElementName;

    // The reference is kept as text exactly as received. Nothing here resolves it against the
    // request.
    @XmlElement(name = "ErrorLocationElementReference")
    protected String errorLocationElementReference;

    @XmlElement(name = "ErrorLocationAttributeName")
    protected String errorLocationAttributeName;

    /**
     * Gets the value of the errorLocationElementName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getErrorLocationElementName() {
        return errorLocationElementName;
    }

    /**
     * Sets the value of the errorLocationElementName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setErrorLocationElementName(String value) {
        this.errorLocationElementName = value;
    }

    /**
     * Gets the value of the errorLocationElementReference property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getErrorLocationElementReference() {
        return errorLocationElementReference;
    }

    /**
     * Sets the value of the errorLocationElementReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setErrorLocationElementReference(String value) {
        this.errorLocationElementReference = value;
    }

    /**
     * Gets the value of the errorLocationAttributeName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getErrorLocationAttributeName() {
        return errorLocationAttributeName;
    }

    /**
     * Sets the value of the errorLocationAttributeName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setErrorLocationAttributeName(String value) {
        this.errorLocationAttributeName = value;
    }

}
