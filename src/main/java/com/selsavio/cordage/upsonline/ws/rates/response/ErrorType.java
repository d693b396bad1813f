/*
 * One error from a rating response: severity, code, description, a minimum retry time, locations
 * and digest lines. Callers can read severity, code and description, each as raw text or null when
 * absent. The retry time, locations and digests are unmarshalled but have no getters.
 */
package com.selsavio.cordage.upsonline.ws.rates.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorType", propOrder = {
        "errorSeverity",
        "errorCode",
        "errorDescription",
        "minimumRetrySeconds",
        "errorLocation",
        "errorDigest"
})
public class ErrorType {

    @XmlElement(name = "ErrorSeverity")
    protected String errorSeverity;
    @XmlElement(name = "ErrorCode")
    protected String errorCode;
    @XmlElement(name = "ErrorDescription")
    protected String errorDescription;
    @XmlElement(name = "MinimumRetrySeconds")
    protected String minimumRetrySeconds;
    // These two list fields stay null when the response has no such elements, since no lazy getter
    // creates them here.
    @XmlElement(name = "ErrorLocation")
    protected List<ErrorLocationType> errorLocation;
    @XmlElement(name = "ErrorDigest")
    protected List<String> errorDigest;

    public String getErrorSeverity() {
        return errorSeverity;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

}
