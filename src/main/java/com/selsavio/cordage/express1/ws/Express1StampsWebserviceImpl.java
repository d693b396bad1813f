/*
 * Adapts the application's Stamps-style postage web service interface to an Express1 SOAP client.
 * Each public operation converts application types such as StampsRate, StampsAddress and
 * StampsCustoms into the generated service types. It then calls the shared soap stub, passing Axis
 * holder objects that the service fills as out-parameters, and turns the filled holders back into
 * response objects. The stub is built by initialize against the test or live endpoint, chosen by
 * the flag given to the constructor, so initialize must run before any other service call. Remote
 * failures become StampsException values, through Fault.toStampsException or fixed error codes.
 */
package com.selsavio.cordage.express1.ws;

import com.express1.www._2011._08.AccountInfo;
import com.express1.www._2011._08.AddOnTypeV4;
import com.express1.www._2011._08.AddOnV4;
import com.express1.www._2011._08.Address;
import com.express1.www._2011._08.ContentTypeV2;
import com.express1.www._2011._08.Credentials;
import com.express1.www._2011._08.CustomsLine;
import com.express1.www._2011._08.CustomsV2;
import com.express1.www._2011._08.EltronPrinterDPIType;
import com.express1.www._2011._08.ISDCV32Service;
import com.express1.www._2011._08.ImageType;
import com.express1.www._2011._08.NonDeliveryOption;
import com.express1.www._2011._08.PackageTypeV6;
import com.express1.www._2011._08.PaperSizeV1;
import com.express1.www._2011._08.RateV11;
import com.express1.www._2011._08.SDCV32ServiceLocator;
import com.express1.www._2011._08.ServiceType;
import com.express1.www._2011._08.StatusCodes;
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
import com.selsavio.cordage.express1.Express1ShipModule;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.registration.KeyHandlerProvider;
import com.selsavio.cordage.stamps.Fault;
import com.selsavio.cordage.stamps.PackageType;
import com.selsavio.cordage.stamps.StampsException;
import com.selsavio.cordage.stamps.StampsOrder;
import com.selsavio.cordage.stamps.StampsShipType;
import com.selsavio.cordage.stamps.ws.CleanseAddressResponse;
import com.selsavio.cordage.stamps.ws.CreateIndiciumResponse;
import com.selsavio.cordage.stamps.ws.PostageBalance;
import com.selsavio.cordage.stamps.ws.ScanForm;
import com.selsavio.cordage.stamps.ws.StampsAddOn;
import com.selsavio.cordage.stamps.ws.StampsAddress;
import com.selsavio.cordage.stamps.ws.StampsCredentials;
import com.selsavio.cordage.stamps.ws.StampsCustoms;
import com.selsavio.cordage.stamps.ws.StampsCustomsLine;
import com.selsavio.cordage.stamps.ws.StampsPurchaseResult;
import com.selsavio.cordage.stamps.ws.StampsRate;
import com.selsavio.cordage.stamps.ws.StampsSignUpOptions;
import com.selsavio.cordage.stamps.ws.StampsWebservice;
import com.selsavio.cordage.stamps.ws.TrackShipmentResponse;
import com.selsavio.cordage.tracking.TrackingEvent;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class Express1StampsWebserviceImpl extends StampsWebservice {
    private final static Logger log = Logger.getLogger(Express1StampsWebserviceImpl.class);
    /**
     * A separate logger named "trace"; in the code shown it only logs the account-info lookup
     * message.
     */
    private static final Logger trace = Logger.getLogger("trace");

    /**
     * SOAP stub used by every call. It stays null until initialize runs and is replaced each time
     * initialize is called.
     */
    protected ISDCV32Service soap;

    /**
     * getUrl picks between these two endpoints using the isTestEnvironment flag passed to the
     * constructor.
     */
    private static final String TEST_URL = "https://www.express1dev.com/Services/SDCV32Service.svc";
    private static final String LIVE_URL = "https://service.express1.com/Services/SDCV32Service.svc";

    public Express1StampsWebserviceImpl(boolean isTestEnvironment) {
        super(isTestEnvironment);
    }

    @Override
    public String getIntegrationId() {
        // The integration id is the apiKey of the Stamps environment picked by the test flag, not
        // a value from the stored credentials.
        return Environment.getStampsEnvironment(isTestEnvironment).apiKey;
    }


    public Express1ShipModule getExpress1() {
        // Casts the base class's module, so this throws ClassCastException if the configured
        // module is not an Express1ShipModule.
        return (Express1ShipModule) getStampsShipModule();
    }

    @Override
    public void initialize() {
        SDCV32ServiceLocator locator = new SDCV32ServiceLocator();
        try {
            try {
                // Both URLs are fixed constants, so a MalformedURLException here is treated as
                // impossible and rethrown as an AssertionError.
                soap = locator.getBasicHttpBinding_ISDCV32Service(new URL(getUrl()));
            }
            catch (MalformedURLException e) {
                // this should never fail
                throw new AssertionError(e);
            }
        }
        catch (ServiceException e) {
            // A ServiceException from the locator also becomes an AssertionError, with the
            // original exception attached as its cause through initCause.
            AssertionError ae = new AssertionError("Unable to initialize web service access.");
            ae.initCause(e);
            throw ae;
        }
    }

    private String getUrl() {
        return isTestEnvironment ? TEST_URL : LIVE_URL;
    }

    /**
     * Copies only the integration id, username and password. The calls below build a fresh
     * Credentials for each request by passing the base class's stored credentials through this
     * method.
     */
    public Credentials getCredentials(StampsCredentials stampsCredentials) {
        Credentials c = new Credentials();
        c.setIntegrationID(stampsCredentials.getIntegrationID());
        c.setUsername(stampsCredentials.getUsername());
        c.setPassword(stampsCredentials.getPassword());
        return c;
    }

    @Override
    public GetRatesResponse getRates(StampsRate rate, OrderBox orderBox,
                                     @Nullable StampsShipType shipType) throws StampsException {
        // Cubic pricing applies if the requested ship type is cubic or the rate already asks for
        // it. A null isCubicPricing counts as false, so the unboxing cannot throw.
        boolean isCubic = shipType != null && shipType.equals(StampsShipType.SERVICE_TYPE_CUBIC);
        isCubic |= rate.isCubicPricing() == null ? false : rate.isCubicPricing();
        if(isCubic){
            // This changes the caller's rate object, so the cubic package code is what gets
            // converted and sent below.
            rate.setPackageTypeCode(PackageType.CUBIC.code);
        }
        try {
            StringHolder ratesResult = new StringHolder();
            // The limit uses effective weight in pounds: a 20.5 lb box is rejected and exactly 20
            // lb passes. The throw sits inside the try, so this message reaches the caller through
            // Fault.toStampsException like any service error.
            if (isCubic && CoreOrderBoxService.getEffectiveWeight(orderBox).asDBDecimal(DBWeight.Unit.LBS).doubleValue(0) > 20) {
                throw new StampsException("Cubic pricing cannot be applied for boxes heavier than 20 pounds.");
            }
            ArrayOfRateV11Holder ratesHolder = new ArrayOfRateV11Holder();
            // Rates come back in the array holder. The string result holder is filled by the call
            // but never read.
            soap.getRates(getCredentials(getCredentials()), getRate(rate), ratesResult, ratesHolder);
            return new GetRatesResponse(getRates(ratesHolder.value));
        } catch (Exception e) {
            // Every failure is mapped with the order and box for context. This includes a null
            // stub when initialize has not run.
            throw Fault.toStampsException(e, orderBox.getOrder(), orderBox, getStampsShipModule());
        }
    }

    /**
     * Converts each returned RateV11 in order. Because this runs inside getRates' try, a null
     * array ends up mapped by Fault.toStampsException.
     */
    private StampsRate[] getRates(RateV11[] s) {
        StampsRate[] r = new StampsRate[s.length];
        for (int i = 0; i < s.length; i++) {
            r[i] = getRate(s[i]);
        }
        return r;
    }

    /**
     * Field-by-field copy into the request type. Only the package type and service type are
     * converted from string codes to service enums, and getServiceType turns a null service code
     * into null.
     */
    private RateV11 getRate(StampsRate s) {
        RateV11 r = new RateV11();
        r.setAmount(s.getAmount());
        r.setAddOns(getAddOns(s.getAddOns()));
        r.setCODValue(s.getCODValue());
        r.setDeclaredValue(s.getDeclaredValue());
        r.setDeliverDays(s.getDeliverDays());
        r.setDimWeighting(s.getDimWeighting());
        r.setEffectiveWeightInOunces(s.getEffectiveWeightInOunces());
        r.setFromZIPCode(s.getFromZIPCode());
        r.setGEMNotes(s.getGEMNotes());
        r.setHeight(s.getHeight());
        r.setInsuredValue(s.getInsuredValue());
        r.setIsIntraBMC(s.isIntraBMC());
        r.setLength(s.getLength());
        r.setMaxDimensions(s.getMaxDimensions());
        r.setNonMachinable(s.isNonMachinable());
        r.setObservations(s.getObservations());
        r.setPackageType(getPackageTypeByCode(s.getPackageTypeCode()));
        r.setPrintLayout(s.getPrintLayout());
        r.setProhibitions(s.getProhibitions());
        r.setRateCategory(s.getRateCategory());
        r.setRectangularShaped(s.isRectangularShaped());
        r.setRegisteredValue(s.getRegisteredValue());
        r.setRegulations(s.getRegulations());
        r.setRestrictions(s.getRestrictions());
        r.setServiceType(getServiceType(s.getServiceTypeCode()));
        r.setShipDate(s.getShipDate());
        r.setToCountry(s.getToCountry());
        r.setToState(s.getToState());
        r.setToZIPCode(s.getToZIPCode());
        r.setWeightLb(s.getWeightLb());
        r.setWeightOz(s.getWeightOz());
        r.setWidth(s.getWidth());
        r.setZone(s.getZone());
        r.setCubicPricing(s.isCubicPricing());
        return r;
    }

    /**
     * Null stays null instead of becoming an empty array, so a rate with no add-ons keeps that
     * absence.
     */
    private AddOnV4[] getAddOns(StampsAddOn[] s) {
        if (s == null) {
            return null;
        }
        AddOnV4[] r = new AddOnV4[s.length];
        for (int i = 0; i < s.length; i++) {
            r[i] = getAddOn(s[i]);
        }
        return r;
    }

    private AddOnV4 getAddOn(StampsAddOn s) {
        AddOnV4 r = new AddOnV4();
        r.setAmount(s.getAmount());
        // The add-on type is looked up from its string code with fromString, so the code must be
        // one the service enum knows.
        r.setAddOnType(AddOnTypeV4.fromString(s.getAddOnTypeCode()));
        return r;
    }

    /**
     * Reverse copy from a service rate. Package and service types are read through getValue(), so
     * each returned rate must carry both.
     */
    private StampsRate getRate(RateV11 s) {
        StampsRate r = new StampsRate();
        r.setAmount(s.getAmount());
        r.setAddOns(getAddOns(s.getAddOns()));
        r.setCODValue(s.getCODValue());
        r.setDeclaredValue(s.getDeclaredValue());
        r.setDeliverDays(s.getDeliverDays());
        r.setDimWeighting(s.getDimWeighting());
        r.setEffectiveWeightInOunces(s.getEffectiveWeightInOunces());
        r.setFromZIPCode(s.getFromZIPCode());
        r.setGEMNotes(s.getGEMNotes());
        r.setHeight(s.getHeight());
        r.setInsuredValue(s.getInsuredValue());
        r.setIntraBMC(s.getIsIntraBMC());
        r.setLength(s.getLength());
        r.setMaxDimensions(s.getMaxDimensions());
        r.setNonMachinable(s.getNonMachinable());
        r.setObservations(s.getObservations());
        r.setPackageTypeCode(s.getPackageType().getValue());
        r.setPrintLayout(s.getPrintLayout());
        r.setProhibitions(s.getProhibitions());
        r.setRateCategory(s.getRateCategory());
        r.setRectangularShaped(s.getRectangularShaped());
        r.setRegisteredValue(s.getRegisteredValue());
        r.setRegulations(s.getRegulations());
        r.setRestrictions(s.getRestrictions());
        r.setServiceTypeCode(s.getServiceType().getValue());
        r.setShipDate(s.getShipDate());
        r.setToCountry(s.getToCountry());
        r.setToState(s.getToState());
        r.setToZIPCode(s.getToZIPCode());
        r.setWeightLb(s.getWeightLb());
        r.setWeightOz(s.getWeightOz());
        r.setWidth(s.getWidth());
        r.setZone(s.getZone());
        r.setCubicPricing(s.getCubicPricing());
        return r;
    }

    private StampsAddOn[] getAddOns(AddOnV4[] s) {
        if (s == null) {
            return null;
        }
        StampsAddOn[] r = new StampsAddOn[s.length];
        for (int i = 0; i < s.length; i++) {
            r[i] = getAddOn(s[i]);
        }
        return r;
    }

    private StampsAddOn getAddOn(AddOnV4 s) {
        StampsAddOn r = new StampsAddOn();
        r.setAmount(s.getAmount());
        // The add-on type's string value becomes the application's add-on code, so each returned
        // add-on must have a type.
        r.setAddOnTypeCode(s.getAddOnType().getValue());
        return r;
    }

    private CleanseAddressResponse cleanseAddress(Address address) throws StampsException, AxisFault {
        try {
            // The address goes in a holder because the service writes the cleansed address back
            // into it. The response is built from that updated value.
            AddressHolder addressHolder = new AddressHolder(address);
            BooleanHolder addressMatch = new BooleanHolder();
            BooleanHolder cityStateZipOK = new BooleanHolder();
            ResidentialDeliveryIndicatorTypeHolder residential = new ResidentialDeliveryIndicatorTypeHolder();
            // The residential indicator and candidate address holders are filled by the call, but
            // only the address and the match and city/state/ZIP flags reach the response.
            ArrayOfAddressHolder candidateAddresses = new ArrayOfAddressHolder();
            StatusCodes statusCodes = new StatusCodes();
            StringHolder cleanseAddressResult = new StringHolder();

            soap.cleanseAddress(getCredentials(getCredentials()), addressHolder, statusCodes, cleanseAddressResult, addressMatch, cityStateZipOK, residential, candidateAddresses);
            CleanseAddressResponse response = new CleanseAddressResponse(stampsAddress(addressHolder.value), addressMatch.value, cityStateZipOK.value);
            return response;
        } catch (RemoteException fault) {
            // RemoteException and all other exceptions are both mapped without order or box
            // context, since only an address is involved.
            throw Fault.toStampsException(fault, null, null, getStampsShipModule());
        } catch (Exception e) {
            throw Fault.toStampsException(e, null, null, getStampsShipModule());
        }
    }

    /**
     * Maps every field of the service address, including the cleanse and override hashes, in the
     * order the StampsAddress constructor takes them.
     */
    private StampsAddress stampsAddress(Address a) {
        return new StampsAddress(
                a.getFullName(),
                a.getNamePrefix(),
                a.getFirstName(),
                a.getMiddleName(),
                a.getLastName(),
                a.getNameSuffix(),
                a.getTitle(),
                a.getDepartment(),
                a.getCompany(),
                a.getAddress1(),
                a.getAddress2(),
                a.getAddress3(),
                a.getCity(),
                a.getState(),
                a.getZIPCode(),
                a.getZIPCodeAddOn(),
                a.getDPB(),
                a.getCheckDigit(),
                a.getProvince(),
                a.getPostalCode(),
                a.getCountry(),
                a.getUrbanization(),
                a.getPhoneNumber(),
                a.getExtension(),
                a.getCleanseHash(), a.getOverrideHash());
    }

    /**
     * Request-side mapping. The cleanse and override hashes travel along with the name and address
     * fields.
     */
    private Address stampsAddressToAddress(StampsAddress a) {
        return new Address(
                a.getFullName(),
                a.getNamePrefix(),
                a.getFirstName(),
                a.getMiddleName(),
                a.getLastName(),
                a.getNameSuffix(),
                a.getTitle(),
                a.getDepartment(),
                a.getCompany(),
                a.getAddress1(),
                a.getAddress2(),
                a.getAddress3(),
                a.getCity(),
                a.getState(),
                a.getZIPCode(),
                a.getZIPCodeAddOn(),
                a.getDPB(),
                a.getCheckDigit(),
                a.getProvince(),
                a.getPostalCode(),
                a.getCountry(),
                a.getUrbanization(),
                a.getPhoneNumber(),
                a.getExtension(),
                a.getCleanseHash(), a.getOverrideHash());
    }

    /**
     * Same field mapping as stampsAddressToAddress, used here for the scan form's from-address.
     */
    private Address stampsAddressToFromAddressV1(StampsAddress a) {
        return new Address(
                a.getFullName(),
                a.getNamePrefix(),
                a.getFirstName(),
                a.getMiddleName(),
                a.getLastName(),
                a.getNameSuffix(),
                a.getTitle(),
                a.getDepartment(),
                a.getCompany(),
                a.getAddress1(),
                a.getAddress2(),
                a.getAddress3(),
                a.getCity(),
                a.getState(),
                a.getZIPCode(),
                a.getZIPCodeAddOn(),
                a.getDPB(),
                a.getCheckDigit(),
                a.getProvince(),
                a.getPostalCode(),
                a.getCountry(),
                a.getUrbanization(),
                a.getPhoneNumber(),
                a.getExtension(),
                a.getCleanseHash(), a.getOverrideHash());
    }

    @Override
    public CleanseAddressResponse cleanseAddress(OrderAddress orderAddress) throws StampsException, AxisFault {
        // The order address is normalized into a StampsAddress first, then into the service
        // Address.
        StampsAddress stampsAddress = StampsAddress.fromOrderAddress(orderAddress);
        return cleanseAddress(stampsAddressToAddress(stampsAddress));
    }

    @Override
    public CreateIndiciumResponse createIndicium(String transactionId, OrderBox orderBox,
                                                 StampsAddress fromAddress, StampsAddress toAddress) throws StampsException, AxisFault {
        // Wraps the order so the label image type and rotation can be read from it.
        StampsOrder stampsOrder = new StampsOrder(orderBox.getOrder());
        // Cubic is decided from the order's effective ship type name, ignoring case, not from the
        // downloaded rate's own package type.
        final boolean isCubic = CoreOrderService.getEffectiveShipType(orderBox.getOrder()).equalsIgnoreCase(StampsShipType.SERVICE_TYPE_CUBIC.getName());
        ArrayList<String> errors = new ArrayList<String>();
        // downloadRate reports problems by adding them to errors. Any entry aborts with all
        // messages joined one per line, and this check runs before the null-rate check.
        StampsRate downloadedRate = downloadRate(orderBox, errors);
        if(errors.size()>0){
            throw new StampsException(CoreUtil.join(errors, "\n"));
        }
        if(downloadedRate == null){
            // No rate and no errors gives error code 112, with the box number as its argument.
            throw new StampsException(112, new String[]{String.valueOf(orderBox.getBoxNumber())});
        }
        RateV11 rate = getRate(downloadedRate);
        if(isCubic){
            // Replaces whatever package type the downloaded rate carried.
            rate.setPackageType(getPackageTypeByCode(PackageType.CUBIC.code));
        }
        // getCustoms passes a null customs object through as null.
        CustomsV2 customs = getCustoms(createCustomsForOrderBox(orderBox));
        // The integrator transaction id is an input. The tracking number, label URL, service
        // transaction id, postage balance and mac holders are written by the call.
        StringHolder integratorTxIdHolder = new StringHolder(transactionId);
        StringHolder trackingNbrHolder = new StringHolder();
        StringHolder urlHolder = new StringHolder("");
        StringHolder stampsTxIDHolder = new StringHolder();
        // The customer id comes from the registration key handler, sent as a decimal string.
        String customerID = String.valueOf(KeyHandlerProvider.getInstance().getKeyHandler().getCustomerId());
        // In test mode the label is requested as a sample only.
        Boolean sampleOnly = isTestMode();
        PostageBalanceHolder postageBalanceHolder = new PostageBalanceHolder();
        // These defaults keep every notification off unless the add-on scan below turns them on.
        int costCodeId = 0;
        String recipientEmail = null;
        boolean deliveryNotification = false;
        boolean shipmentNotificationCC = false;
        boolean shipmentNotificationCCtoMain = false;
        boolean shipmentNotificationFromCompany = false;
        boolean shipmentNotificationCompanyInSubject = false;

        boolean hasSignatureOrDeliveryConfirmation = false;
        // Scans the add-ons for the US-A-DC or US-A-SC type. A null add-on array is treated as
        // empty, and the loop stops at the first match.
        for (AddOnV4 addOn : rate.getAddOns() != null ? rate.getAddOns() : new AddOnV4[0]) {
            if (addOn.getAddOnType().equals(AddOnTypeV4.fromValue("US-A-DC")) ||
                    addOn.getAddOnType().equals(AddOnTypeV4.fromValue("US-A-SC"))){
                hasSignatureOrDeliveryConfirmation = true;
                break;
            }
        }

        // Notification settings follow the ship module options only when one of those add-ons is
        // present, and the two company notification flags are then always on.
        if (hasSignatureOrDeliveryConfirmation) {
            if (getStampsShipModule().isShipNotifyRecipient().isTrue()) {
                // The recipient email is filled only when the module asks to notify the recipient.
                recipientEmail = orderBox.getOrder().getShippingAddress().getEmail().toString(null);
            }
            deliveryNotification = getStampsShipModule().isDeliveryNotifyShipper().isTrue();
            shipmentNotificationCC = getStampsShipModule().isShipNotifyShipper().isTrue();
            shipmentNotificationFromCompany = true;
            shipmentNotificationCompanyInSubject = true;
        }
        Boolean printMemos = true;
        // PDF orders get PDF labels with printed instructions; all other orders get PNG labels
        // without them.
        ImageType imageType = stampsOrder.isPdfImageType()?ImageType.Pdf:ImageType.Png;
        boolean printInstructions = stampsOrder.isPdfImageType();
        StringHolder mac = new StringHolder();
        boolean requestPostageHash = false;
        try {
            StringHolder createIndiciumResult = new StringHolder();
            // The rate is sent in a holder, but the response below is built from the local rate
            // that was sent. The three zeros, default printer DPI, Return non-delivery option and
            // default paper size are the same for every label.
            soap.createIndicium(getCredentials(getCredentials()), integratorTxIdHolder, trackingNbrHolder,
                    new RateV11Holder(rate), stampsAddressToAddress(fromAddress), stampsAddressToAddress(toAddress), customerID, customs, sampleOnly, imageType,
                    EltronPrinterDPIType.Default, getReferenceFieldsAsMemo(orderBox), costCodeId, recipientEmail, deliveryNotification, shipmentNotificationCC,
                    shipmentNotificationCCtoMain, shipmentNotificationFromCompany, shipmentNotificationCompanyInSubject, stampsOrder.getRotationDegrees(),
                    0, 0, 0, printMemos, printInstructions, requestPostageHash, NonDeliveryOption.Return, false, PaperSizeV1.Default, createIndiciumResult,
                    stampsTxIDHolder, urlHolder, postageBalanceHolder, mac,
                    new ArrayOfBase64BinaryHolder());
        } catch (RemoteException e) {
            // The full exception is logged here, because only its message survives in the
            // AxisFault thrown next.
            log.error(e, e);
            throw new AxisFault(e.getMessage());
        }

        // The response rate is converted twice: from service rate to StampsRate, then through
        // toRate.
        CreateIndiciumResponse response = new CreateIndiciumResponse(stampsTxIDHolder.value, urlHolder.value, trackingNbrHolder.value, toPostageBalance(postageBalanceHolder.value), toRate(getRate(rate)));
        return response;
    }

    /**
     * Null customs gives null. The content type is converted from its string with fromString.
     */
    private CustomsV2 getCustoms(StampsCustoms sc) {
        if (sc == null) {
            return null;
        }
        CustomsV2 c = new CustomsV2();
        c.setCertificateNumber(sc.getCertificateNumber());
        c.setComments(sc.getComments());
        c.setContentType(ContentTypeV2.fromString(sc.getContentType()));
        c.setInvoiceNumber(sc.getInvoiceNumber());
        c.setLicenseNumber(sc.getLicenseNumber());
        c.setOtherDescribe(sc.getOtherDescribe());
        c.setCustomsLines(getCustomsLines(sc.getCustomsLines()));
        return c;
    }

    private CustomsLine[] getCustomsLines(StampsCustomsLine[] customsLines) {
        // The array is sized from the input, so the input array must not be null. A null line
        // becomes a null entry at the same index.
        CustomsLine[] cls = new CustomsLine[customsLines.length];
        for (int i = 0; i < cls.length; i++) {
            cls[i] = getCustomsLine(customsLines[i]);
        }
        return cls;
    }

    private CustomsLine getCustomsLine(StampsCustomsLine s) {
        if (s == null) {
            return null;
        }
        CustomsLine l = new CustomsLine();
        l.setCountryOfOrigin(s.getCountryOfOrigin());
        l.setDescription(s.getDescription());
        l.setHSTariffNumber(s.getHSTariffNumber());
        l.setQuantity(s.getQuantity());
        l.setValue(s.getValue());
        l.setWeightLb(s.getWeightLb());
        l.setWeightOz(s.getWeightOz());
        return l;
    }


    private PostageBalance toPostageBalance(com.express1.www._2011._08.PostageBalance value) {
        // A null balance maps to null, which getPostageBalance(String, String, String) shows as
        // Not Available.
        return value == null ? null : new PostageBalance(value.getAvailablePostage(), value.getControlTotal());
    }

    @Override
    public void cancelIndicium(String transactionID) throws StampsException, AxisFault {
        try {
            // Cancellation is keyed by the service transaction id.
            soap.cancelIndicium(getCredentials(getCredentials()), transactionID);
        } catch (RemoteException e) {
            log.error(e, e);
            // Any remote failure becomes the fixed error code 104, and its details go only to the
            // log.
            throw new StampsException(104);
        }
    }

    @Override
    public TrackShipmentResponse trackShipment(String trackingNumber) throws StampsException {
        // Returns an empty event list for every tracking number without calling the service.
        return new TrackShipmentResponse(new TrackingEvent[0]);
    }

    @Override
    public StampsPurchaseResult purchasePostage(int amount, BigDecimal controlTotal) throws StampsException {
        try {
            // The integer amount becomes a BigDecimal with scale 0; for example, 100 becomes 100.
            final BigDecimal purchaseAmount = new BigDecimal(amount);

            PurchaseStatusHolder purchaseStatusHolder = new PurchaseStatusHolder();
            IntHolder transactionIDHolder = new IntHolder();
            PostageBalanceHolder postageBalanceHolder = new PostageBalanceHolder();
            StringHolder rejectionReasonHolder = new StringHolder();
            // controlTotal is passed through unchanged. The fresh StringHolder receives a result
            // string that is never read.
            soap.purchasePostage(getCredentials(getCredentials()), purchaseAmount, controlTotal, new StringHolder(),
                    purchaseStatusHolder, transactionIDHolder, postageBalanceHolder, rejectionReasonHolder);

            return new StampsPurchaseResult(
                    transactionIDHolder.value,
                    purchaseStatusHolder.value.getValue(),
                    rejectionReasonHolder.value,
                    toPostageBalance(postageBalanceHolder.value));
        } catch (AxisFault fault) {
            // AxisFault is caught before Exception so service faults get mapped messages. Any
            // other exception, including a null purchase status read just above, becomes code 106.
            log.error(fault, fault);
            throw Fault.toStampsException(fault, null, null, getStampsShipModule());
        } catch (Exception e) {
            log.error(e, e);
            throw new StampsException(106);
        }
    }

    private AccountInfo getAccountInfo(Credentials credentials) throws StampsException {
        try {
            // Logs the username and a string of asterisks as long as the password, so an
            // 8-character password logs as eight asterisks. A null password throws here and ends
            // as code 107.
            trace.debug(String.format(
                    "Retrieving account info for user \"%s\" and password \"%s\"",
                    credentials.getUsername(),
                    DBString.of("*").repeatTimes(credentials.getPassword().length())));

            AccountInfoHolder accountInfo = new AccountInfoHolder();
            // Account info arrives in a holder, and the string result holder is ignored.
            soap.getAccountInfo(credentials, new StringHolder(), accountInfo);
            return accountInfo.value;
        } catch( AxisFault fault ) {
            // Faults are logged as warnings and mapped. Every other failure is logged as an error
            // and becomes code 107.
            log.warn(fault, fault);
            throw Fault.toStampsException(fault, null, null, getStampsShipModule());
        } catch (Exception e) {
            log.error(e, e);
            throw new StampsException(107);
        }
    }

    private PackageTypeV6 getPackageTypeByCode(String packageTypeCd) {
        // Direct enum lookup with no null check, unlike getServiceType below.
        return PackageTypeV6.fromString(packageTypeCd);
    }
    private ServiceType getServiceType(String serviceTypeCd) {
        // A null service code stays null instead of being looked up.
        return serviceTypeCd == null ? null : ServiceType.fromString(serviceTypeCd);
    }

    @Override
    public void checkCredentialsConfigured(String integrationId, String username, String password) throws StampsException {
        // The base class checks run first, then an empty integration id is rejected with a message
        // naming the API key.
        super.checkCredentialsConfigured(integrationId, username, password);
        if (DBString.of(integrationId).isEmpty()) {
            throw new StampsException("Missing API Key");
        }
    }

    private AccountInfo getAccountInfo( String integrationId, String username, String password ) throws StampsException {
        // Uses the given values instead of the stored credentials.
        return getAccountInfo(getCredentials(getCredentials(integrationId, username, password)));
    }

    @Override
    public String getMeterNumber(String integrationId, String username, String password) throws StampsException {
        // The meter number is an int in the account info and is returned as its decimal string.
        return Integer.toString( getAccountInfo(integrationId,username,password).getMeterNumber() );
    }

    @Override
    public ScanForm[] createScanForms(String[] transactionIds, StampsAddress fromAddress) throws StampsException {
        StringHolder result = new StringHolder();
        ArrayOfStringHolder scanFormIds = new ArrayOfStringHolder();
        ArrayOfStringHolder urls = new ArrayOfStringHolder();
        try {
            // Scan forms are always requested as PDF, with the true flag and null argument fixed.
            // Ids and URLs come back in two separate arrays.
            soap.createScanForm(getCredentials(getCredentials()), transactionIds, stampsAddressToFromAddressV1(fromAddress), com.express1.www._2011._08.ImageType.Pdf, true, null, result, scanFormIds, urls);
        } catch (RemoteException e) {
            throw Fault.toStampsException(e, null, null, getStampsShipModule());
        }
        ArrayList<ScanForm> scanForms = new ArrayList<ScanForm>();
        // Ids and URLs are paired by index, so the URL array must be at least as long as the id
        // array. Each form records the ship module that created it.
        for (int i = 0; i < scanFormIds.value.length; i++) {
            ScanForm scanForm = new ScanForm(scanFormIds.value[i], urls.value[i]);
            scanForm.module = getStampsShipModule();
            scanForms.add(scanForm);
        }
        return scanForms.toArray(new ScanForm[scanForms.size()]);
    }

    private AccountInfo getAccountInfo() throws StampsException {
        return getAccountInfo(getCredentials(getCredentials()));
    }

    @Override
    public PostageBalance getPostageBalance() throws StampsException {
        // The balance comes from a full account-info lookup with the stored credentials, and is
        // null if the account info has none.
        return toPostageBalance(getAccountInfo().getPostageBalance());
    }

    @Override
    public String getPostageBalance(String integrationId, String username, String password) throws StampsException {
        AccountInfo accountInfo = getAccountInfo(getCredentials(getCredentials(integrationId, username, password)));
        PostageBalance balance = toPostageBalance(accountInfo.getPostageBalance());
        // A missing balance shows as Not Available. Otherwise the available postage is formatted
        // as a USD money string.
        if(balance == null) {
            return "Not Available";
        } else {
            BigDecimal availablePostage = balance.getAvailablePostage();
            DBMoney money = DBMoney.of(availablePostage, "USD");
            return money.toMonetaryString();
        }
    }

    @Override
    public RegisterAccountResult registerAccount(StampsSignUpOptions.StampsAccountType accountType, CredentialsSettings credentials, OrderAddress contactAddress,
            CreditCardSettings ccSettings, StampsSignUpOptions.StampsPromoCode promoCode) throws StampsException {
        // Always throws an unchecked exception, so callers that catch only StampsException will
        // not handle it.
        throw new UnsupportedOperationException("Account registration is not available for Express 1.");
    }


    @Override
    public String getUpdatePaymentInformationLink() {
        // The link is the sign-up URL for the environment selected by the test flag.
        return new CustomerWebSignup( Environment.getStampsEnvironment(isTestEnvironment) ).generateSignUpUrl();
    }
}
