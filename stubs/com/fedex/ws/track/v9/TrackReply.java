/* Stand-in for Axis 1.4's bean TrackReply from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

public class TrackReply {
    private CompletedTrackDetail[] completedTrackDetails;
    private NotificationSeverityType highestSeverity;
    private Notification[] notifications;

    public CompletedTrackDetail[] getCompletedTrackDetails() { return completedTrackDetails; }
    public void setCompletedTrackDetails(CompletedTrackDetail[] completedTrackDetails) { this.completedTrackDetails = completedTrackDetails; }
    public CompletedTrackDetail getCompletedTrackDetails(int i) { return this.completedTrackDetails[i]; }
    public NotificationSeverityType getHighestSeverity() { return highestSeverity; }
    public void setHighestSeverity(NotificationSeverityType highestSeverity) { this.highestSeverity = highestSeverity; }
    public Notification[] getNotifications() { return notifications; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
}
