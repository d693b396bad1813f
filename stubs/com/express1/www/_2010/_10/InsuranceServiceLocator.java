/* Stand-in for Axis 1.4's service locator InsuranceServiceLocator
 * generated from Express 1's InsuranceService web service (InsuranceService.svc, namespace www.express1.com/2010/10), which no registry serves: the members used here.
 * Its port is the in-process InsuranceServiceStandIn, which stands in for Express 1's insurance service. */
package com.express1.www._2010._10;

public class InsuranceServiceLocator extends org.apache.axis.client.Service {

    public IInsuranceService getBasicHttpBinding_IInsuranceService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        return new InsuranceServiceStandIn();
    }
}
