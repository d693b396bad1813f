/* Stand-in for Axis 1.4's port interface IInsuranceService
 * generated from Express 1's InsuranceService web service (InsuranceService.svc, namespace www.express1.com/2010/10), which no registry serves: the operations called here. */
package com.express1.www._2010._10;

import java.rmi.RemoteException;

public interface IInsuranceService extends java.rmi.Remote {

    PurchaseInsuranceResponse purchaseInsurance(AuthenticationInfo authenticationInfo, PurchaseInsuranceRequest request) throws RemoteException;

    void voidInsurance(AuthenticationInfo authenticationInfo, String recordedShipmentId, int voidReason) throws RemoteException;
}
