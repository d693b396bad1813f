/* Stand-in for Axis 1.4's enumeration EMailNotificationRecipientType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class EMailNotificationRecipientType {
    private static final java.util.Map<String, EMailNotificationRecipientType> table = new java.util.HashMap<>();
    private final String value;

    protected EMailNotificationRecipientType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final EMailNotificationRecipientType BROKER = new EMailNotificationRecipientType("BROKER");
    public static final EMailNotificationRecipientType OTHER = new EMailNotificationRecipientType("OTHER");
    public static final EMailNotificationRecipientType RECIPIENT = new EMailNotificationRecipientType("RECIPIENT");
    public static final EMailNotificationRecipientType SHIPPER = new EMailNotificationRecipientType("SHIPPER");

    public String getValue() { return value; }
    public String toString() { return value; }
}
