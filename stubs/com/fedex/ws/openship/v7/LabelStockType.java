/* Stand-in for Axis 1.4's enumeration LabelStockType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class LabelStockType {
    private static final java.util.Map<String, LabelStockType> table = new java.util.HashMap<>();
    private final String value;

    protected LabelStockType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final LabelStockType value1 = new LabelStockType("PAPER_4X6");

    public String getValue() { return value; }
    public String toString() { return value; }
}
