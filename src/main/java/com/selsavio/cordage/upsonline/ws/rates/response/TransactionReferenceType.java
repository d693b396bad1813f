package com.selsavio.cordage.upsonline.ws.rates.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TransactionReferenceType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TransactionReferenceType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}CustomerContext" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}XpciVersion" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransactionReferenceType", propOrder = {
        "customerContext",
        "xpciVersion"
})
public class TransactionReferenceType {

    // Both children are optional, so either may be null. Their output order is fixed by propOrder
    // above.
    @XmlElement(name = "CustomerContext")
    protected String customerContext;
    // The field binds to the element XpciVersion exactly as spelled in the annotation. Renaming
    // the field leaves the tag unchanged.
    @XmlElement(name = "XpciVersion")
    protected String xpciVersion;

    /**
     * Gets the value of the customerContext property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerContext() {
        // Returns the CustomerContext text as received, or null when the element was absent.
        return customerContext;
    }

    /**
     * Sets the value of the customerContext property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerContext(String value) {
        this.customerContext = value;
    }

    /**
     * Gets the value of the xpciVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getXpciVersion() {
        return xpciVersion;
    }

    /**
     * Sets the value of the xpciVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setXpciVersion(String value) {
        this.xpciVersion = value;
    }

}
