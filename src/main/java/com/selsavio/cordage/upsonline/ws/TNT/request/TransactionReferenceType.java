package com.selsavio.cordage.upsonline.ws.TNT.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Both elements are optional, and a null field yields no element. propOrder places XpciVersion
 * before CustomerContext.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransactionReference", propOrder = {
    "xpciVersion",
    "customercontext"
})
public class TransactionReferenceType {

    @XmlElement(name = "XpciVersion")
    protected String xpciVersion;
    // Stored as given. Nothing here trims it or limits its length.
    @XmlElement(name = "CustomerContext")
    protected String customercontext;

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

    /**
     * Gets the value of the customercontext property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerContext() {
        return customercontext;
    }

    /**
     * Sets the value of the customercontext property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerContext(String value) {
        this.customercontext = value;
    }

}
