/* Stand-in for Axis 1.4's enumeration TrackRequestProcessingOptionType from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

public class TrackRequestProcessingOptionType {
    private static final java.util.Map<String, TrackRequestProcessingOptionType> table = new java.util.HashMap<>();
    private final String value;

    protected TrackRequestProcessingOptionType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final TrackRequestProcessingOptionType INCLUDE_DETAILED_SCANS = new TrackRequestProcessingOptionType("INCLUDE_DETAILED_SCANS");

    public String getValue() { return value; }
    public String toString() { return value; }
}
