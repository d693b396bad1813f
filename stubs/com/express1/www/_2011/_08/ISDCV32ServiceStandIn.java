/*
 * Stand-in for Express 1's Stamps-style server (SDCV32, Stamps.com's SWSIM renamed), not Express 1's code: the
 * in-process port that SDCV32ServiceLocator returns, written from the project's caller
 * (express1.ws.Express1StampsWebserviceImpl). It turns the beans into the plain values of the Stamps.com stand-in's
 * rules and back, on Express 1's own instance (standin.Express1Server), which keeps the Express 1 accounts; a refusal
 * comes back as an AxisFault whose fault string is the server's message. Express 1 names the cubic price (Flat Rate
 * Select) by the package type Cubic. The URLs of labels and SCAN forms name the port address's host, whose documents
 * the stand-in server draws.
 */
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
import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisFault;

import standin.Express1Server;
import standin.StampsServer;

/**
 * Unlike the Axis-generated binding stub, which sends each argument to the port address over SOAP
 * and fills each output holder from the reply, this class calls the in-process server with only
 * some arguments and uses the port address just for its host; unassigned holders keep their
 * values.
 */
class ISDCV32ServiceStandIn extends org.apache.axis.client.Stub implements ISDCV32Service {
    private final StampsServer server = Express1Server.EXPRESS1.stampsStyle;
    /** Scheme and host of the download URLs: the port address's host. */
    private final String host;

    ISDCV32ServiceStandIn(URL portAddress) {
        host = "http://" + portAddress.getHost();
    }

    /**
     * getRatesResult is never assigned.
     */
    public void getRates(Credentials c, RateV11 rate, StringHolder getRatesResult, ArrayOfRateV11Holder rates) throws RemoteException {
        try {
            List<StampsServer.Rate> reply = server.rates(c.getIntegrationID(), c.getUsername(), c.getPassword(), rate(rate));
            rates.value = new RateV11[reply.size()];
            for (int i = 0; i < rates.value.length; i++) {
                rates.value[i] = rateV11(rate, reply.get(i));
            }
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    public void cleanseAddress(Credentials c, AddressHolder address, StatusCodes statusCodes, StringHolder cleanseAddressResult,
                               BooleanHolder addressMatch, BooleanHolder cityStateZipOK,
                               ResidentialDeliveryIndicatorTypeHolder residentialDeliveryIndicator, ArrayOfAddressHolder candidateAddresses) throws RemoteException {
        try {
            // statusCodes is ignored; cleanseAddressResult, residentialDeliveryIndicator and
            // candidateAddresses are never assigned.
            StampsServer.Cleansing cleansing = server.cleanse(c.getIntegrationID(), c.getUsername(), c.getPassword(), address(address.value));
            address.value = address(cleansing.address);
            addressMatch.value = cleansing.addressMatch;
            cityStateZipOK.value = cleansing.cityStateZipOk;
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    public void createIndicium(Credentials c, StringHolder integratorTxID, StringHolder trackingNumber, RateV11Holder rate,
                               Address from, Address to, String customerID, CustomsV2 customs, Boolean sampleOnly, ImageType imageType,
                               EltronPrinterDPIType eltronPrinterDPIType, String memo, int costCodeId, String recipientEmail,
                               boolean deliveryNotification, boolean shipmentNotificationCC, boolean shipmentNotificationCCToMain,
                               boolean shipmentNotificationFromCompany, boolean shipmentNotificationCompanyInSubject, int rotationDegrees,
                               int horizontalOffset, int verticalOffset, int printDensity, Boolean printMemo, boolean printInstructions,
                               boolean requestPostageHash, NonDeliveryOption nonDeliveryOption, boolean returnLabel, PaperSizeV1 paperSize,
                               StringHolder createIndiciumResult, StringHolder stampsTxID, StringHolder URL, PostageBalanceHolder postageBalance,
                               StringHolder mac, ArrayOfBase64BinaryHolder imageData) throws RemoteException {
        StampsServer.Customs declaration = null;
        if (customs != null) {
            declaration = new StampsServer.Customs();
            declaration.contentType = customs.getContentType() == null ? null : customs.getContentType().getValue();
            declaration.otherDescribe = customs.getOtherDescribe();
            // Invoice, certificate and license numbers, comments and each line's HS tariff number
            // are not passed on.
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
            // Beyond these, only imageType counts, as Pdf or not; customerID, memo, the
            // notification and print settings, nonDeliveryOption, returnLabel and paperSize are
            // ignored, and createIndiciumResult, mac and imageData stay unassigned.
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

    public void cancelIndicium(Credentials c, String stampsTxID) throws RemoteException {
        try {
            server.cancelIndicium(c.getIntegrationID(), c.getUsername(), c.getPassword(), stampsTxID);
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    public void purchasePostage(Credentials c, BigDecimal purchaseAmount, BigDecimal controlTotal, StringHolder purchasePostageResult,
                                PurchaseStatusHolder purchaseStatus, IntHolder transactionID, PostageBalanceHolder postageBalance,
                                StringHolder rejectionReason) throws RemoteException {
        try {
            StampsServer.Purchase purchase = server.purchase(c.getIntegrationID(), c.getUsername(), c.getPassword(), purchaseAmount, controlTotal);
            transactionID.value = purchase.transactionId;
            purchaseStatus.value = PurchaseStatus.fromValue(purchase.status);
            postageBalance.value = balance(purchase.balance);
            rejectionReason.value = purchase.rejectionReason;
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    public void getAccountInfo(Credentials c, StringHolder getAccountInfoResult, AccountInfoHolder accountInfo) throws RemoteException {
        try {
            StampsServer.AccountInfo info = server.accountInfo(c.getIntegrationID(), c.getUsername(), c.getPassword());
            accountInfo.value = new AccountInfo();
            accountInfo.value.setMeterNumber(info.meterNumber);
            accountInfo.value.setPostageBalance(balance(info.balance));
        } catch (StampsServer.Fault f) {
            throw new AxisFault(f.getMessage());
        }
    }

    public void createScanForm(Credentials c, String[] stampsTxIDs, Address fromAddress, ImageType imageType, boolean printInstructions,
                               Object shipDate, StringHolder createScanFormResult, ArrayOfStringHolder scanFormIds, ArrayOfStringHolder urls) throws RemoteException {
        try {
            // imageType, printInstructions and shipDate are ignored, and the reply always holds
            // one form ID and one URL.
            StampsServer.ScanForm form = server.createScanForm(c.getIntegrationID(), c.getUsername(), c.getPassword(), stampsTxIDs, address(fromAddress), host);
            scanFormIds.value = new String[]{form.id};
            urls.value = new String[]{form.url};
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
        // Cubic goes to the server as Package with cubicPricing forced true, and rateV11 restores
        // Cubic on the way back.
        rate.packageType = r.getPackageType() == null ? null : PackageTypeV6.Cubic.equals(r.getPackageType()) ? "Package" : r.getPackageType().getValue();
        rate.printLayout = r.getPrintLayout();
        rate.weightOz = ounces(r.getWeightLb(), r.getWeightOz());
        rate.length = r.getLength();
        rate.width = r.getWidth();
        rate.height = r.getHeight();
        rate.insuredValue = r.getInsuredValue();
        rate.cubicPricing = Boolean.TRUE.equals(r.getCubicPricing()) || PackageTypeV6.Cubic.equals(r.getPackageType());
        rate.amount = r.getAmount();
        for (AddOnV4 addOn : r.getAddOns() == null ? new AddOnV4[0] : r.getAddOns()) {
            rate.addOns.put(addOn.getAddOnType().getValue(), addOn.getAmount());
        }
        return rate;
    }

    /**
     * @return the request with the server's price, service, package type (Cubic stays), delivery days, zone and add-ons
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
        r.setPackageType(PackageTypeV6.Cubic.equals(request.getPackageType()) ? PackageTypeV6.Cubic : PackageTypeV6.fromValue(rate.packageType));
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
        // namePrefix through department, address3, dpb, checkDigit, urbanization and extension
        // always come back null.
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

    /**
     * Pounds and ounces reach the server as one ounce total: 1 lb plus 4 oz gives 20.0, and a null
     * part counts as 0.
     */
    private static double ounces(Double pounds, Double ounces) {
        return (pounds == null ? 0 : pounds * 16) + (ounces == null ? 0 : ounces);
    }
}
