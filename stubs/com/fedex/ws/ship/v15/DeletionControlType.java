/* Stand-in for Axis 1.4's enumeration DeletionControlType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class DeletionControlType {
    private static final java.util.Map<String, DeletionControlType> table = new java.util.HashMap<>();
    private final String value;

    protected DeletionControlType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final DeletionControlType DELETE_ALL_PACKAGES = new DeletionControlType("DELETE_ALL_PACKAGES");
    public static final DeletionControlType DELETE_ONE_PACKAGE = new DeletionControlType("DELETE_ONE_PACKAGE");

    public String getValue() { return value; }
    public String toString() { return value; }
}
