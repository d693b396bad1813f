package com.selsavio.cordage.upsonline.ws.TNT.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so getter and setter names never affect the XML. propOrder names
 * fields, not elements, and must list every bound field, or the JAXB context fails to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddressArtifactFormatType", propOrder = {
    "city",
    "stateProvinceCode",
    "postalCode",
    "postalCodeExtended",
    "countryCode",
    "residentialAddressIndicator"
})
public class AddressArtifactFormatType {

    // City is written as PoliticalDivision2 and the state or province code as PoliticalDivision1.
    // The receiving side reads the element names, not the field names.
    @XmlElement(name = "PoliticalDivision2")
    protected String city;

    @XmlElement(name = "PoliticalDivision1")
    protected String stateProvinceCode;

    @XmlElement(name = "PostcodePrimaryLow")
    protected String postalCode;

    @XmlElement(name = "PostcodeExtendedLow")
    protected String postalCodeExtended;

    // CountryCode is the only element marked required here. The setter still accepts null, and
    // nothing in this class checks it before marshalling.
    @XmlElement(name = "CountryCode", required = true)
    protected String countryCode;

    // Optional. When left null, no ResidentialAddressIndicator element is written.
    @XmlElement(name = "ResidentialAddressIndicator")
    protected String residentialAddressIndicator;

    /**
     * Gets the value of the city property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCity() {
        return city;
    }

    /**
     * Sets the value of the city property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCity(String value) {
        this.city = value;
    }

    /**
     * Gets the value of the stateProvinceCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStateProvinceCode() {
        return stateProvinceCode;
    }

    /**
     * Sets the value of the stateProvinceCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStateProvinceCode(String value) {
        this.stateProvinceCode = value;
    }

    /**
     * Gets the value of the postalCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Sets the value of the postalCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostalCode(String value) {
        this.postalCode = value;
    }

    /**
     * Gets the value of the postalCodeExtended property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostalCodeExtened() {
        // Returns the PostcodeExtendedLow value, or null when none was set.
        return postalCodeExtended;
    }

    /**
     * Sets the value of the postalCodeExtended property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostalCodeExtended(String value) {
        this.postalCodeExtended = value;
    }

    /**
     * Gets the value of the countryCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Sets the value of the countryCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCountryCode(String value) {
        this.countryCode = value;
    }

    /**
     * Gets the value of the residentialAddressIndicator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResidentialAddressIndicator() {
        return residentialAddressIndicator;
    }

    /**
     * Sets the value of the residentialAddressIndicator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResidentialAddressIndicator(String value) {
        this.residentialAddressIndicator = value;
    }

}
