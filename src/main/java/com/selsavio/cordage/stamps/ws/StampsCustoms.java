/*
 * Holds a customs declaration: content type, its free-text description, the invoice number and the
 * item lines, all set through setters. Certificate number, comments and licence number have
 * getters only, so they remain null.
 */
package com.selsavio.cordage.stamps.ws;

/**
 * The customs declaration of a box, independent of the service version. Certificate and licence numbers and comments
 * are not asked for; they stay empty.
 */
public class StampsCustoms {
    private String contentType;
    private String otherDescribe;
    private String invoiceNumber;
    /**
     * The array is stored and returned as the same reference, so a caller's later changes to it
     * show through here.
     */
    private StampsCustomsLine[] customsLines;
    private String certificateNumber;
    private String comments;
    private String licenseNumber;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getOtherDescribe() {
        return otherDescribe;
    }

    public void setOtherDescribe(String otherDescribe) {
        this.otherDescribe = otherDescribe;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public StampsCustomsLine[] getCustomsLines() {
        return customsLines;
    }

    public void setCustomsLines(StampsCustomsLine[] customsLines) {
        this.customsLines = customsLines;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public String getComments() {
        return comments;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }
}
