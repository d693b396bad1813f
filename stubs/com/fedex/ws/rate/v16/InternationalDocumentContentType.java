/* Stand-in for Axis 1.4's enumeration InternationalDocumentContentType from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class InternationalDocumentContentType {
    private static final java.util.Map<String, InternationalDocumentContentType> table = new java.util.HashMap<>();
    private final String value;

    protected InternationalDocumentContentType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final InternationalDocumentContentType DOCUMENTS_ONLY = new InternationalDocumentContentType("DOCUMENTS_ONLY");
    public static final InternationalDocumentContentType NON_DOCUMENTS = new InternationalDocumentContentType("NON_DOCUMENTS");

    public String getValue() { return value; }
    public String toString() { return value; }
}
