/* Stand-in for Axis 1.4's enumeration LabelFormatType from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class LabelFormatType {
    private static final java.util.Map<String, LabelFormatType> table = new java.util.HashMap<>();
    private final String value;

    protected LabelFormatType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final LabelFormatType COMMON2D = new LabelFormatType("COMMON2D");

    public String getValue() { return value; }
    public String toString() { return value; }
}
