/* Stand-in for Axis 1.4's port interface IEwsLabelService
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the operations called here. */
package com.express1.www._2010._06;

import java.rmi.RemoteException;

public interface IEwsLabelService extends java.rmi.Remote {

    PostageRatesResponse calculatePostageRates(PostageRatesRequest postageRatesRequest) throws RemoteException;

    LabelRequestResponse getPostageLabel(LabelRequest labelRequest) throws RemoteException;

    AccountStatusResponse getAccountStatus(AccountStatusRequest accountStatusRequest) throws RemoteException;

    RecreditRequestResponse buyPostage(RecreditRequest recreditRequest) throws RemoteException;

    /**
     * @return the RefundResponse XML of a RefundRequest XML
     */
    String refundRequest(String refundRequestXml) throws RemoteException;

    /**
     * @return the SCANResponse XML of a SCANRequest XML
     */
    String SCANRequest(String scanRequestXml) throws RemoteException;
}
