/* Stand-in for Axis 1.4's enumeration SmartPostAncillaryEndorsementType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Unlike the Axis enumeration, this stub has no underscore-prefixed String constant for each
 * value. Its fromValue and fromString lookups act as the generated ones do.
 */
public class SmartPostAncillaryEndorsementType {
    private static final java.util.Map<String, SmartPostAncillaryEndorsementType> table = new java.util.HashMap<>();
    private final String value;

    protected SmartPostAncillaryEndorsementType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final SmartPostAncillaryEndorsementType ADDRESS_CORRECTION = new SmartPostAncillaryEndorsementType("ADDRESS_CORRECTION");
    public static final SmartPostAncillaryEndorsementType CARRIER_LEAVE_IF_NO_RESPONSE = new SmartPostAncillaryEndorsementType("CARRIER_LEAVE_IF_NO_RESPONSE");
    public static final SmartPostAncillaryEndorsementType CHANGE_SERVICE = new SmartPostAncillaryEndorsementType("CHANGE_SERVICE");
    public static final SmartPostAncillaryEndorsementType FORWARDING_SERVICE = new SmartPostAncillaryEndorsementType("FORWARDING_SERVICE");
    public static final SmartPostAncillaryEndorsementType RETURN_SERVICE = new SmartPostAncillaryEndorsementType("RETURN_SERVICE");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static SmartPostAncillaryEndorsementType fromString(String value) { return fromValue(value); }
    public static SmartPostAncillaryEndorsementType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
