/* Stand-in for Axis 1.4's enumeration PendingShipmentType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class PendingShipmentType {
    private static final java.util.Map<String, PendingShipmentType> table = new java.util.HashMap<>();
    private final String value;

    protected PendingShipmentType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final PendingShipmentType EMAIL = new PendingShipmentType("EMAIL");

    public String getValue() { return value; }
    /**
     * No fromValue here, unlike the Axis class.
     */
    public String toString() { return value; }
}
