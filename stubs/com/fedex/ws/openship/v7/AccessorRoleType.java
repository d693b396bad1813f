/* Stand-in for Axis 1.4's enumeration AccessorRoleType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class AccessorRoleType {
    private static final java.util.Map<String, AccessorRoleType> table = new java.util.HashMap<>();
    private final String value;

    protected AccessorRoleType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final AccessorRoleType SHIPMENT_COMPLETOR = new AccessorRoleType("SHIPMENT_COMPLETOR");

    public String getValue() { return value; }
    public String toString() { return value; }
}
