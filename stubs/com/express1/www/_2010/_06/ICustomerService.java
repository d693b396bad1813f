/* Stand-in for Axis 1.4's port interface ICustomerService
 * generated from Express 1's CustomerService web service (CustomerService.svc, namespace www.express1.com/2010/06), which no registry serves: the operations called here. */
package com.express1.www._2010._06;

import java.rmi.RemoteException;

import org.datacontract.schemas._2004._07.ExpressOne_Services.CustomerCredentials;

public interface ICustomerService extends java.rmi.Remote {

    CustomerCredentials getCustomerCredentials(String apiKey, String customerInfo) throws RemoteException;
}
