/* Stand-in for Axis 1.4's bean AddressValidationReply from FedEx's Address Validation Service v2 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.addressvalidation.v2;

public class AddressValidationReply {
    private AddressValidationResult[] addressResults;
    private NotificationSeverityType highestSeverity;
    private Notification[] notifications;

    public AddressValidationResult[] getAddressResults() { return addressResults; }
    public void setAddressResults(AddressValidationResult[] addressResults) { this.addressResults = addressResults; }
    public NotificationSeverityType getHighestSeverity() { return highestSeverity; }
    public void setHighestSeverity(NotificationSeverityType highestSeverity) { this.highestSeverity = highestSeverity; }
    public Notification[] getNotifications() { return notifications; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
}
