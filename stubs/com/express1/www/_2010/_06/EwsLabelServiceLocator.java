/* Stand-in for Axis 1.4's service locator EwsLabelServiceLocator
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here.
 * Its port is the in-process EwsLabelServiceStandIn, which stands in for Express 1's Endicia-style server. */
package com.express1.www._2010._06;

public class EwsLabelServiceLocator extends org.apache.axis.client.Service {
    private java.lang.String BasicHttpBinding_IEwsLabelService_address = "https://service.express1.com/Services/EwsLabelService.svc";

    public void setBasicHttpBinding_IEwsLabelServiceEndpointAddress(java.lang.String address) {
        BasicHttpBinding_IEwsLabelService_address = address;
    }

    public IEwsLabelService getBasicHttpBinding_IEwsLabelService() throws javax.xml.rpc.ServiceException {
        return new EwsLabelServiceStandIn();
    }
}
