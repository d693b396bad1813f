/* Stand-in for Axis 1.4's bean RecreditRequest
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here. */
package com.express1.www._2010._06;

/**
 * Unlike the Axis 1.4 bean, this stub does not override equals or hashCode, so requests with
 * identical fields still compare unequal.
 */
public class RecreditRequest implements java.io.Serializable {
    private java.lang.String requesterID;
    private java.lang.String requestID;
    private CertifiedIntermediary certifiedIntermediary;
    private java.lang.String recreditAmount;

    public RecreditRequest() {
    }

    public java.lang.String getRequesterID() {
        return requesterID;
    }

    public void setRequesterID(java.lang.String requesterID) {
        this.requesterID = requesterID;
    }

    public java.lang.String getRequestID() {
        return requestID;
    }

    public void setRequestID(java.lang.String requestID) {
        this.requestID = requestID;
    }

    public CertifiedIntermediary getCertifiedIntermediary() {
        return certifiedIntermediary;
    }

    public void setCertifiedIntermediary(CertifiedIntermediary certifiedIntermediary) {
        this.certifiedIntermediary = certifiedIntermediary;
    }

    public java.lang.String getRecreditAmount() {
        return recreditAmount;
    }

    public void setRecreditAmount(java.lang.String recreditAmount) {
        this.recreditAmount = recreditAmount;
    }
}
