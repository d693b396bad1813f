/* Stand-in for Axis 1.4's enumeration CspType from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

public class CspType {
    /**
     * Never read; Axis adds fromValue.
     */
    private static final java.util.Map<String, CspType> table = new java.util.HashMap<>();
    private final String value;

    protected CspType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final CspType CERTIFIED_SOLUTION_PROVIDER = new CspType("CERTIFIED_SOLUTION_PROVIDER");

    public String getValue() { return value; }
    public String toString() { return value; }
}
