/* Stand-in for Axis 1.4's bean TrackingId from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class TrackingId {
    private String formId;
    private TrackingIdType trackingIdType;
    private String trackingNumber;
    private String uspsApplicationId;

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public TrackingIdType getTrackingIdType() { return trackingIdType; }
    public void setTrackingIdType(TrackingIdType trackingIdType) { this.trackingIdType = trackingIdType; }
    public String getTrackingNumber() { return trackingNumber; }
    public void setTrackingNumber(String trackingNumber) { this.trackingNumber = trackingNumber; }
    public String getUspsApplicationId() { return uspsApplicationId; }
    public void setUspsApplicationId(String uspsApplicationId) { this.uspsApplicationId = uspsApplicationId; }
}
