/* Stand-in for Axis 1.4's port interface SwsimV29Soap
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the operations called here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

import com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders.AccountInfoHolder;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders.AddressHolder;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders.ArrayOfAddressHolder;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders.ArrayOfBase64BinaryHolder;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders.PostageBalanceHolder;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders.PurchaseStatusHolder;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders.RateV11Holder;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders.RegistrationStatusHolder;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders.ResidentialDeliveryIndicatorTypeHolder;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders.StatusCodesHolder;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.BooleanWrapperHolder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

public interface SwsimV29Soap extends java.rmi.Remote {

    RateV11[] getRates(StringHolder authenticator, Credentials credentials, RateV11 rate) throws RemoteException;

    void cleanseAddress(Credentials credentials, StringHolder authenticator, AddressHolder address, BooleanHolder addressMatch,
                        BooleanHolder cityStateZipOK, ResidentialDeliveryIndicatorTypeHolder residentialDeliveryIndicator,
                        BooleanWrapperHolder isPOBox, ArrayOfAddressHolder candidateAddresses, StatusCodesHolder statusCodes) throws RemoteException;

    void createIndicium(Credentials credentials, StringHolder authenticator, StringHolder integratorTxID, StringHolder trackingNumber,
                        RateV11Holder rate, Address from, Address to, String customerID, CustomsV2 customs, Boolean sampleOnly,
                        ImageType imageType, EltronPrinterDPIType eltronPrinterDPIType, String memo, Integer costCodeId,
                        String recipientEmail, Boolean deliveryNotification, Boolean shipmentNotificationCC,
                        Boolean shipmentNotificationCCToMain, Boolean shipmentNotificationFromCompany,
                        Boolean shipmentNotificationCompanyInSubject, int rotationDegrees, int horizontalOffset, int verticalOffset,
                        int printDensity, Boolean printMemo, boolean printInstructions, boolean requestPostageHash,
                        NonDeliveryOption nonDeliveryOption, String redirectTo, String outboundTransactionID, boolean returnLabel,
                        StringHolder stampsTxID, StringHolder URL, PostageBalanceHolder postageBalance, StringHolder mac,
                        StringHolder postageHash, ArrayOfBase64BinaryHolder imageData) throws RemoteException;

    void cancelIndicium(StringHolder authenticator, Credentials credentials, String trackingNumber, String stampsTxID) throws RemoteException;

    TrackingEvent[] trackShipment(Credentials credentials, StringHolder authenticator, String stampsTxID, String trackingNumber) throws RemoteException;

    void purchasePostage(Credentials credentials, StringHolder authenticator, BigDecimal purchaseAmount, BigDecimal controlTotal,
                         MachineInfo machineInfo, String integratorTxID, PurchaseStatusHolder purchaseStatus, IntHolder transactionID,
                         PostageBalanceHolder postageBalance, StringHolder rejectionReason, BooleanHolder miRequired) throws RemoteException;

    void getPurchaseStatus(StringHolder authenticator, Credentials credentials, int transactionID, PurchaseStatusHolder purchaseStatus,
                           PostageBalanceHolder postageBalance, StringHolder rejectionReason, BooleanHolder miRequired) throws RemoteException;

    void getAccountInfo(Credentials credentials, StringHolder authenticator, AccountInfoHolder accountInfo, AddressHolder address,
                        StringHolder customerEmail) throws RemoteException;

    void createScanForm(Credentials credentials, StringHolder authenticator, String[] stampsTxIDs, Address fromAddress,
                        ImageType imageType, boolean batchPrintLabels, Boolean skipPrintLabels, StringHolder scanFormId,
                        StringHolder url) throws RemoteException;

    void registerAccount(String integrationID, String userName, String password, CodewordType codeword1Type, String codeword1,
                         CodewordType codeword2Type, String codeword2, Address physicalAddress, Address mailingAddress,
                         MachineInfo machineInfo, String email, AccountType accountType, String promoCode, CreditCard creditCard,
                         CreditCard replacementCreditCard, RegistrationStatusHolder registrationStatus,
                         StringHolder suggestedUserName, IntHolder userId, StringHolder promoUrl) throws RemoteException;
}
