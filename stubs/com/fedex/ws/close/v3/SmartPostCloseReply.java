/* Stand-in for Axis 1.4's bean SmartPostCloseReply from FedEx's Close Service v3 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.close.v3;

/**
 * Equals is identity; Axis beans compare fields.
 */
public class SmartPostCloseReply {
    private NotificationSeverityType highestSeverity;
    private Notification[] notifications;

    public NotificationSeverityType getHighestSeverity() { return highestSeverity; }
    public void setHighestSeverity(NotificationSeverityType highestSeverity) { this.highestSeverity = highestSeverity; }
    public Notification[] getNotifications() { return notifications; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
}
