/* Stand-in for Axis 1.4's enumeration CodCollectionType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class CodCollectionType {
    private static final java.util.Map<String, CodCollectionType> table = new java.util.HashMap<>();
    private final String value;

    protected CodCollectionType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final CodCollectionType ANY = new CodCollectionType("ANY");
    public static final CodCollectionType GUARANTEED_FUNDS = new CodCollectionType("GUARANTEED_FUNDS");

    public String getValue() { return value; }
    public String toString() { return value; }
}
