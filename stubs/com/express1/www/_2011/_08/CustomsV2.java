/* Stand-in for Axis 1.4's bean CustomsV2
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * Unlike the Axis-generated bean, this stub has no all-fields constructor and does not override
 * equals or hashCode, so two declarations with equal fields compare unequal.
 */
public class CustomsV2 implements java.io.Serializable {
    private ContentTypeV2 contentType;
    private java.lang.String otherDescribe;
    private java.lang.String invoiceNumber;
    private java.lang.String certificateNumber;
    private java.lang.String licenseNumber;
    private java.lang.String comments;
    private CustomsLine[] customsLines;

    public CustomsV2() {
    }

    public ContentTypeV2 getContentType() {
        return contentType;
    }

    public void setContentType(ContentTypeV2 contentType) {
        this.contentType = contentType;
    }

    public java.lang.String getOtherDescribe() {
        return otherDescribe;
    }

    public void setOtherDescribe(java.lang.String otherDescribe) {
        this.otherDescribe = otherDescribe;
    }

    public java.lang.String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(java.lang.String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public java.lang.String getCertificateNumber() {
        return certificateNumber;
    }

    public void setCertificateNumber(java.lang.String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public java.lang.String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(java.lang.String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public java.lang.String getComments() {
        return comments;
    }

    public void setComments(java.lang.String comments) {
        this.comments = comments;
    }

    public CustomsLine[] getCustomsLines() {
        return customsLines;
    }

    public void setCustomsLines(CustomsLine[] customsLines) {
        this.customsLines = customsLines;
    }
}
