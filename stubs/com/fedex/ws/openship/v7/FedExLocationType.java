/* Stand-in for Axis 1.4's enumeration FedExLocationType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class FedExLocationType {
    private static final java.util.Map<String, FedExLocationType> table = new java.util.HashMap<>();
    private final String value;

    protected FedExLocationType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final FedExLocationType FEDEX_OFFICE = new FedExLocationType("FEDEX_OFFICE");

    public String getValue() { return value; }
    public String toString() { return value; }
}
