/* Stand-in for Axis 1.4's enumeration BrokerType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class BrokerType {
    private static final java.util.Map<String, BrokerType> table = new java.util.HashMap<>();
    private final String value;

    protected BrokerType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final BrokerType IMPORT = new BrokerType("IMPORT");

    public String getValue() { return value; }
    public String toString() { return value; }
}
