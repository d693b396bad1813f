/* Stand-in for Axis 1.4's enumeration PurposeOfShipmentType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Unlike the Axis class, it is not Serializable and has no readResolve, so Java serialization of
 * these values fails.
 */
public class PurposeOfShipmentType {
    private static final java.util.Map<String, PurposeOfShipmentType> table = new java.util.HashMap<>();
    private final String value;

    protected PurposeOfShipmentType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final PurposeOfShipmentType GIFT = new PurposeOfShipmentType("GIFT");
    public static final PurposeOfShipmentType NOT_SOLD = new PurposeOfShipmentType("NOT_SOLD");
    public static final PurposeOfShipmentType PERSONAL_EFFECTS = new PurposeOfShipmentType("PERSONAL_EFFECTS");
    public static final PurposeOfShipmentType REPAIR_AND_RETURN = new PurposeOfShipmentType("REPAIR_AND_RETURN");
    public static final PurposeOfShipmentType SAMPLE = new PurposeOfShipmentType("SAMPLE");
    public static final PurposeOfShipmentType SOLD = new PurposeOfShipmentType("SOLD");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static PurposeOfShipmentType fromString(String value) { return fromValue(value); }
    public static PurposeOfShipmentType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
