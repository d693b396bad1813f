/* Stand-in for Axis 1.4's bean LabelRequestResponse
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here. */
package com.express1.www._2010._06;

/**
 * Unlike the Axis 1.4 bean it imitates, this stub does not override equals or hashCode, so two
 * responses holding the same values compare unequal. It also has no type description or serializer
 * factories.
 */
public class LabelRequestResponse implements java.io.Serializable {
    private int status;
    private java.lang.String errorMessage;
    private java.lang.String base64LabelImage;
    private java.lang.String postmarkDate;
    private java.math.BigDecimal finalPostage;
    private java.lang.String PIC;
    private java.lang.String trackingNumber;
    private java.math.BigDecimal postageBalance;
    private ImageData[] label;

    public LabelRequestResponse() {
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

    public java.lang.String getBase64LabelImage() {
        return base64LabelImage;
    }

    public void setBase64LabelImage(java.lang.String base64LabelImage) {
        this.base64LabelImage = base64LabelImage;
    }

    public java.lang.String getPostmarkDate() {
        return postmarkDate;
    }

    public void setPostmarkDate(java.lang.String postmarkDate) {
        this.postmarkDate = postmarkDate;
    }

    public java.math.BigDecimal getFinalPostage() {
        return finalPostage;
    }

    public void setFinalPostage(java.math.BigDecimal finalPostage) {
        this.finalPostage = finalPostage;
    }

    public java.lang.String getPIC() {
        return PIC;
    }

    public void setPIC(java.lang.String PIC) {
        this.PIC = PIC;
    }

    public java.lang.String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(java.lang.String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public java.math.BigDecimal getPostageBalance() {
        return postageBalance;
    }

    public void setPostageBalance(java.math.BigDecimal postageBalance) {
        this.postageBalance = postageBalance;
    }

    public ImageData[] getLabel() {
        return label;
    }

    public void setLabel(ImageData[] label) {
        this.label = label;
    }
}
