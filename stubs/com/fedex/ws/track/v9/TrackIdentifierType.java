/* Stand-in for Axis 1.4's enumeration TrackIdentifierType from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

public class TrackIdentifierType {
    private static final java.util.Map<String, TrackIdentifierType> table = new java.util.HashMap<>();
    private final String value;

    protected TrackIdentifierType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final TrackIdentifierType TRACKING_NUMBER_OR_DOORTAG = new TrackIdentifierType("TRACKING_NUMBER_OR_DOORTAG");

    public String getValue() { return value; }
    public String toString() { return value; }
}
