/* Stand-in for Axis 1.4's enumeration ReturnType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class ReturnType {
    private static final java.util.Map<String, ReturnType> table = new java.util.HashMap<>();
    private final String value;

    protected ReturnType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final ReturnType PENDING = new ReturnType("PENDING");
    public static final ReturnType PRINT_RETURN_LABEL = new ReturnType("PRINT_RETURN_LABEL");

    public String getValue() { return value; }
    public String toString() { return value; }
}
