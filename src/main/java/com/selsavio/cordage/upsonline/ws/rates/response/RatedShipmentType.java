package com.selsavio.cordage.upsonline.ws.rates.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RatedShipmentType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RatedShipmentType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}Service"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}RatedShipmentWarning" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}BillingWeight"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}TransportationCharges"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}ServiceOptionsCharges"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}TotalCharges"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}GuaranteedDaysToDelivery"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}ScheduledDeliveryTime"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}RatedPackage" maxOccurs="unbounded"/&gt;
 *         &lt;element ref="{http://www.ups.com/XMLSchema/XOLTWS/Rate/v1.0}NegotiatedRates" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RatedShipmentType", propOrder = {
        "service",
        "ratedShipmentWarning",
        "billingWeight",
        "transportationCharges",
        "serviceOptionsCharges",
        "totalCharges",
        "guaranteedDaysToDelivery",
        "scheduledDeliveryTime",
        "ratedPackage",
        "negotiatedRates"
})
public class RatedShipmentType {

    // Service is required by the schema, but nothing here enforces that, so a hand-built instance
    // can hold null.
    @XmlElement(name = "Service", required = true)
    protected CodeDescriptionType service;
    // Warnings may appear any number of times or not at all. The field stays null until
    // getRatedShipmentWarning creates the list.
    @XmlElement(name = "RatedShipmentWarning")
    protected List<String> ratedShipmentWarning;
    // BillingWeight through ScheduledDeliveryTime are all required and marshal in the propOrder
    // sequence above. Reordering propOrder changes the XML element order.
    @XmlElement(name = "BillingWeight", required = true)
    protected WeightType billingWeight;
    @XmlElement(name = "TransportationCharges", required = true)
    protected ChargesType transportationCharges;
    @XmlElement(name = "ServiceOptionsCharges", required = true)
    protected ChargesType serviceOptionsCharges;
    @XmlElement(name = "TotalCharges", required = true)
    protected ChargesType totalCharges;
    // Days to delivery and delivery time are kept as plain strings, not numbers or times. Callers
    // parse them if needed.
    @XmlElement(name = "GuaranteedDaysToDelivery", required = true)
    protected String guaranteedDaysToDelivery;
    @XmlElement(name = "ScheduledDeliveryTime", required = true)
    protected String scheduledDeliveryTime;
    // The schema expects at least one RatedPackage, with no upper limit. The list itself is only
    // created lazily by getRatedPackage.
    @XmlElement(name = "RatedPackage", required = true)
    protected List<RatedPackageType> ratedPackage;
    // Optional. It is null when the response carries no negotiated rates.
    @XmlElement(name = "NegotiatedRates")
    protected NegotiatedRatesType negotiatedRates;

    /**
     * Gets the value of the service property.
     * 
     * @return
     *     possible object is
     *     {@link CodeDescriptionType }
     *     
     */
    public CodeDescriptionType getService() {
        return service;
    }

    /**
     * Sets the value of the service property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeDescriptionType }
     *     
     */
    public void setService(CodeDescriptionType value) {
        this.service = value;
    }

    /**
     * Gets the value of the ratedShipmentWarning property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ratedShipmentWarning property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRatedShipmentWarning().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getRatedShipmentWarning() {
        // With field access, JAXB writes the field directly during unmarshalling, so a missing
        // element leaves it null. This getter swaps null for an empty list, so callers never get
        // null here.
        if (ratedShipmentWarning == null) {
            ratedShipmentWarning = new ArrayList<String>();
        }
        // This is the live list, not a copy. Since there is no setter, replacing the contents
        // means clearing and adding through this reference, and those changes are what gets
        // marshalled.
        return this.ratedShipmentWarning;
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
     * Gets the value of the guaranteedDaysToDelivery property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGuaranteedDaysToDelivery() {
        return guaranteedDaysToDelivery;
    }

    /**
     * Sets the value of the guaranteedDaysToDelivery property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGuaranteedDaysToDelivery(String value) {
        this.guaranteedDaysToDelivery = value;
    }

    /**
     * Gets the value of the scheduledDeliveryTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getScheduledDeliveryTime() {
        return scheduledDeliveryTime;
    }

    /**
     * Sets the value of the scheduledDeliveryTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setScheduledDeliveryTime(String value) {
        this.scheduledDeliveryTime = value;
    }

    /**
     * Gets the value of the ratedPackage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ratedPackage property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRatedPackage().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RatedPackageType }
     * 
     * 
     */
    public List<RatedPackageType> getRatedPackage() {
        // Same lazy creation as the warnings list: a response without RatedPackage elements yields
        // an empty list here, not null.
        if (ratedPackage == null) {
            ratedPackage = new ArrayList<RatedPackageType>();
        }
        // An empty list marshals no RatedPackage elements at all, even though the schema expects
        // at least one.
        return this.ratedPackage;
    }

    /**
     * Gets the value of the negotiatedRates property.
     * 
     * @return
     *     possible object is
     *     {@link NegotiatedRatesType }
     *     
     */
    public NegotiatedRatesType getNegotiatedRates() {
        return negotiatedRates;
    }

    /**
     * Sets the value of the negotiatedRates property.
     * 
     * @param value
     *     allowed object is
     *     {@link NegotiatedRatesType }
     *     
     */
    public void setNegotiatedRates(NegotiatedRatesType value) {
        this.negotiatedRates = value;
    }

}
