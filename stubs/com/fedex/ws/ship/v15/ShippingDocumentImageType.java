/* Stand-in for Axis 1.4's enumeration ShippingDocumentImageType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class ShippingDocumentImageType {
    private static final java.util.Map<String, ShippingDocumentImageType> table = new java.util.HashMap<>();
    private final String value;

    protected ShippingDocumentImageType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final ShippingDocumentImageType PDF = new ShippingDocumentImageType("PDF");
    public static final ShippingDocumentImageType PNG = new ShippingDocumentImageType("PNG");

    public String getValue() { return value; }
    public String toString() { return value; }
}
