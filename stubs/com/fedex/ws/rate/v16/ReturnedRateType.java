/* Stand-in for Axis 1.4's enumeration ReturnedRateType from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class ReturnedRateType {
    /**
     * Never read: this stub lacks the Axis fromValue lookup.
     */
    private static final java.util.Map<String, ReturnedRateType> table = new java.util.HashMap<>();
    private final String value;

    protected ReturnedRateType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final ReturnedRateType PAYOR_ACCOUNT_PACKAGE = new ReturnedRateType("PAYOR_ACCOUNT_PACKAGE");
    public static final ReturnedRateType PAYOR_ACCOUNT_SHIPMENT = new ReturnedRateType("PAYOR_ACCOUNT_SHIPMENT");
    public static final ReturnedRateType PREFERRED_ACCOUNT_PACKAGE = new ReturnedRateType("PREFERRED_ACCOUNT_PACKAGE");
    public static final ReturnedRateType PREFERRED_ACCOUNT_SHIPMENT = new ReturnedRateType("PREFERRED_ACCOUNT_SHIPMENT");

    public String getValue() { return value; }
    public String toString() { return value; }
}
