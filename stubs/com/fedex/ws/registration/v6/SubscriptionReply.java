/* Stand-in for Axis 1.4's bean SubscriptionReply from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

public class SubscriptionReply {
    private NotificationSeverityType highestSeverity;
    private MeterDetail meterDetail;
    private Notification[] notifications;

    public NotificationSeverityType getHighestSeverity() { return highestSeverity; }
    public void setHighestSeverity(NotificationSeverityType highestSeverity) { this.highestSeverity = highestSeverity; }
    public MeterDetail getMeterDetail() { return meterDetail; }
    public void setMeterDetail(MeterDetail meterDetail) { this.meterDetail = meterDetail; }
    public Notification[] getNotifications() { return notifications; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
}
