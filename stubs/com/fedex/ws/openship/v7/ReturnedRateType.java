/* Stand-in for Axis 1.4's enumeration ReturnedRateType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class ReturnedRateType {
    private static final java.util.Map<String, ReturnedRateType> table = new java.util.HashMap<>();
    private final String value;

    protected ReturnedRateType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final ReturnedRateType PAYOR_ACCOUNT_PACKAGE = new ReturnedRateType("PAYOR_ACCOUNT_PACKAGE");

    public String getValue() { return value; }
    public String toString() { return value; }
}
