/* Stand-in for Axis 1.4's service locator AddressValidationServiceLocator from FedEx's Address Validation Service v2 WSDL, which no registry serves: the members used here.
 * Its port is the in-process AddressValidationStandIn, which stands in for FedEx's server. */
package com.fedex.ws.addressvalidation.v2;

public class AddressValidationServiceLocator extends org.apache.axis.client.Service {

    /**
     * Never null; the Axis locator returns null on an AxisFault.
     */
    public AddressValidationPortType getAddressValidationServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new AddressValidationStandIn(portAddress);
    }
}
