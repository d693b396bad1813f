/* Stand-in for Axis 1.4's port interface TrackPortType from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

public interface TrackPortType extends java.rmi.Remote {
    public TrackReply track(TrackRequest request) throws java.rmi.RemoteException;
}
