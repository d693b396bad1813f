/* Stand-in for Axis 1.4's port interface OpenShipPortType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public interface OpenShipPortType extends java.rmi.Remote {
    public CreateOpenShipmentReply createOpenShipment(CreateOpenShipmentRequest request) throws java.rmi.RemoteException;
    public DeletePendingShipmentReply deletePendingShipment(DeletePendingShipmentRequest request) throws java.rmi.RemoteException;
}
