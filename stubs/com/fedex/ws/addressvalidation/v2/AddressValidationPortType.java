/* Stand-in for Axis 1.4's port interface AddressValidationPortType from FedEx's Address Validation Service v2 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.addressvalidation.v2;

public interface AddressValidationPortType extends java.rmi.Remote {
    public AddressValidationReply addressValidation(AddressValidationRequest request) throws java.rmi.RemoteException;
}
