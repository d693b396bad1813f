/* Stand-in for Axis 1.4's enumeration ServiceType from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * Lookup matches Axis, with fromValue and fromString throwing IllegalArgumentException on unknown
 * text, but this class is not Serializable, unlike the Axis-generated one, whose readResolve
 * returns the matching constant after deserialization.
 */
public class ServiceType {
    private static final java.util.Map<String, ServiceType> table = new java.util.HashMap<>();
    private final String value;

    protected ServiceType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final ServiceType FEDEX_1_DAY_FREIGHT = new ServiceType("FEDEX_1_DAY_FREIGHT");
    public static final ServiceType FEDEX_2_DAY = new ServiceType("FEDEX_2_DAY");
    public static final ServiceType FEDEX_2_DAY_AM = new ServiceType("FEDEX_2_DAY_AM");
    public static final ServiceType FEDEX_2_DAY_FREIGHT = new ServiceType("FEDEX_2_DAY_FREIGHT");
    public static final ServiceType FEDEX_3_DAY_FREIGHT = new ServiceType("FEDEX_3_DAY_FREIGHT");
    public static final ServiceType FEDEX_EXPRESS_SAVER = new ServiceType("FEDEX_EXPRESS_SAVER");
    public static final ServiceType FEDEX_GROUND = new ServiceType("FEDEX_GROUND");
    public static final ServiceType FIRST_OVERNIGHT = new ServiceType("FIRST_OVERNIGHT");
    public static final ServiceType GROUND_HOME_DELIVERY = new ServiceType("GROUND_HOME_DELIVERY");
    public static final ServiceType INTERNATIONAL_ECONOMY = new ServiceType("INTERNATIONAL_ECONOMY");
    public static final ServiceType INTERNATIONAL_ECONOMY_FREIGHT = new ServiceType("INTERNATIONAL_ECONOMY_FREIGHT");
    public static final ServiceType INTERNATIONAL_FIRST = new ServiceType("INTERNATIONAL_FIRST");
    public static final ServiceType INTERNATIONAL_PRIORITY = new ServiceType("INTERNATIONAL_PRIORITY");
    public static final ServiceType INTERNATIONAL_PRIORITY_FREIGHT = new ServiceType("INTERNATIONAL_PRIORITY_FREIGHT");
    public static final ServiceType PRIORITY_OVERNIGHT = new ServiceType("PRIORITY_OVERNIGHT");
    public static final ServiceType SMART_POST = new ServiceType("SMART_POST");
    public static final ServiceType STANDARD_OVERNIGHT = new ServiceType("STANDARD_OVERNIGHT");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static ServiceType fromString(String value) { return fromValue(value); }
    public static ServiceType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
