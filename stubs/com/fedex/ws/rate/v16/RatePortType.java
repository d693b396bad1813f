/* Stand-in for Axis 1.4's port interface RatePortType from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public interface RatePortType extends java.rmi.Remote {
    public RateReply getRates(RateRequest request) throws java.rmi.RemoteException;
}
