/* Stand-in for Axis 1.4's bean Notification from FedEx's Close Service v3 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.close.v3;

/**
 * Equals is identity; Axis beans compare fields.
 */
public class Notification {
    private String message;
    private NotificationSeverityType severity;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public NotificationSeverityType getSeverity() { return severity; }
    public void setSeverity(NotificationSeverityType severity) { this.severity = severity; }
}
