package com.selsavio.cordage.upsonline.ws.TNT.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Both elements are marked required. propOrder uses the lowercase field names, so renaming a field
 * means updating propOrder too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceLineTotal", propOrder = {
    "currencycode",
    "monetaryvalue"
})

public class InvoiceLineTotalType {

    @XmlElement(name = "CurrencyCode", required = true)
    protected String currencycode;
    // The amount stays a String, so text such as "12.50" is sent exactly as set, with no rounding
    // or reformatting.
    @XmlElement(name = "MonetaryValue", required = true)
    protected String monetaryvalue;

    /**
     * Gets the value of the currencycode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCurrencyCode() {
        return currencycode;
    }

    /**
     * Sets the value of the currencycode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCode(String value) {
        this.currencycode = value;
    }

    /**
     * Gets the value of the monetaryvalue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMonetaryValue() {
        return monetaryvalue;
    }

    /**
     * Sets the value of the monetaryvalue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMonetaryValue(String value) {
        this.monetaryvalue = value;
    }

}
