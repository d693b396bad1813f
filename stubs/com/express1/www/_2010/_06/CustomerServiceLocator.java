/* Stand-in for Axis 1.4's service locator CustomerServiceLocator
 * generated from Express 1's CustomerService web service (CustomerService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here.
 * Its port is the in-process CustomerServiceStandIn, which stands in for Express 1's customer service. */
package com.express1.www._2010._06;

public class CustomerServiceLocator extends org.apache.axis.client.Service {

    public ICustomerService getBasicHttpBinding_ICustomerService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new CustomerServiceStandIn();
    }
}
