/* Stand-in for Axis 1.4's enumeration ReturnedShippingDocumentType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Unlike the Axis enumeration, this stub has no underscore-prefixed String constant for each
 * value, so only the typed constants exist.
 */
public class ReturnedShippingDocumentType {
    private static final java.util.Map<String, ReturnedShippingDocumentType> table = new java.util.HashMap<>();
    private final String value;

    protected ReturnedShippingDocumentType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final ReturnedShippingDocumentType CERTIFICATE_OF_ORIGIN = new ReturnedShippingDocumentType("CERTIFICATE_OF_ORIGIN");
    public static final ReturnedShippingDocumentType COMMERCIAL_INVOICE = new ReturnedShippingDocumentType("COMMERCIAL_INVOICE");
    public static final ReturnedShippingDocumentType EXPORT_DECLARATION = new ReturnedShippingDocumentType("EXPORT_DECLARATION");
    public static final ReturnedShippingDocumentType NAFTA_CERTIFICATE_OF_ORIGIN = new ReturnedShippingDocumentType("NAFTA_CERTIFICATE_OF_ORIGIN");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static ReturnedShippingDocumentType fromString(String value) { return fromValue(value); }
    public static ReturnedShippingDocumentType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
