/* Stand-in for Axis 1.4's bean TrackPackageIdentifier from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

public class TrackPackageIdentifier {
    private TrackIdentifierType type;
    private String value;

    public TrackPackageIdentifier() {
    }

    public TrackPackageIdentifier(TrackIdentifierType type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getValue() { return value; }
}
