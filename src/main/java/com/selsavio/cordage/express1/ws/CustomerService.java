/*
 * Wraps the remote customer web service. The constructor binds a stub to the test or live endpoint
 * chosen by the environment. getCustomerCredentials then sends the environment's API key together
 * with newly encrypted customer info.
 */
package com.selsavio.cordage.express1.ws;

import com.express1.www._2010._06.CustomerServiceLocator;
import com.express1.www._2010._06.ICustomerService;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.datacontract.schemas._2004._07.ExpressOne_Services.CustomerCredentials;
import org.jetbrains.annotations.NotNull;

public class CustomerService {

	private static final String TEST_URL = "http://www.express1dev.com/Services/CustomerService.svc";
	private static final String LIVE_URL = "https://service.express1.com/Services/CustomerService.svc";
	
	private Environment environment;
	private ICustomerService service;

	public CustomerService(@NotNull Environment environment) throws ServiceException {
		this.environment = environment;
		CustomerServiceLocator locator = new CustomerServiceLocator();
		try {
			service = locator.getBasicHttpBinding_ICustomerService(
					new URL(environment.isTestEnvironment ? TEST_URL : LIVE_URL));
		} catch (MalformedURLException e) {
			// Both endpoint URLs are constants, so a malformed one is raised as an unchecked error
			// rather than a checked failure.
			throw new AssertionError("Check URL: " + e.getMessage());
		}
	}

	public CustomerCredentials getCustomerCredentials() throws RemoteException {
		// The info is sent as plain Base64, not URL-encoded, because it is a call argument.
		return service.getCustomerCredentials(environment.apiKey, new CustomerInfo(environment).encodedBase64Encoded());
	}

}
