/* Stand-in for Axis 1.4's enumeration TransitTimeType from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * Unlike the Axis enumeration, whose hashCode is the hash of its value string, this stub keeps
 * Object's identity hashCode.
 */
public class TransitTimeType {
    private static final java.util.Map<String, TransitTimeType> table = new java.util.HashMap<>();
    private final String value;

    protected TransitTimeType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final TransitTimeType EIGHT_DAYS = new TransitTimeType("EIGHT_DAYS");
    public static final TransitTimeType FIVE_DAYS = new TransitTimeType("FIVE_DAYS");
    public static final TransitTimeType FOUR_DAYS = new TransitTimeType("FOUR_DAYS");
    public static final TransitTimeType NINE_DAYS = new TransitTimeType("NINE_DAYS");
    public static final TransitTimeType ONE_DAY = new TransitTimeType("ONE_DAY");
    public static final TransitTimeType SEVEN_DAYS = new TransitTimeType("SEVEN_DAYS");
    public static final TransitTimeType SIX_DAYS = new TransitTimeType("SIX_DAYS");
    public static final TransitTimeType TEN_DAYS = new TransitTimeType("TEN_DAYS");
    public static final TransitTimeType THREE_DAYS = new TransitTimeType("THREE_DAYS");
    public static final TransitTimeType TWO_DAYS = new TransitTimeType("TWO_DAYS");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static TransitTimeType fromString(String value) { return fromValue(value); }
    public static TransitTimeType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
