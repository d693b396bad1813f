/* Stand-in for Axis 1.4's enumeration TinType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Unlike the Axis 1.4 enumeration, which implements java.io.Serializable, this stub does not, so
 * its instances cannot be serialised.
 */
public class TinType {
    private static final java.util.Map<String, TinType> table = new java.util.HashMap<>();
    private final String value;

    protected TinType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final TinType BUSINESS_NATIONAL = new TinType("BUSINESS_NATIONAL");
    public static final TinType BUSINESS_STATE = new TinType("BUSINESS_STATE");
    public static final TinType BUSINESS_UNION = new TinType("BUSINESS_UNION");
    public static final TinType PERSONAL_NATIONAL = new TinType("PERSONAL_NATIONAL");
    public static final TinType PERSONAL_STATE = new TinType("PERSONAL_STATE");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static TinType fromString(String value) { return fromValue(value); }
    public static TinType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
