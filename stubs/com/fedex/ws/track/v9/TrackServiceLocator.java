/* Stand-in for Axis 1.4's service locator TrackServiceLocator from FedEx's Track Service v9 WSDL, which no registry serves: the members used here.
 * Its port is the in-process TrackStandIn, which stands in for FedEx's server. */
package com.fedex.ws.track.v9;

public class TrackServiceLocator extends org.apache.axis.client.Service {

    /**
     * Axis's locator returns null if building its stub fails; this never does.
     */
    public TrackPortType getTrackServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new TrackStandIn(portAddress);
    }
}
