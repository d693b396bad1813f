/* Stand-in for Axis 1.4's enumeration AlcoholRecipientType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class AlcoholRecipientType {
    private static final java.util.Map<String, AlcoholRecipientType> table = new java.util.HashMap<>();
    private final String value;

    protected AlcoholRecipientType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final AlcoholRecipientType LICENSEE = new AlcoholRecipientType("LICENSEE");

    public String getValue() { return value; }
    public String toString() { return value; }
}
