/* Stand-in for Axis 1.4's enumeration NaftaPreferenceCriterionCode from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Unlike the Axis enumeration, this stub has no String value constants, hashCode override or type
 * metadata.
 */
public class NaftaPreferenceCriterionCode {
    private static final java.util.Map<String, NaftaPreferenceCriterionCode> table = new java.util.HashMap<>();
    private final String value;

    protected NaftaPreferenceCriterionCode(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final NaftaPreferenceCriterionCode A = new NaftaPreferenceCriterionCode("A");
    public static final NaftaPreferenceCriterionCode B = new NaftaPreferenceCriterionCode("B");
    public static final NaftaPreferenceCriterionCode C = new NaftaPreferenceCriterionCode("C");
    public static final NaftaPreferenceCriterionCode D = new NaftaPreferenceCriterionCode("D");
    public static final NaftaPreferenceCriterionCode E = new NaftaPreferenceCriterionCode("E");
    public static final NaftaPreferenceCriterionCode F = new NaftaPreferenceCriterionCode("F");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static NaftaPreferenceCriterionCode fromString(String value) { return fromValue(value); }
    public static NaftaPreferenceCriterionCode fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
