/* Stand-in for Axis 1.4's bean CustomsInfo
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here. */
package com.express1.www._2010._06;

/**
 * equals and hashCode are Object's in this stub, unlike the Axis 1.4 generated bean, which
 * compares and hashes its fields.
 */
public class CustomsInfo implements java.io.Serializable {
    private java.lang.String contentsType;
    private java.lang.String contentsExplanation;
    private CustomsItem[] customsItems;
    private java.lang.String invoiceNumber;

    public CustomsInfo() {
    }

    public java.lang.String getContentsType() {
        return contentsType;
    }

    public void setContentsType(java.lang.String contentsType) {
        this.contentsType = contentsType;
    }

    public java.lang.String getContentsExplanation() {
        return contentsExplanation;
    }

    public void setContentsExplanation(java.lang.String contentsExplanation) {
        this.contentsExplanation = contentsExplanation;
    }

    public CustomsItem[] getCustomsItems() {
        return customsItems;
    }

    public void setCustomsItems(CustomsItem[] customsItems) {
        this.customsItems = customsItems;
    }

    public java.lang.String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(java.lang.String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }
}
