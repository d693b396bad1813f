package com.selsavio.cordage.upsonline.ws.rates.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NetSummaryChargesType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="NetSummaryChargesType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}GrandTotal"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NetSummaryChargesType", propOrder = {
        "grandTotal"
})
public class NetSummaryChargesType {

    // GrandTotal is the only child and is required by the schema, yet an instance from
    // ObjectFactory starts with it null.
    @XmlElement(name = "GrandTotal", required = true)
    protected ChargesType grandTotal;

    /**
     * Gets the value of the grandTotal property.
     * 
     * @return
     *     possible object is
     *     {@link ChargesType }
     *     
     */
    public ChargesType getGrandTotal() {
        // Code walking NegotiatedRates, then NetSummaryCharges, then GrandTotal needs a null check
        // at each step, since every object starts empty.
        return grandTotal;
    }

    /**
     * Sets the value of the grandTotal property.
     * 
     * @param value
     *     allowed object is
     *     {@link ChargesType }
     *     
     */
    public void setGrandTotal(ChargesType value) {
        this.grandTotal = value;
    }

}
