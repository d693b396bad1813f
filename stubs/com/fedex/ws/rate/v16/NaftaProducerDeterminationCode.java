/* Stand-in for Axis 1.4's enumeration NaftaProducerDeterminationCode from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class NaftaProducerDeterminationCode {
    private static final java.util.Map<String, NaftaProducerDeterminationCode> table = new java.util.HashMap<>();
    private final String value;

    protected NaftaProducerDeterminationCode(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final NaftaProducerDeterminationCode NO_1 = new NaftaProducerDeterminationCode("NO_1");
    public static final NaftaProducerDeterminationCode NO_2 = new NaftaProducerDeterminationCode("NO_2");
    public static final NaftaProducerDeterminationCode NO_3 = new NaftaProducerDeterminationCode("NO_3");
    public static final NaftaProducerDeterminationCode YES = new NaftaProducerDeterminationCode("YES");

    public String getValue() { return value; }
    public String toString() { return value; }
}
