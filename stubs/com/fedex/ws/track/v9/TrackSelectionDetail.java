/* Stand-in for Axis 1.4's bean TrackSelectionDetail from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

public class TrackSelectionDetail {
    private TrackPackageIdentifier packageIdentifier;

    public TrackPackageIdentifier getPackageIdentifier() { return packageIdentifier; }
    public void setPackageIdentifier(TrackPackageIdentifier packageIdentifier) { this.packageIdentifier = packageIdentifier; }
}
