/*
 * A JAXB-bound response header whose fields map directly to the TransactionReference,
 * ResponseStatusCode, ResponseStatusDescription and Error elements, in that order; with no
 * setters, the fields are filled only by unmarshalling.
 */
package com.selsavio.cordage.upsonline.ws.rates.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseType", propOrder = {
        "transactionReference",
        "responseStatusCode",
        "responseStatusDescription",
        "error"
})
public class ResponseType {

    @XmlElement(name = "TransactionReference")
    protected TransactionReferenceType transactionReference;
    @XmlElement(name = "ResponseStatusCode")
    protected String responseStatusCode;
    @XmlElement(name = "ResponseStatusDescription")
    protected String responseStatusDescription;
    @XmlElement(name = "Error")
    protected List<ErrorType> error;

    public TransactionReferenceType getTransactionReference() {
        return transactionReference;
    }

    public String getResponseStatusCode() {
        return responseStatusCode;
    }

    public String getResponseStatusDescription() {
        return responseStatusDescription;
    }

    // Creates the list on the first call when no Error element was unmarshalled, so callers get an
    // empty live list rather than null and can add to it.
    public List<ErrorType> getError() {
        if (error == null) {
            error = new ArrayList<ErrorType>();
        }
        return this.error;
    }

}
