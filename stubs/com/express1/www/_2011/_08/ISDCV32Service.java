/* Stand-in for Axis 1.4's port interface ISDCV32Service
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the operations called here. */
package com.express1.www._2011._08;

import com.express1.www._2011._08.holders.AccountInfoHolder;
import com.express1.www._2011._08.holders.AddressHolder;
import com.express1.www._2011._08.holders.ArrayOfAddressHolder;
import com.express1.www._2011._08.holders.ArrayOfBase64BinaryHolder;
import com.express1.www._2011._08.holders.ArrayOfRateV11Holder;
import com.express1.www._2011._08.holders.ArrayOfStringHolder;
import com.express1.www._2011._08.holders.PostageBalanceHolder;
import com.express1.www._2011._08.holders.PurchaseStatusHolder;
import com.express1.www._2011._08.holders.RateV11Holder;
import com.express1.www._2011._08.holders.ResidentialDeliveryIndicatorTypeHolder;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

/**
 * Declares the SDCV32 port's calls, each returning void: results come back through holder
 * arguments, whose public value field the port sets, so a caller creates each holder before the
 * call and reads value after it; createIndicium's rate and integratorTxID are holders too, so they
 * can carry values both in and out.
 */
public interface ISDCV32Service extends java.rmi.Remote {

    void getRates(Credentials credentials, RateV11 rate, StringHolder getRatesResult, ArrayOfRateV11Holder rates) throws RemoteException;

    void cleanseAddress(Credentials credentials, AddressHolder address, StatusCodes statusCodes, StringHolder cleanseAddressResult,
                        BooleanHolder addressMatch, BooleanHolder cityStateZipOK,
                        ResidentialDeliveryIndicatorTypeHolder residentialDeliveryIndicator, ArrayOfAddressHolder candidateAddresses) throws RemoteException;

    void createIndicium(Credentials credentials, StringHolder integratorTxID, StringHolder trackingNumber, RateV11Holder rate,
                        Address from, Address to, String customerID, CustomsV2 customs, Boolean sampleOnly, ImageType imageType,
                        EltronPrinterDPIType eltronPrinterDPIType, String memo, int costCodeId, String recipientEmail,
                        boolean deliveryNotification, boolean shipmentNotificationCC, boolean shipmentNotificationCCToMain,
                        boolean shipmentNotificationFromCompany, boolean shipmentNotificationCompanyInSubject, int rotationDegrees,
                        int horizontalOffset, int verticalOffset, int printDensity, Boolean printMemo, boolean printInstructions,
                        boolean requestPostageHash, NonDeliveryOption nonDeliveryOption, boolean returnLabel, PaperSizeV1 paperSize,
                        StringHolder createIndiciumResult, StringHolder stampsTxID, StringHolder URL, PostageBalanceHolder postageBalance,
                        StringHolder mac, ArrayOfBase64BinaryHolder imageData) throws RemoteException;

    void cancelIndicium(Credentials credentials, String stampsTxID) throws RemoteException;

    void purchasePostage(Credentials credentials, BigDecimal purchaseAmount, BigDecimal controlTotal, StringHolder purchasePostageResult,
                         PurchaseStatusHolder purchaseStatus, IntHolder transactionID, PostageBalanceHolder postageBalance,
                         StringHolder rejectionReason) throws RemoteException;

    void getAccountInfo(Credentials credentials, StringHolder getAccountInfoResult, AccountInfoHolder accountInfo) throws RemoteException;

    void createScanForm(Credentials credentials, String[] stampsTxIDs, Address fromAddress, ImageType imageType, boolean printInstructions,
                        Object shipDate, StringHolder createScanFormResult, ArrayOfStringHolder scanFormIds, ArrayOfStringHolder urls) throws RemoteException;
}
