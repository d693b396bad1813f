package com.selsavio.cordage.upsonline.ws.rates.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NegotiatedRatesType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="NegotiatedRatesType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}NetSummaryCharges"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NegotiatedRatesType", propOrder = {
        "netSummaryCharges"
})
public class NegotiatedRatesType {

    // required=true records the schema's single mandatory occurrence. It does not supply a value,
    // so the field stays null on a new instance until it is set or unmarshalled.
    @XmlElement(name = "NetSummaryCharges", required = true)
    protected NetSummaryChargesType netSummaryCharges;

    /**
     * Gets the value of the netSummaryCharges property.
     * 
     * @return
     *     possible object is
     *     {@link NetSummaryChargesType }
     *     
     */
    public NetSummaryChargesType getNetSummaryCharges() {
        // Null until set or read from a response, so callers check before walking into it.
        return netSummaryCharges;
    }

    /**
     * Sets the value of the netSummaryCharges property.
     * 
     * @param value
     *     allowed object is
     *     {@link NetSummaryChargesType }
     *     
     */
    public void setNetSummaryCharges(NetSummaryChargesType value) {
        this.netSummaryCharges = value;
    }

}
