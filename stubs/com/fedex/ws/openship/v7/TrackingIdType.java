/* Stand-in for Axis 1.4's enumeration TrackingIdType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class TrackingIdType {
    private static final java.util.Map<String, TrackingIdType> table = new java.util.HashMap<>();
    private final String value;

    protected TrackingIdType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final TrackingIdType EXPRESS = new TrackingIdType("EXPRESS");
    public static final TrackingIdType FEDEX = new TrackingIdType("FEDEX");
    public static final TrackingIdType GROUND = new TrackingIdType("GROUND");
    public static final TrackingIdType USPS = new TrackingIdType("USPS");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static TrackingIdType fromString(String value) { return fromValue(value); }
    public static TrackingIdType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
