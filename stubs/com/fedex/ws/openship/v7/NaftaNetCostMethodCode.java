/* Stand-in for Axis 1.4's enumeration NaftaNetCostMethodCode from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class NaftaNetCostMethodCode {
    private static final java.util.Map<String, NaftaNetCostMethodCode> table = new java.util.HashMap<>();
    private final String value;

    protected NaftaNetCostMethodCode(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final NaftaNetCostMethodCode NC = new NaftaNetCostMethodCode("NC");
    public static final NaftaNetCostMethodCode NO = new NaftaNetCostMethodCode("NO");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static NaftaNetCostMethodCode fromString(String value) { return fromValue(value); }
    public static NaftaNetCostMethodCode fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
