/* Stand-in for Axis 1.4's enumeration SmartPostIndiciaType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Unlike the Axis enumeration, this stub has no underscore-prefixed String constant for each
 * value, so only the typed constants exist.
 */
public class SmartPostIndiciaType {
    private static final java.util.Map<String, SmartPostIndiciaType> table = new java.util.HashMap<>();
    private final String value;

    protected SmartPostIndiciaType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final SmartPostIndiciaType MEDIA_MAIL = new SmartPostIndiciaType("MEDIA_MAIL");
    public static final SmartPostIndiciaType PARCEL_RETURN = new SmartPostIndiciaType("PARCEL_RETURN");
    public static final SmartPostIndiciaType PARCEL_SELECT = new SmartPostIndiciaType("PARCEL_SELECT");
    public static final SmartPostIndiciaType PRESORTED_BOUND_PRINTED_MATTER = new SmartPostIndiciaType("PRESORTED_BOUND_PRINTED_MATTER");
    public static final SmartPostIndiciaType PRESORTED_STANDARD = new SmartPostIndiciaType("PRESORTED_STANDARD");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static SmartPostIndiciaType fromString(String value) { return fromValue(value); }
    public static SmartPostIndiciaType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
