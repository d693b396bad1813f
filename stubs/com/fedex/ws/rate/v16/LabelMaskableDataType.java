/* Stand-in for Axis 1.4's enumeration LabelMaskableDataType from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class LabelMaskableDataType {
    private static final java.util.Map<String, LabelMaskableDataType> table = new java.util.HashMap<>();
    private final String value;

    protected LabelMaskableDataType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final LabelMaskableDataType CUSTOMS_VALUE = new LabelMaskableDataType("CUSTOMS_VALUE");
    public static final LabelMaskableDataType DUTIES_AND_TAXES_PAYOR_ACCOUNT_NUMBER = new LabelMaskableDataType("DUTIES_AND_TAXES_PAYOR_ACCOUNT_NUMBER");
    public static final LabelMaskableDataType SHIPPER_ACCOUNT_NUMBER = new LabelMaskableDataType("SHIPPER_ACCOUNT_NUMBER");
    public static final LabelMaskableDataType TERMS_AND_CONDITIONS = new LabelMaskableDataType("TERMS_AND_CONDITIONS");
    public static final LabelMaskableDataType TRANSPORTATION_CHARGES_PAYOR_ACCOUNT_NUMBER = new LabelMaskableDataType("TRANSPORTATION_CHARGES_PAYOR_ACCOUNT_NUMBER");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static LabelMaskableDataType fromString(String value) { return fromValue(value); }
    public static LabelMaskableDataType fromValue(String value) {
        // An unknown value throws IllegalArgumentException with that value as its message here,
        // while the Axis-generated fromValue throws it with no message.
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
