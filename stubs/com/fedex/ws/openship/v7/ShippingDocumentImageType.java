/* Stand-in for Axis 1.4's enumeration ShippingDocumentImageType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class ShippingDocumentImageType {
    private static final java.util.Map<String, ShippingDocumentImageType> table = new java.util.HashMap<>();
    private final String value;

    protected ShippingDocumentImageType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final ShippingDocumentImageType PNG = new ShippingDocumentImageType("PNG");

    public String getValue() { return value; }
    public String toString() { return value; }
}
