/* Stand-in for Axis 1.4's service locator CloseServiceLocator from FedEx's Close Service v3 WSDL, which no registry serves: the members used here.
 * Its port is the in-process CloseStandIn, which stands in for FedEx's server. */
package com.fedex.ws.close.v3;

public class CloseServiceLocator extends org.apache.axis.client.Service {

    public ClosePortType getCloseServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new CloseStandIn(portAddress);
    }
}
