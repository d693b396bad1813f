/* Stand-in for Axis 1.4's enumeration AddressValidationChangeType from FedEx's Address Validation Service v2 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.addressvalidation.v2;

public class AddressValidationChangeType {
    private static final java.util.Map<String, AddressValidationChangeType> table = new java.util.HashMap<>();
    private final String value;

    protected AddressValidationChangeType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final AddressValidationChangeType ADDRESS_NOT_FOUND = new AddressValidationChangeType("ADDRESS_NOT_FOUND");
    public static final AddressValidationChangeType NORMALIZED = new AddressValidationChangeType("NORMALIZED");
    public static final AddressValidationChangeType NO_CHANGES = new AddressValidationChangeType("NO_CHANGES");

    public String getValue() { return value; }
    public String toString() { return value; }
}
