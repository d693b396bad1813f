/* Stand-in for Axis 1.4's enumeration HomeDeliveryPremiumType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Unknown text makes fromValue throw IllegalArgumentException with that text as its message,
 * unlike Axis, whose exception has none.
 */
public class HomeDeliveryPremiumType {
    private static final java.util.Map<String, HomeDeliveryPremiumType> table = new java.util.HashMap<>();
    private final String value;

    protected HomeDeliveryPremiumType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final HomeDeliveryPremiumType APPOINTMENT = new HomeDeliveryPremiumType("APPOINTMENT");
    public static final HomeDeliveryPremiumType DATE_CERTAIN = new HomeDeliveryPremiumType("DATE_CERTAIN");
    public static final HomeDeliveryPremiumType EVENING = new HomeDeliveryPremiumType("EVENING");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static HomeDeliveryPremiumType fromString(String value) { return fromValue(value); }
    public static HomeDeliveryPremiumType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
