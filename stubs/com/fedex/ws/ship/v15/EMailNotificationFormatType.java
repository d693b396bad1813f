/* Stand-in for Axis 1.4's enumeration EMailNotificationFormatType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class EMailNotificationFormatType {
    private static final java.util.Map<String, EMailNotificationFormatType> table = new java.util.HashMap<>();
    private final String value;

    protected EMailNotificationFormatType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final EMailNotificationFormatType HTML = new EMailNotificationFormatType("HTML");

    public String getValue() { return value; }
    public String toString() { return value; }
}
