/* Stand-in for Axis 1.4's bean RateReply from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class RateReply {
    private NotificationSeverityType highestSeverity;
    private Notification[] notifications;
    private RateReplyDetail[] rateReplyDetails;

    public NotificationSeverityType getHighestSeverity() { return highestSeverity; }
    public void setHighestSeverity(NotificationSeverityType highestSeverity) { this.highestSeverity = highestSeverity; }
    public Notification[] getNotifications() { return notifications; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
    public RateReplyDetail[] getRateReplyDetails() { return rateReplyDetails; }
    public void setRateReplyDetails(RateReplyDetail[] rateReplyDetails) { this.rateReplyDetails = rateReplyDetails; }
}
