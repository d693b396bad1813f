/* Stand-in for Axis 1.4's bean Notification from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

public class Notification {
    private String message;
    private NotificationSeverityType severity;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public NotificationSeverityType getSeverity() { return severity; }
    public void setSeverity(NotificationSeverityType severity) { this.severity = severity; }
}
