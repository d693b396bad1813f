/* Stand-in for Axis 1.4's bean AccountStatusResponse
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here. */
package com.express1.www._2010._06;

public class AccountStatusResponse implements java.io.Serializable {
    private int status;
    private java.lang.String errorMessage;
    private CertifiedIntermediary certifiedIntermediary;

    public AccountStatusResponse() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public java.lang.String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(java.lang.String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public CertifiedIntermediary getCertifiedIntermediary() {
        return certifiedIntermediary;
    }

    public void setCertifiedIntermediary(CertifiedIntermediary certifiedIntermediary) {
        this.certifiedIntermediary = certifiedIntermediary;
    }
}
