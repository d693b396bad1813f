package com.selsavio.cordage.upsonline.ws.rates.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ErrorLocationType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ErrorLocationType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Error/v1.0}ErrorLocationElementName" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Error/v1.0}ErrorLocationElementReference" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Error/v1.0}ErrorLocationAttributeName" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorLocationType", propOrder = {
        "errorLocationElementName",
        "errorLocationElementReference",
        "errorLocationAttributeName"
})
public class ErrorLocationType {

    // All three children are optional in the schema, so any field may be null after unmarshalling.
    // propOrder fixes their output order, and JAXB rejects the class if a mapped field is missing
    // from it, so add or rename fields in both places.
    @XmlElement(name = "ErrorLocationElementName")
    protected String errorLocationElementName;
    // The element name is bound explicitly, so renaming the Java field does not change the XML
    // tag, as long as propOrder is updated to match.
    @XmlElement(name = "ErrorLocationElementReference")
    protected String errorLocationElementReference;
    // This is bound as a child element that holds the name as text, not as an XML attribute of
    // this type.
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
        // Returns null when the response left this element out.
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
