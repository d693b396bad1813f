/* Stand-in for Axis 1.4's enumeration B13AFilingOptionType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Unlike the Axis enumeration, this stub has no String value constants, hashCode override or type
 * metadata.
 */
public class B13AFilingOptionType {
    private static final java.util.Map<String, B13AFilingOptionType> table = new java.util.HashMap<>();
    private final String value;

    protected B13AFilingOptionType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final B13AFilingOptionType FILED_ELECTRONICALLY = new B13AFilingOptionType("FILED_ELECTRONICALLY");
    public static final B13AFilingOptionType MANUALLY_ATTACHED = new B13AFilingOptionType("MANUALLY_ATTACHED");
    public static final B13AFilingOptionType NOT_REQUIRED = new B13AFilingOptionType("NOT_REQUIRED");
    public static final B13AFilingOptionType SUMMARY_REPORTING = new B13AFilingOptionType("SUMMARY_REPORTING");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static B13AFilingOptionType fromString(String value) { return fromValue(value); }
    public static B13AFilingOptionType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
