/* Stand-in for Axis 1.4's enumeration RecipientCustomsIdType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Unlike the Axis class, it lacks Serializable, readResolve and the underscore-prefixed String
 * name constants.
 */
public class RecipientCustomsIdType {
    private static final java.util.Map<String, RecipientCustomsIdType> table = new java.util.HashMap<>();
    private final String value;

    protected RecipientCustomsIdType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final RecipientCustomsIdType COMPANY = new RecipientCustomsIdType("COMPANY");
    public static final RecipientCustomsIdType INDIVIDUAL = new RecipientCustomsIdType("INDIVIDUAL");
    public static final RecipientCustomsIdType PASSPORT = new RecipientCustomsIdType("PASSPORT");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static RecipientCustomsIdType fromString(String value) { return fromValue(value); }
    public static RecipientCustomsIdType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
