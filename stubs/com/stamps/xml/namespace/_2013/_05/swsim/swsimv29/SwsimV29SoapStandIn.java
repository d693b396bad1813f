/*
 * Stand-in for the Stamps.com SWSIM v29 server, not Stamps.com's code: the in-process port that SwsimV29Locator
 * returns, written from the project's caller (stamps.wsimpl.StampsWebserviceImpl). It turns the swsimv29 beans into
 * the plain values of standin.StampsServer, which keeps the accounts and computes every answer, and back; a refusal
 * comes back as an AxisFault whose fault string is the server's message. The URLs of labels, customs forms and SCAN
 * forms name the port address's host, whose documents the stand-in server draws.
 */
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
import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.BooleanWrapperHolder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisFault;

import standin.StampsServer;

/**
 * Unlike the Axis-generated stub, which sends each call as SOAP to the port address and fills the
 * out-holders from the reply, this class answers in process through StampsServer.STAMPS and never
 * writes the authenticator holders.
 */
class SwsimV29SoapStandIn extends org.apache.axis.client.Stub implements SwsimV29Soap {
    private final StampsServer server = StampsServer.STAMPS;
    /** Scheme and host of the download URLs: the port address's host. */
    private final String host;

    /**
     * Only the host of the port address is kept, for the download URLs; its scheme, port and path
     * are dropped.
     */
    SwsimV29SoapStandIn(URL portAddress) {
        host = "http://" + portAddress.getHost();
    }

    public RateV11[] getRates(StringHolder authenticator, Credentials c, RateV11 rate) throws RemoteException {
        try {
            List<StampsServer.Rate> rates = server.rates(c.getIntegrationID(), c.getUsername(), c.getPassword(), rate(rate));
            RateV11[] reply = new RateV11[rates.size()];
            for (int i = 0; i < reply.length; i++) {
                reply[i] = rateV11(rate, rates.get(i));
            }
            return reply;
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    /**
     * Only the address and the two flags are written; residentialDeliveryIndicator, isPOBox,
     * candidateAddresses and statusCodes keep whatever the caller put in them.
     */
    public void cleanseAddress(Credentials c, StringHolder authenticator, AddressHolder address, BooleanHolder addressMatch,
                               BooleanHolder cityStateZipOK, ResidentialDeliveryIndicatorTypeHolder residentialDeliveryIndicator,
                               BooleanWrapperHolder isPOBox, ArrayOfAddressHolder candidateAddresses, StatusCodesHolder statusCodes) throws RemoteException {
        try {
            StampsServer.Cleansing cleansing = server.cleanse(c.getIntegrationID(), c.getUsername(), c.getPassword(), address(address.value));
            address.value = address(cleansing.address);
            addressMatch.value = cleansing.addressMatch;
            cityStateZipOK.value = cleansing.cityStateZipOk;
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    /**
     * Of the label options only sampleOnly and whether imageType is Pdf reach the server; memo,
     * printer, notification and placement arguments are ignored, and mac, postageHash and
     * imageData are never written.
     */
    public void createIndicium(Credentials c, StringHolder authenticator, StringHolder integratorTxID, StringHolder trackingNumber,
                               RateV11Holder rate, Address from, Address to, String customerID, CustomsV2 customs, Boolean sampleOnly,
                               ImageType imageType, EltronPrinterDPIType eltronPrinterDPIType, String memo, Integer costCodeId,
                               String recipientEmail, Boolean deliveryNotification, Boolean shipmentNotificationCC,
                               Boolean shipmentNotificationCCToMain, Boolean shipmentNotificationFromCompany,
                               Boolean shipmentNotificationCompanyInSubject, int rotationDegrees, int horizontalOffset, int verticalOffset,
                               int printDensity, Boolean printMemo, boolean printInstructions, boolean requestPostageHash,
                               NonDeliveryOption nonDeliveryOption, String redirectTo, String outboundTransactionID, boolean returnLabel,
                               StringHolder stampsTxID, StringHolder URL, PostageBalanceHolder postageBalance, StringHolder mac,
                               StringHolder postageHash, ArrayOfBase64BinaryHolder imageData) throws RemoteException {
        StampsServer.Customs declaration = null;
        if (customs != null) {
            declaration = new StampsServer.Customs();
            declaration.contentType = customs.getContentType() == null ? null : customs.getContentType().getValue();
            declaration.otherDescribe = customs.getOtherDescribe();
            for (CustomsLine line : customs.getCustomsLines() == null ? new CustomsLine[0] : customs.getCustomsLines()) {
                StampsServer.CustomsLine l = new StampsServer.CustomsLine();
                l.description = line.getDescription();
                l.quantity = line.getQuantity();
                l.value = line.getValue();
                l.weightOz = ounces(line.getWeightLb(), line.getWeightOz());
                l.countryOfOrigin = line.getCountryOfOrigin();
                declaration.lines.add(l);
            }
        }
        try {
            StampsServer.Indicium indicium = server.createIndicium(c.getIntegrationID(), c.getUsername(), c.getPassword(), integratorTxID.value,
                    rate(rate.value), address(from), address(to), declaration, Boolean.TRUE.equals(sampleOnly), ImageType.Pdf.equals(imageType), host);
            trackingNumber.value = indicium.trackingNumber;
            stampsTxID.value = indicium.stampsTxId;
            URL.value = indicium.urls;
            postageBalance.value = balance(indicium.balance);
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    public void cancelIndicium(StringHolder authenticator, Credentials c, String trackingNumber, String stampsTxID) throws RemoteException {
        try {
            server.cancelIndicium(c.getIntegrationID(), c.getUsername(), c.getPassword(), stampsTxID);
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    /**
     * stampsTxID is ignored, and every event's country is fixed to US.
     */
    public TrackingEvent[] trackShipment(Credentials c, StringHolder authenticator, String stampsTxID, String trackingNumber) throws RemoteException {
        try {
            List<StampsServer.TrackingEvent> events = server.track(c.getIntegrationID(), c.getUsername(), c.getPassword(), trackingNumber);
            TrackingEvent[] reply = new TrackingEvent[events.size()];
            for (int i = 0; i < reply.length; i++) {
                reply[i] = new TrackingEvent();
                reply[i].setEvent(events.get(i).event);
                reply[i].setTimestamp(events.get(i).timestamp);
                reply[i].setCity(events.get(i).city);
                reply[i].setState(events.get(i).state);
                reply[i].setZip(events.get(i).zip);
                reply[i].setCountry("US");
            }
            return reply;
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    /**
     * machineInfo and integratorTxID are ignored, and miRequired is never written, here as in
     * getPurchaseStatus.
     */
    public void purchasePostage(Credentials c, StringHolder authenticator, BigDecimal purchaseAmount, BigDecimal controlTotal,
                                MachineInfo machineInfo, String integratorTxID, PurchaseStatusHolder purchaseStatus, IntHolder transactionID,
                                PostageBalanceHolder postageBalance, StringHolder rejectionReason, BooleanHolder miRequired) throws RemoteException {
        try {
            StampsServer.Purchase purchase = server.purchase(c.getIntegrationID(), c.getUsername(), c.getPassword(), purchaseAmount, controlTotal);
            transactionID.value = purchase.transactionId;
            purchase(purchase, purchaseStatus, postageBalance, rejectionReason);
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    public void getPurchaseStatus(StringHolder authenticator, Credentials c, int transactionID, PurchaseStatusHolder purchaseStatus,
                                  PostageBalanceHolder postageBalance, StringHolder rejectionReason, BooleanHolder miRequired) throws RemoteException {
        try {
            purchase(server.purchaseStatus(c.getIntegrationID(), c.getUsername(), c.getPassword(), transactionID), purchaseStatus, postageBalance, rejectionReason);
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    /**
     * address and customerEmail are never written; only the meter number and balance come back.
     */
    public void getAccountInfo(Credentials c, StringHolder authenticator, AccountInfoHolder accountInfo, AddressHolder address,
                               StringHolder customerEmail) throws RemoteException {
        try {
            StampsServer.AccountInfo info = server.accountInfo(c.getIntegrationID(), c.getUsername(), c.getPassword());
            accountInfo.value = new AccountInfo();
            accountInfo.value.setMeterNumber(info.meterNumber);
            accountInfo.value.setPostageBalance(balance(info.balance));
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    /**
     * imageType and both print flags are ignored.
     */
    public void createScanForm(Credentials c, StringHolder authenticator, String[] stampsTxIDs, Address fromAddress,
                               ImageType imageType, boolean batchPrintLabels, Boolean skipPrintLabels, StringHolder scanFormId,
                               StringHolder url) throws RemoteException {
        try {
            StampsServer.ScanForm form = server.createScanForm(c.getIntegrationID(), c.getUsername(), c.getPassword(), stampsTxIDs, address(fromAddress), host);
            scanFormId.value = form.id;
            url.value = form.url;
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    /**
     * Only integrationID, userName, password, email and the first card's number and expiry reach
     * the server; codewords, addresses, account type, promo code and replacement card are ignored,
     * and promoUrl is never written.
     */
    public void registerAccount(String integrationID, String userName, String password, CodewordType codeword1Type, String codeword1,
                                CodewordType codeword2Type, String codeword2, Address physicalAddress, Address mailingAddress,
                                MachineInfo machineInfo, String email, AccountType accountType, String promoCode, CreditCard creditCard,
                                CreditCard replacementCreditCard, RegistrationStatusHolder registrationStatus,
                                StringHolder suggestedUserName, IntHolder userId, StringHolder promoUrl) throws RemoteException {
        try {
            StampsServer.Registration registration = server.register(integrationID, userName, password, email,
                    creditCard == null ? null : creditCard.getAccountNumber(), creditCard == null ? null : creditCard.getExpirationDate());
            registrationStatus.value = RegistrationStatus.fromValue(registration.status);
            suggestedUserName.value = registration.suggestedUsername;
            userId.value = registration.userId;
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    private static StampsServer.Rate rate(RateV11 r) {
        StampsServer.Rate rate = new StampsServer.Rate();
        rate.fromZipCode = r.getFromZIPCode();
        rate.toZipCode = r.getToZIPCode();
        rate.toCountry = r.getToCountry();
        rate.serviceType = r.getServiceType() == null ? null : r.getServiceType().getValue();
        rate.packageType = r.getPackageType() == null ? null : r.getPackageType().getValue();
        rate.printLayout = r.getPrintLayout();
        rate.weightOz = ounces(r.getWeightLb(), r.getWeightOz());
        rate.length = r.getLength();
        rate.width = r.getWidth();
        rate.height = r.getHeight();
        rate.insuredValue = r.getInsuredValue();
        rate.cubicPricing = Boolean.TRUE.equals(r.getCubicPricing());
        rate.amount = r.getAmount();
        for (AddOnV4 addOn : r.getAddOns() == null ? new AddOnV4[0] : r.getAddOns()) {
            rate.addOns.put(addOn.getAddOnType().getValue(), addOn.getAmount());
        }
        return rate;
    }

    /**
     * @return the request with the server's price, service, package type, delivery days, zone and add-ons
     */
    private static RateV11 rateV11(RateV11 request, StampsServer.Rate rate) {
        RateV11 r = new RateV11();
        r.setFromZIPCode(request.getFromZIPCode());
        r.setToZIPCode(request.getToZIPCode());
        r.setToCountry(request.getToCountry());
        r.setToState(request.getToState());
        r.setPrintLayout(request.getPrintLayout());
        r.setWeightLb(request.getWeightLb());
        r.setWeightOz(request.getWeightOz());
        r.setLength(request.getLength());
        r.setWidth(request.getWidth());
        r.setHeight(request.getHeight());
        r.setShipDate(request.getShipDate());
        r.setInsuredValue(request.getInsuredValue());
        r.setDeclaredValue(request.getDeclaredValue());
        r.setCubicPricing(request.getCubicPricing());
        r.setAmount(rate.amount);
        r.setServiceType(ServiceType.fromValue(rate.serviceType));
        r.setPackageType(PackageTypeV6.fromValue(rate.packageType));
        r.setDeliverDays(rate.deliverDays);
        r.setZone(rate.zone);
        AddOnV4[] addOns = new AddOnV4[rate.addOns.size()];
        int i = 0;
        for (Map.Entry<String, BigDecimal> addOn : rate.addOns.entrySet()) {
            addOns[i] = new AddOnV4();
            addOns[i].setAddOnType(AddOnTypeV4.fromValue(addOn.getKey()));
            addOns[i++].setAmount(addOn.getValue());
        }
        r.setAddOns(addOns);
        return r;
    }

    private static StampsServer.Address address(Address a) {
        if (a == null) {
            return null;
        }
        StampsServer.Address address = new StampsServer.Address();
        address.fullName = a.getFullName();
        address.company = a.getCompany();
        address.address1 = a.getAddress1();
        address.address2 = a.getAddress2();
        address.city = a.getCity();
        address.state = a.getState();
        address.zipCode = a.getZIPCode();
        address.zipCodeAddOn = a.getZIPCodeAddOn();
        address.province = a.getProvince();
        address.postalCode = a.getPostalCode();
        address.country = a.getCountry();
        address.phoneNumber = a.getPhoneNumber();
        address.cleanseHash = a.getCleanseHash();
        address.overrideHash = a.getOverrideHash();
        return address;
    }

    private static Address address(StampsServer.Address a) {
        return new Address(a.fullName, null, null, null, null, null, null, null, a.company, a.address1, a.address2, null, a.city,
                a.state, a.zipCode, a.zipCodeAddOn, null, null, a.province, a.postalCode, a.country, null, a.phoneNumber, null,
                a.cleanseHash, a.overrideHash);
    }

    private static PostageBalance balance(StampsServer.Balance balance) {
        PostageBalance b = new PostageBalance();
        b.setAvailablePostage(balance.availablePostage);
        b.setControlTotal(balance.controlTotal);
        return b;
    }

    private static void purchase(StampsServer.Purchase purchase, PurchaseStatusHolder purchaseStatus, PostageBalanceHolder postageBalance,
                                 StringHolder rejectionReason) {
        purchaseStatus.value = PurchaseStatus.fromValue(purchase.status);
        postageBalance.value = balance(purchase.balance);
        rejectionReason.value = purchase.rejectionReason;
    }

    private static double ounces(Double pounds, Double ounces) {
        return (pounds == null ? 0 : pounds * 16) + (ounces == null ? 0 : ounces);
    }
}
