/* Stand-in for Axis 1.4's port interface ClosePortType from FedEx's Close Service v3 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.close.v3;

public interface ClosePortType extends java.rmi.Remote {
    public GroundCloseReply groundClose(GroundCloseRequest request) throws java.rmi.RemoteException;
    public SmartPostCloseReply smartPostClose(SmartPostCloseRequest request) throws java.rmi.RemoteException;
}
