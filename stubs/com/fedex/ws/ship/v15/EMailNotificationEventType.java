/* Stand-in for Axis 1.4's enumeration EMailNotificationEventType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class EMailNotificationEventType {
    private static final java.util.Map<String, EMailNotificationEventType> table = new java.util.HashMap<>();
    private final String value;

    protected EMailNotificationEventType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final EMailNotificationEventType ON_DELIVERY = new EMailNotificationEventType("ON_DELIVERY");

    public String getValue() { return value; }
    public String toString() { return value; }
}
