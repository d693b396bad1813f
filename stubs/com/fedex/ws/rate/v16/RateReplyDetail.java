/* Stand-in for Axis 1.4's bean RateReplyDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class RateReplyDetail {
    private CommitDetail[] commitDetails;
    private DayOfWeekType deliveryDayOfWeek;
    private java.util.Calendar deliveryTimestamp;
    private TransitTimeType maximumTransitTime;
    private RatedShipmentDetail[] ratedShipmentDetails;
    private ServiceType serviceType;
    private TransitTimeType transitTime;

    public CommitDetail[] getCommitDetails() { return commitDetails; }
    public void setCommitDetails(CommitDetail[] commitDetails) { this.commitDetails = commitDetails; }
    /**
     * This indexed getter has no indexed setter, and the other array fields have neither, whereas
     * Axis generates both kinds for each array property.
     */
    public CommitDetail getCommitDetails(int i) { return this.commitDetails[i]; }
    public DayOfWeekType getDeliveryDayOfWeek() { return deliveryDayOfWeek; }
    public void setDeliveryDayOfWeek(DayOfWeekType deliveryDayOfWeek) { this.deliveryDayOfWeek = deliveryDayOfWeek; }
    public java.util.Calendar getDeliveryTimestamp() { return deliveryTimestamp; }
    public void setDeliveryTimestamp(java.util.Calendar deliveryTimestamp) { this.deliveryTimestamp = deliveryTimestamp; }
    public TransitTimeType getMaximumTransitTime() { return maximumTransitTime; }
    public void setMaximumTransitTime(TransitTimeType maximumTransitTime) { this.maximumTransitTime = maximumTransitTime; }
    public RatedShipmentDetail[] getRatedShipmentDetails() { return ratedShipmentDetails; }
    public void setRatedShipmentDetails(RatedShipmentDetail[] ratedShipmentDetails) { this.ratedShipmentDetails = ratedShipmentDetails; }
    public ServiceType getServiceType() { return serviceType; }
    public void setServiceType(ServiceType serviceType) { this.serviceType = serviceType; }
    public TransitTimeType getTransitTime() { return transitTime; }
    public void setTransitTime(TransitTimeType transitTime) { this.transitTime = transitTime; }
}
