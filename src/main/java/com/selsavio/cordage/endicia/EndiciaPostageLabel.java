/*
 * Holds the parsed reply to a label request. Whatever reads the reply fills it through the
 * setters, and callers read it back through the getters. Every value is a plain string except
 * labels, which holds the images of a multi-part label.
 */
package com.selsavio.cordage.endicia;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The answer to a label request: status, tracking numbers, postage and the label images (base 64).
 */
public class EndiciaPostageLabel {
    /**
     * Raw status text as the reply gave it. The class does not interpret it.
     */
    private String status;
    private String errorMessage;
    private String pic;
    private String trackingNumber;
    private String finalPostage;
    private String postmarkDate;
    private String postageBalance;
    /**
     * The single label image. The images of a multi-part label go in labels instead.
     */
    private String base64LabelImage;
    /**
     * Starts as an empty list, and setLabels accepts only non-null lists, which is what keeps
     * getLabels non-null.
     */
    @NotNull
    private List<String> labels = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getFinalPostage() {
        return finalPostage;
    }

    public void setFinalPostage(String finalPostage) {
        this.finalPostage = finalPostage;
    }

    public String getPostmarkDate() {
        return postmarkDate;
    }

    public void setPostmarkDate(String postmarkDate) {
        this.postmarkDate = postmarkDate;
    }

    public String getPostageBalance() {
        return postageBalance;
    }

    public void setPostageBalance(String postageBalance) {
        this.postageBalance = postageBalance;
    }

    public String getBase64LabelImage() {
        return base64LabelImage;
    }

    public void setBase64LabelImage(String base64LabelImage) {
        this.base64LabelImage = base64LabelImage;
    }

    /**
     * @return the label images of a multi-part label, never null
     */
    @NotNull
    public List<String> getLabels() {
        // Returns the list itself, not a copy, so adding to it changes this object.
        return labels;
    }

    public void setLabels(@NotNull List<String> labels) {
        // Keeps the given list reference.
        this.labels = labels;
    }
}
