/* Stand-in for Axis 1.4's enumeration NotificationSeverityType from FedEx's Address Validation Service v2 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.addressvalidation.v2;

public class NotificationSeverityType {
    private static final java.util.Map<String, NotificationSeverityType> table = new java.util.HashMap<>();
    private final String value;

    protected NotificationSeverityType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final NotificationSeverityType ERROR = new NotificationSeverityType("ERROR");
    public static final NotificationSeverityType FAILURE = new NotificationSeverityType("FAILURE");
    public static final NotificationSeverityType NOTE = new NotificationSeverityType("NOTE");
    public static final NotificationSeverityType SUCCESS = new NotificationSeverityType("SUCCESS");
    public static final NotificationSeverityType WARNING = new NotificationSeverityType("WARNING");

    public String getValue() { return value; }
    public String toString() { return value; }
}
