/*
 * Stand-in for Express 1's insurance service, not Express 1's code: the in-process port that InsuranceServiceLocator
 * returns, written from the project's caller (express1.ws.InsuranceService). standin.Express1Server checks the
 * account and the shipment, records the insured shipment and voids it; a refusal comes back as an AxisFault.
 */
package com.express1.www._2010._10;

import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

import standin.Express1Server;

class InsuranceServiceStandIn extends org.apache.axis.client.Stub implements IInsuranceService {

    public PurchaseInsuranceResponse purchaseInsurance(AuthenticationInfo a, PurchaseInsuranceRequest request) throws RemoteException {
        try {
            String[] record = Express1Server.EXPRESS1.purchaseInsurance(a.getApiKey(), a.getAccountID(), a.getPassPhrase(),
                    request.getTrackingNumber(), request.getDeclaredValue(), request.getRatePer100());
            PurchaseInsuranceResponse response = new PurchaseInsuranceResponse();
            response.setRecordedShipmentId(record[0]);
            response.setResponseReasonCode(record[1]);
            return response;
        } catch (Express1Server.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    /**
     * voidReason is dropped here, while the Axis port sends it with the call.
     */
    public void voidInsurance(AuthenticationInfo a, String recordedShipmentId, int voidReason) throws RemoteException {
        try {
            Express1Server.EXPRESS1.voidInsurance(a.getApiKey(), a.getAccountID(), a.getPassPhrase(), recordedShipmentId);
        } catch (Express1Server.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }
}
