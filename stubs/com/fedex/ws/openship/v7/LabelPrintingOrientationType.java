/* Stand-in for Axis 1.4's enumeration LabelPrintingOrientationType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class LabelPrintingOrientationType {
    private static final java.util.Map<String, LabelPrintingOrientationType> table = new java.util.HashMap<>();
    private final String value;

    protected LabelPrintingOrientationType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final LabelPrintingOrientationType TOP_EDGE_OF_TEXT_FIRST = new LabelPrintingOrientationType("TOP_EDGE_OF_TEXT_FIRST");

    public String getValue() { return value; }
    public String toString() { return value; }
}
