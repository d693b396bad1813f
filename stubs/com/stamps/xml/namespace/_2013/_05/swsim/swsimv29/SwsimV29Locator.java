/* Stand-in for Axis 1.4's service locator SwsimV29Locator
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here.
 * Its port is the in-process SwsimV29SoapStandIn, which stands in for the Stamps.com server. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

public class SwsimV29Locator extends org.apache.axis.client.Service {

    public SwsimV29Soap getSwsimV29Soap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new SwsimV29SoapStandIn(portAddress);
    }
}
