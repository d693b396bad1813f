/* Stand-in for Axis 1.4's enumeration ShipmentSpecialServiceType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Unlike an Axis 1.4 enumeration, this stub has no fromValue or fromString, so its value table
 * offers no lookup, and it has no equals, hashCode or readResolve.
 */
public class ShipmentSpecialServiceType {
    private static final java.util.Map<String, ShipmentSpecialServiceType> table = new java.util.HashMap<>();
    private final String value;

    protected ShipmentSpecialServiceType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final ShipmentSpecialServiceType BROKER_SELECT_OPTION = new ShipmentSpecialServiceType("BROKER_SELECT_OPTION");
    public static final ShipmentSpecialServiceType COD = new ShipmentSpecialServiceType("COD");
    public static final ShipmentSpecialServiceType FUTURE_DAY_SHIPMENT = new ShipmentSpecialServiceType("FUTURE_DAY_SHIPMENT");
    public static final ShipmentSpecialServiceType HOLD_AT_LOCATION = new ShipmentSpecialServiceType("HOLD_AT_LOCATION");
    public static final ShipmentSpecialServiceType HOME_DELIVERY_PREMIUM = new ShipmentSpecialServiceType("HOME_DELIVERY_PREMIUM");
    public static final ShipmentSpecialServiceType INSIDE_DELIVERY = new ShipmentSpecialServiceType("INSIDE_DELIVERY");
    public static final ShipmentSpecialServiceType PENDING_SHIPMENT = new ShipmentSpecialServiceType("PENDING_SHIPMENT");
    public static final ShipmentSpecialServiceType RETURN_SHIPMENT = new ShipmentSpecialServiceType("RETURN_SHIPMENT");
    public static final ShipmentSpecialServiceType SATURDAY_DELIVERY = new ShipmentSpecialServiceType("SATURDAY_DELIVERY");
    public static final ShipmentSpecialServiceType SATURDAY_PICKUP = new ShipmentSpecialServiceType("SATURDAY_PICKUP");

    public String getValue() { return value; }
    public String toString() { return value; }
}
