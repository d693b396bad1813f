/* Stand-in for Axis 1.4's enumeration CustomerReferenceType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Maps each constant's text to its instance, and fromValue throws IllegalArgumentException
 * carrying the unknown text as its message, where the Axis enumeration throws one with no message.
 */
public class CustomerReferenceType {
    private static final java.util.Map<String, CustomerReferenceType> table = new java.util.HashMap<>();
    private final String value;

    protected CustomerReferenceType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final CustomerReferenceType BILL_OF_LADING = new CustomerReferenceType("BILL_OF_LADING");
    public static final CustomerReferenceType CUSTOMER_REFERENCE = new CustomerReferenceType("CUSTOMER_REFERENCE");
    public static final CustomerReferenceType DEPARTMENT_NUMBER = new CustomerReferenceType("DEPARTMENT_NUMBER");
    public static final CustomerReferenceType INVOICE_NUMBER = new CustomerReferenceType("INVOICE_NUMBER");
    public static final CustomerReferenceType P_O_NUMBER = new CustomerReferenceType("P_O_NUMBER");
    public static final CustomerReferenceType SHIPMENT_INTEGRITY = new CustomerReferenceType("SHIPMENT_INTEGRITY");
    public static final CustomerReferenceType STORE_NUMBER = new CustomerReferenceType("STORE_NUMBER");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static CustomerReferenceType fromString(String value) { return fromValue(value); }
    public static CustomerReferenceType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
