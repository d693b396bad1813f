/* Stand-in for Axis 1.4's service locator SDCV32ServiceLocator
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here.
 * Its port is the in-process ISDCV32ServiceStandIn, which stands in for Express 1's Stamps-style server. */
package com.express1.www._2011._08;

public class SDCV32ServiceLocator extends org.apache.axis.client.Service {

    /**
     * Never null; the Axis locator returns null on an AxisFault.
     */
    public ISDCV32Service getBasicHttpBinding_ISDCV32Service(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new ISDCV32ServiceStandIn(portAddress);
    }
}
