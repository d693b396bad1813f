/* Stand-in for Axis 1.4's service locator ShipServiceLocator from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here.
 * Its port is the in-process ShipStandIn, which stands in for FedEx's server. */
package com.fedex.ws.ship.v15;

public class ShipServiceLocator extends org.apache.axis.client.Service {

    public ShipPortType getShipServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new ShipStandIn(portAddress);
    }
}
