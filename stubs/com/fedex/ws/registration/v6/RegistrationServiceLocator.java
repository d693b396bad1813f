/* Stand-in for Axis 1.4's service locator RegistrationServiceLocator from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here.
 * Its port is the in-process RegistrationStandIn, which stands in for FedEx's server. */
package com.fedex.ws.registration.v6;

public class RegistrationServiceLocator extends org.apache.axis.client.Service {

    public RegistrationPortType getRegistrationServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new RegistrationStandIn(portAddress);
    }
}
