/* Stand-in for Axis 1.4's bean SpecialServices
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here. */
package com.express1.www._2010._06;

/**
 * Unlike the generated Axis 1.4 bean, this stub does not override equals or hashCode, so two
 * instances with the same flags compare unequal and hash by identity.
 */
public class SpecialServices implements java.io.Serializable {
    private java.lang.String electronicReturnReceipt;
    private java.lang.String insuredMail;
    private java.lang.String signatureConfirmation;
    private java.lang.String deliveryConfirmation;
    private java.lang.String adultSignature;

    public SpecialServices() {
    }

    public java.lang.String getElectronicReturnReceipt() {
        return electronicReturnReceipt;
    }

    public void setElectronicReturnReceipt(java.lang.String electronicReturnReceipt) {
        this.electronicReturnReceipt = electronicReturnReceipt;
    }

    public java.lang.String getInsuredMail() {
        return insuredMail;
    }

    public void setInsuredMail(java.lang.String insuredMail) {
        this.insuredMail = insuredMail;
    }

    public java.lang.String getSignatureConfirmation() {
        return signatureConfirmation;
    }

    public void setSignatureConfirmation(java.lang.String signatureConfirmation) {
        this.signatureConfirmation = signatureConfirmation;
    }

    public java.lang.String getDeliveryConfirmation() {
        return deliveryConfirmation;
    }

    public void setDeliveryConfirmation(java.lang.String deliveryConfirmation) {
        this.deliveryConfirmation = deliveryConfirmation;
    }

    public java.lang.String getAdultSignature() {
        return adultSignature;
    }

    public void setAdultSignature(java.lang.String adultSignature) {
        this.adultSignature = adultSignature;
    }
}
