/* Stand-in for Axis 1.4's port interface ShipPortType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public interface ShipPortType extends java.rmi.Remote {
    public ProcessShipmentReply processShipment(ProcessShipmentRequest request) throws java.rmi.RemoteException;
    public ShipmentReply validateShipment(ValidateShipmentRequest request) throws java.rmi.RemoteException;
    public ShipmentReply deleteShipment(DeleteShipmentRequest request) throws java.rmi.RemoteException;
}
