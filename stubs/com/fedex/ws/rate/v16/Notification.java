/* Stand-in for Axis 1.4's bean Notification from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class Notification {
    private String code;
    private String message;
    private NotificationParameter[] messageParameters;
    private NotificationSeverityType severity;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public NotificationParameter[] getMessageParameters() { return messageParameters; }
    public void setMessageParameters(NotificationParameter[] messageParameters) { this.messageParameters = messageParameters; }
    public NotificationSeverityType getSeverity() { return severity; }
    public void setSeverity(NotificationSeverityType severity) { this.severity = severity; }
}
