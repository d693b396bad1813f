/* Stand-in for Axis 1.4's enumeration DangerousGoodsAccessibilityType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class DangerousGoodsAccessibilityType {
    private static final java.util.Map<String, DangerousGoodsAccessibilityType> table = new java.util.HashMap<>();
    private final String value;

    protected DangerousGoodsAccessibilityType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final DangerousGoodsAccessibilityType ACCESSIBLE = new DangerousGoodsAccessibilityType("ACCESSIBLE");
    public static final DangerousGoodsAccessibilityType INACCESSIBLE = new DangerousGoodsAccessibilityType("INACCESSIBLE");

    public String getValue() { return value; }
    public String toString() { return value; }
}
