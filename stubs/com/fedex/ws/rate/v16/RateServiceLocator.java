/* Stand-in for Axis 1.4's service locator RateServiceLocator from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here.
 * Its port is the in-process RateStandIn, which stands in for FedEx's server. */
package com.fedex.ws.rate.v16;

public class RateServiceLocator extends org.apache.axis.client.Service {

    public RatePortType getRateServicePort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new RateStandIn(portAddress);
    }
}
