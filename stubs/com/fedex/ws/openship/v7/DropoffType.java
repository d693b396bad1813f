/* Stand-in for Axis 1.4's enumeration DropoffType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * fromValue's exception carries the unknown text as its message, while the Axis enumeration throws
 * IllegalArgumentException without one.
 */
public class DropoffType {
    private static final java.util.Map<String, DropoffType> table = new java.util.HashMap<>();
    private final String value;

    protected DropoffType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final DropoffType BUSINESS_SERVICE_CENTER = new DropoffType("BUSINESS_SERVICE_CENTER");
    public static final DropoffType DROP_BOX = new DropoffType("DROP_BOX");
    public static final DropoffType REGULAR_PICKUP = new DropoffType("REGULAR_PICKUP");
    public static final DropoffType REQUEST_COURIER = new DropoffType("REQUEST_COURIER");
    public static final DropoffType STATION = new DropoffType("STATION");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static DropoffType fromString(String value) { return fromValue(value); }
    public static DropoffType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
