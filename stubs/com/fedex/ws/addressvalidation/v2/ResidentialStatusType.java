/* Stand-in for Axis 1.4's enumeration ResidentialStatusType from FedEx's Address Validation Service v2 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.addressvalidation.v2;

public class ResidentialStatusType {
    private static final java.util.Map<String, ResidentialStatusType> table = new java.util.HashMap<>();
    private final String value;

    protected ResidentialStatusType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final ResidentialStatusType BUSINESS = new ResidentialStatusType("BUSINESS");
    public static final ResidentialStatusType RESIDENTIAL = new ResidentialStatusType("RESIDENTIAL");
    public static final ResidentialStatusType UNDETERMINED = new ResidentialStatusType("UNDETERMINED");

    public String getValue() { return value; }
    public String toString() { return value; }
}
