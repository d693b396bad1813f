package com.selsavio.cordage.upsonline.ws.TNT.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists errorServerity, the field's own spelling. Because fields are bound directly,
 * that entry must match the field, whatever the getter is called.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Error", propOrder = {
    "errorServerity",
    "errorCode",
    "errorDescription",
    "minimumRetrySeconds",
    "errorLocation",
    "errorDigest"
})
public class ErrorType {

    @XmlElement(name = "ErrorSeverity")
    protected String errorServerity;

    @XmlElement(name = "ErrorCode")
    protected String errorCode;

    @XmlElement(name = "ErrorDescription")
    protected String errorDescription;

    // Kept as text, so callers must parse it. It is null when the reply gave no
    // MinimumRetrySeconds.
    @XmlElement(name = "MinimumRetrySeconds")
    protected String minimumRetrySeconds;

    @XmlElement(name = "ErrorLocation")
    protected List<ErrorLocationType> errorLocation;

    @XmlElement(name = "ErrorDigest")
    protected List<String> errorDigest;

    public String getErrorSeverity() {
        return errorServerity;
    }

    public void setErrorSeverity(String value) {
        this.errorServerity = value;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String value) {
        this.errorCode = value;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String value) {
        this.errorDescription = value;
    }

    public String getMinimumRetrySeconds() {
        return minimumRetrySeconds;
    }

    public void setMinimumRetrySeconds(String value) {
        this.minimumRetrySeconds = value;
    }

    /**
     * Gets the value of the errorLocation property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getErrorLocation().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ErrorLocationType }
     * 
     * 
     */
    public List<ErrorLocationType> getErrorLocation() {
        // Created on the first call and stored, so later calls return the same live list, and
        // items added to it reach the marshalled output.
        if (errorLocation == null) {
            errorLocation = new ArrayList<ErrorLocationType>();
        }
        return this.errorLocation;
    }

    /**
     * Sets the value of the errorLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link List<ErrorLocationType> }
     *     
     */
    public void setErrorLocationType(List<ErrorLocationType> value) {
        // Replaces the live list. Lists returned earlier by getErrorLocation no longer belong to
        // this object.
        this.errorLocation = value;
    }

    /**
     * Gets the value of the errorDigest property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getErrorDigest().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getErrorDigest() {
        // Same lazy creation as getErrorLocation: an absent ErrorDigest gives an empty list, never
        // null.
        if (errorDigest == null) {
            errorDigest = new ArrayList<String>();
        }
        return this.errorDigest;
    }

    /**
     * Sets the value of the errorDigest property.
     * 
     * @param value
     *     allowed object is
     *     {@link List<String> }
     *     
     */
    public void setErrorDigest(List<String> value) {
        this.errorDigest = value;
    }

}
