/* Stand-in for Axis 1.4's enumeration PaymentType from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class PaymentType {
    private static final java.util.Map<String, PaymentType> table = new java.util.HashMap<>();
    private final String value;

    protected PaymentType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final PaymentType COLLECT = new PaymentType("COLLECT");
    public static final PaymentType RECIPIENT = new PaymentType("RECIPIENT");
    public static final PaymentType SENDER = new PaymentType("SENDER");
    public static final PaymentType THIRD_PARTY = new PaymentType("THIRD_PARTY");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static PaymentType fromString(String value) { return fromValue(value); }
    public static PaymentType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
