/* Stand-in for Axis 1.4's enumeration ShippingDocumentStockType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class ShippingDocumentStockType {
    private static final java.util.Map<String, ShippingDocumentStockType> table = new java.util.HashMap<>();
    private final String value;

    protected ShippingDocumentStockType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final ShippingDocumentStockType value8 = new ShippingDocumentStockType("PAPER_LETTER");

    public String getValue() { return value; }
    public String toString() { return value; }
}
