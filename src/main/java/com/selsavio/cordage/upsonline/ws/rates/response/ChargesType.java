/*
 * Currency code and amount read from a rating response. Both come back as raw strings, so callers
 * that need a number must parse the monetary value themselves; either getter returns null when its
 * element was missing.
 */
package com.selsavio.cordage.upsonline.ws.rates.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChargesType", propOrder = {
        "currencyCode",
        "monetaryValue"
})
public class ChargesType {

    @XmlElement(name = "CurrencyCode")
    protected String currencyCode;
    @XmlElement(name = "MonetaryValue")
    protected String monetaryValue;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getMonetaryValue() {
        return monetaryValue;
    }

}
