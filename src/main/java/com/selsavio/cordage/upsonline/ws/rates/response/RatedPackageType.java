package com.selsavio.cordage.upsonline.ws.rates.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RatedPackageType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RatedPackageType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}TransportationCharges" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}ServiceOptionsCharges" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}TotalCharges"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}Weight" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}BillingWeight" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RatedPackageType", propOrder = {
        "transportationCharges",
        "serviceOptionsCharges",
        "totalCharges",
        "weight",
        "billingWeight"
})
public class RatedPackageType {

    // Transportation and service-option charges are optional per package, so either may be null
    // even when TotalCharges is present. The propOrder above must keep listing every field in
    // schema sequence.
    @XmlElement(name = "TransportationCharges")
    protected ChargesType transportationCharges;
    @XmlElement(name = "ServiceOptionsCharges")
    protected ChargesType serviceOptionsCharges;
    // TotalCharges is the one required child, but it is still null on a new instance until set or
    // unmarshalled.
    @XmlElement(name = "TotalCharges", required = true)
    protected ChargesType totalCharges;
    // Unlike BillingWeight, Weight is kept as raw text with no structure. Any parsing into a
    // number or unit is left to the caller, and the value may be null.
    @XmlElement(name = "Weight")
    protected String weight;
    // Optional, so it is null when the response omits it.
    @XmlElement(name = "BillingWeight")
    protected WeightType billingWeight;

    /**
     * Gets the value of the transportationCharges property.
     * 
     * @return
     *     possible object is
     *     {@link ChargesType }
     *     
     */
    public ChargesType getTransportationCharges() {
        return transportationCharges;
    }

    /**
     * Sets the value of the transportationCharges property.
     * 
     * @param value
     *     allowed object is
     *     {@link ChargesType }
     *     
     */
    public void setTransportationCharges(ChargesType value) {
        this.transportationCharges = value;
    }

    /**
     * Gets the value of the serviceOptionsCharges property.
     * 
     * @return
     *     possible object is
     *     {@link ChargesType }
     *     
     */
    public ChargesType getServiceOptionsCharges() {
        return serviceOptionsCharges;
    }

    /**
     * Sets the value of the serviceOptionsCharges property.
     * 
     * @param value
     *     allowed object is
     *     {@link ChargesType }
     *     
     */
    public void setServiceOptionsCharges(ChargesType value) {
        this.serviceOptionsCharges = value;
    }

    /**
     * Gets the value of the totalCharges property.
     * 
     * @return
     *     possible object is
     *     {@link ChargesType }
     *     
     */
    public ChargesType getTotalCharges() {
        return totalCharges;
    }

    /**
     * Sets the value of the totalCharges property.
     * 
     * @param value
     *     allowed object is
     *     {@link ChargesType }
     *     
     */
    public void setTotalCharges(ChargesType value) {
        this.totalCharges = value;
    }

    /**
     * Gets the value of the weight property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWeight() {
        return weight;
    }

    /**
     * Sets the value of the weight property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWeight(String value) {
        this.weight = value;
    }

    /**
     * Gets the value of the billingWeight property.
     * 
     * @return
     *     possible object is
     *     {@link WeightType }
     *     
     */
    public WeightType getBillingWeight() {
        return billingWeight;
    }

    /**
     * Sets the value of the billingWeight property.
     * 
     * @param value
     *     allowed object is
     *     {@link WeightType }
     *     
     */
    public void setBillingWeight(WeightType value) {
        this.billingWeight = value;
    }

}
