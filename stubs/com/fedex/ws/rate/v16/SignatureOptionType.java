/* Stand-in for Axis 1.4's enumeration SignatureOptionType from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class SignatureOptionType {
    /**
     * Never read: no fromValue here, unlike Axis.
     */
    private static final java.util.Map<String, SignatureOptionType> table = new java.util.HashMap<>();
    private final String value;

    protected SignatureOptionType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final SignatureOptionType ADULT = new SignatureOptionType("ADULT");
    public static final SignatureOptionType DIRECT = new SignatureOptionType("DIRECT");
    public static final SignatureOptionType INDIRECT = new SignatureOptionType("INDIRECT");
    public static final SignatureOptionType NO_SIGNATURE_REQUIRED = new SignatureOptionType("NO_SIGNATURE_REQUIRED");

    public String getValue() { return value; }
    public String toString() { return value; }
}
