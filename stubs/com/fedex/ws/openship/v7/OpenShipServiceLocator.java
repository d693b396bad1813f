/* Stand-in for Axis 1.4's service locator OpenShipServiceLocator from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here.
 * Its port is the in-process OpenShipStandIn, which stands in for FedEx's server. */
package com.fedex.ws.openship.v7;

public class OpenShipServiceLocator extends org.apache.axis.client.Service {

    public OpenShipPortType getOpenShipServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new OpenShipStandIn(portAddress);
    }
}
