/* Stand-in for Axis 1.4's bean CompletedTrackDetail from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

public class CompletedTrackDetail {
    private TrackDetail[] trackDetails;

    public TrackDetail[] getTrackDetails() { return trackDetails; }
    public void setTrackDetails(TrackDetail[] trackDetails) { this.trackDetails = trackDetails; }
    public TrackDetail getTrackDetails(int i) { return this.trackDetails[i]; }
}
