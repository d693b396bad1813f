/* Stand-in for Axis 1.4's enumeration RequestedShippingDocumentType from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * Lacks the fromValue and fromString lookups and the Serializable support of the Axis-generated
 * enumeration.
 */
public class RequestedShippingDocumentType {
    private static final java.util.Map<String, RequestedShippingDocumentType> table = new java.util.HashMap<>();
    private final String value;

    protected RequestedShippingDocumentType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final RequestedShippingDocumentType CERTIFICATE_OF_ORIGIN = new RequestedShippingDocumentType("CERTIFICATE_OF_ORIGIN");
    public static final RequestedShippingDocumentType COMMERCIAL_INVOICE = new RequestedShippingDocumentType("COMMERCIAL_INVOICE");
    public static final RequestedShippingDocumentType EXPORT_DECLARATION = new RequestedShippingDocumentType("EXPORT_DECLARATION");
    public static final RequestedShippingDocumentType NAFTA_CERTIFICATE_OF_ORIGIN = new RequestedShippingDocumentType("NAFTA_CERTIFICATE_OF_ORIGIN");

    public String getValue() { return value; }
    public String toString() { return value; }
}
