/*
 * Stand-in for Express 1's customer service, not Express 1's code: the in-process port that CustomerServiceLocator
 * returns, written from the project's caller (express1.ws.CustomerService). The credentials come from
 * standin.Express1Server, which reads the customer information and opens the customer's account on the backend of
 * its franchise; a refusal comes back as an AxisFault.
 */
package com.express1.www._2010._06;

import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.datacontract.schemas._2004._07.ExpressOne_Services.CustomerCredentials;

import standin.Express1Server;

class CustomerServiceStandIn extends org.apache.axis.client.Stub implements ICustomerService {

    public CustomerCredentials getCustomerCredentials(String apiKey, String customerInfo) throws RemoteException {
        try {
            String[] credentials = Express1Server.EXPRESS1.credentials(apiKey, customerInfo);
            CustomerCredentials reply = new CustomerCredentials();
            reply.setAccountID(credentials[0]);
            reply.setPassPhrase(credentials[1]);
            return reply;
        } catch (Express1Server.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }
}
