/* Stand-in for Axis 1.4's enumeration LinearUnits from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class LinearUnits {
    private static final java.util.Map<String, LinearUnits> table = new java.util.HashMap<>();
    private final String value;

    protected LinearUnits(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final LinearUnits CM = new LinearUnits("CM");
    public static final LinearUnits IN = new LinearUnits("IN");

    public String getValue() { return value; }
    public String toString() { return value; }
}
