/* Stand-in for Axis 1.4's bean RegisterWebCspUserReply from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

public class RegisterWebCspUserReply {
    private WebAuthenticationCredential credential;
    private NotificationSeverityType highestSeverity;
    private Notification[] notifications;

    public WebAuthenticationCredential getCredential() { return credential; }
    public void setCredential(WebAuthenticationCredential credential) { this.credential = credential; }
    public NotificationSeverityType getHighestSeverity() { return highestSeverity; }
    public void setHighestSeverity(NotificationSeverityType highestSeverity) { this.highestSeverity = highestSeverity; }
    public Notification[] getNotifications() { return notifications; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
}
