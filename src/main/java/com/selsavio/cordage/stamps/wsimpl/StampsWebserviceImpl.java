package com.selsavio.cordage.stamps.wsimpl;

import com.stamps.xml.namespace._2013._05.swsim.swsimv29.AccountInfo;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.AccountType;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.AddOnTypeV4;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.AddOnV4;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.Address;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.CodewordType;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.ContentTypeV2;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.Credentials;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.CreditCard;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.CreditCardType;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.CustomsLine;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.CustomsV2;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.EltronPrinterDPIType;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.ImageType;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.MachineInfo;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.NonDeliveryOption;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.PackageTypeV6;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.RateV11;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.RegistrationStatus;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.ServiceType;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.SwsimV29Locator;
import com.stamps.xml.namespace._2013._05.swsim.swsimv29.SwsimV29Soap;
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
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.registration.KeyHandlerProvider;
import com.selsavio.cordage.stamps.Fault;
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
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.OrderAddress;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.holders.BooleanHolder;
import javax.xml.rpc.holders.BooleanWrapperHolder;
import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link StampsWebservice}
 */
public class StampsWebserviceImpl extends StampsWebservice {
    /**
     * General logger for failures; each catch block logs the throwable as both message and cause,
     * so the stack trace is written.
     */
    private static final Logger log = Logger.getLogger(StampsWebserviceImpl.class);
    /**
     * Separate logger named "trace", used only by getAccountInfo(Credentials) for its debug line
     * with the masked password.
     */
    private final static Logger trace = Logger.getLogger("trace");

    /**
     * Integration ids (i.e., marketing partner ids) provided by Stamps.com
     */
    private static final String CUBIC_TESTING_INTEGRATION_ID = "YOUR_CUBIC_TESTING_INTEGRATION_ID";
    /**
     * getIntegrationId() chooses between these two constants according to the inherited
     * isCubicMode() flag.
     */
    private static final String INTEGRATION_ID = "YOUR_INTEGRATION_ID";

    /**
     * Null until initialize() runs; every remote call in this class goes through it, so
     * initialize() has to be called first.
     */
    private SwsimV29Soap soap;
    /**
     * getUrl() selects TEST_URL or LIVE_URL from the environment flag given to the constructor.
     */
    private static final String TEST_URL = "https://swsim.testing.stamps.com/swsim/swsimv29.asmx";
    private static final String LIVE_URL = "https://swsim.stamps.com/swsim/swsimv29.asmx";

    /**
     * Creates web-service instance.
     *
     * @param isTestEnvironment to use the test or production server
     */
    public StampsWebserviceImpl(boolean isTestEnvironment) {
        // The flag is kept by the superclass, and getUrl() reads it back through the inherited
        // isTestEnvironment field.
        super(isTestEnvironment);
    }

    @Override
    public String getIntegrationId() {
        // The choice is made on each call, so a change to cubic mode takes effect on the next
        // request without reinitializing.
        return isCubicMode() ? CUBIC_TESTING_INTEGRATION_ID : INTEGRATION_ID;
    }

    @Override
    public void initialize() {
        // initialize() declares no checked exceptions, so both failure paths below are turned into
        // an AssertionError rather than being reported to the caller.
        SwsimV29Locator locator = new SwsimV29Locator();
        try {
            try {
                // The returned port is cast to the Axis Stub type so that a per-call timeout can
                // be set on it; the cast relies on the locator returning an Axis stub.
                soap = locator.getSwsimV29Soap(new URL(getUrl()));
                /*
                 * Set timeout to 30s
                 */
                ((Stub) soap).setTimeout(30 * 1000);
            } catch (MalformedURLException e) {
                /* if it's a bad URL, chances are that all is lost already */
                throw new AssertionError(e);
            }
        } catch (ServiceException e) {
            // The cause is attached with initCause so that the original ServiceException still
            // appears in the stack trace.
            AssertionError ae = new AssertionError("Unable to initialize Stamps.com web service access.");
            ae.initCause(e);
            throw ae;
        }
    }

    private String getUrl() {
        return (isTestEnvironment ? TEST_URL : LIVE_URL);
    }

    /**
     * Converts integration-independent StampsCredentials into swsimv29-dependent Credentials
     *
     * @param stampsCredentials non-null credentials
     * @return non-null converted credentials
     */
    public Credentials getCredentials(StampsCredentials stampsCredentials) {
        // Field-by-field copy of integration id, username and password; a null argument throws
        // NullPointerException here.
        Credentials c = new Credentials();
        c.setIntegrationID(stampsCredentials.getIntegrationID());
        c.setUsername(stampsCredentials.getUsername());
        c.setPassword(stampsCredentials.getPassword());
        return c;
    }

    @Override
    public StampsWebservice.GetRatesResponse getRates(StampsRate rate, OrderBox orderBox, StampsShipType shipType) throws StampsException, AxisFault {
        try {
            // A fresh empty StringHolder fills a holder parameter whose returned value is never
            // read; the request rate goes through getRate(StampsRate), which may adjust the ship
            // date.
            RateV11[] rates = soap.getRates(new StringHolder(), getCredentials(getCredentials()), getRate(rate));
            return new StampsWebservice.GetRatesResponse(getRates(rates));
        } catch (Exception ex) {
            // Any failure, including a conversion error before the call, lands here. If the
            // message matches the pattern below and the box has no package type set, the text is
            // rewritten; for example "Invalid rate X cannot be used with package type Letter."
            // becomes "Invalid rate X cannot be used with  default package type Letter. Please
            // select one of the available option for package type."
            String message = ex.getMessage();
            if (message != null) {
                // The pattern is compiled on each failure; find() is used, so the match may start
                // anywhere in the message.
                Pattern p = Pattern.compile("Invalid rate.*?cannot be used with package type.*?");
                Matcher m = p.matcher(message);
                if (m.find()) {
                    if (!orderBox.getPackageType().isSet()) {
                        int pos = message.indexOf("package type");
                        message = message.substring(0, pos) + " default " + message.substring(pos) + " Please select one of the available option for package type.";
                        // The replacement plain Exception carries only the rewritten message, not
                        // the original exception type or cause.
                        ex = new Exception(message);
                    }
                }
            }

            // Every path ends here, with the order and box passed as context for the conversion.
            throw Fault.toStampsException(ex, orderBox.getOrder(), orderBox, getStampsShipModule());
        }
    }

    /**
     * Converts array of Stamps-specific rates into integration-independent ones
     *
     * @param s Array of Stamps-specific rates
     * @return Array of integration-independent rates. May be empty, but not {@code null}.
     */
    private StampsRate[] getRates(RateV11[] s) {
        // The input array must not be null; an empty array yields an empty result of the same
        // length.
        StampsRate[] r = new StampsRate[s.length];
        for (int i = 0; i < s.length; i++) {
            r[i] = getRate(s[i]);
        }
        return r;
    }

    /**
     * Converts integration-independent rate into Stamps-specific one
     *
     * @param s non-null rate
     * @return non-null converted rate
     */
    private RateV11 getRate(StampsRate s) {
        // Copies every field into the SOAP type. The package type code is resolved through
        // getPackageTypeByCode, which throws IllegalArgumentException for an unknown code, while a
        // null service type code stays null.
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
        // The ship date is never sent in the past: a date before now is replaced by the current
        // time, so yesterday's date becomes now and tomorrow's is kept. A null ship date throws
        // NullPointerException at compareTo.
        Date shipDate = s.getShipDate();
        Date currentDate = new Date();
        r.setShipDate(shipDate.compareTo(currentDate) < 0 ? currentDate : shipDate);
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
     * Converts array of integration-independent add-ons into Stamps-specific ones
     *
     * @param s potentially null array of integration-independent add-ons
     * @return array of Stamps-specific add-ons, or {@code null} if <code>s</code> is {@code null}
     */
    @Nullable
    private AddOnV4[] getAddOns(StampsAddOn[] s) {
        if (s == null) {
            return null;
        }
        // Each element is converted in order, so indices in the result match indices in the input.
        AddOnV4[] r = new AddOnV4[s.length];
        for (int i = 0; i < s.length; i++) {
            r[i] = getAddOn(s[i]);
        }
        return r;
    }

    /**
     * Converts integration-independent add-on into Stamps-specific one
     *
     * @param s non-null add-on
     * @return non-null converted add-on
     */
    private AddOnV4 getAddOn(StampsAddOn s) {
        // Only the amount and the type code are carried over; the code is turned into the SOAP
        // add-on type through AddOnTypeV4.fromString.
        AddOnV4 r = new AddOnV4();
        r.setAmount(s.getAmount());
        r.setAddOnType(AddOnTypeV4.fromString(s.getAddOnTypeCode()));
        return r;
    }

    /**
     * Converts Stamps-specific rate into integration-independent one
     *
     * @param s non-null rate
     * @return non-null converted rate
     */
    private StampsRate getRate(RateV11 s) {
        // Reverse of getRate(StampsRate). It expects the response rate to carry both a package
        // type and a service type, because getValue() is called on each without a null check. The
        // ship date is copied unchanged here.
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

    /**
     * Converts array of Stamps-specific add-ons into integration-independent ones
     *
     * @param s potentially {@code null} array of Stamps-specific add-ons
     * @return array of integration-independent add-ons, or {@code null} if <code>s</code> is {@code null}
     */
    private StampsAddOn[] getAddOns(AddOnV4[] s) {
        // Overload selected by the SOAP array type; it keeps null as null, so a rate without
        // add-ons converts without error.
        if (s == null) {
            return null;
        }

        StampsAddOn[] r = new StampsAddOn[s.length];
        for (int i = 0; i < s.length; i++) {
            r[i] = getAddOn(s[i]);
        }
        return r;
    }

    /**
     * Converts Stamps-specific add-on into integration-independent ones
     *
     * @param s non-null Stamps-specific add-on
     * @return corresponding integration-independent add-on
     */
    private StampsAddOn getAddOn(AddOnV4 s) {
        StampsAddOn r = new StampsAddOn();
        r.setAmount(s.getAmount());
        // The add-on type is stored as its string value, the same form getAddOn(StampsAddOn) reads
        // back through fromString.
        r.setAddOnTypeCode(s.getAddOnType().getValue());
        return r;
    }

    /* ## Cleanse APIs  ## */
    private CleanseAddressResponse cleanseAddress(Address address) throws StampsException, AxisFault {
        try {
            // The address holder is both input and output: the service replaces its value with the
            // cleansed address, which is what the response reads. The remaining holders only
            // receive outputs.
            AddressHolder addressHolder = new AddressHolder(address);
            BooleanHolder addressMatch = new BooleanHolder();
            BooleanHolder cityStateZipOK = new BooleanHolder();
            ResidentialDeliveryIndicatorTypeHolder residential = new ResidentialDeliveryIndicatorTypeHolder();
            BooleanWrapperHolder isPoBox = new BooleanWrapperHolder();
            ArrayOfAddressHolder candidateAddresses = new ArrayOfAddressHolder();
            StatusCodesHolder statusCodesHolder = new StatusCodesHolder();

            // Of the outputs, only the cleansed address, the address-match flag and the
            // city/state/ZIP flag are used in the response; the residential indicator, PO box
            // flag, candidate addresses and status codes are discarded.
            soap.cleanseAddress(getCredentials(getCredentials()), new StringHolder(), addressHolder, addressMatch, cityStateZipOK, residential, isPoBox, candidateAddresses,
                    statusCodesHolder);
            CleanseAddressResponse response = new CleanseAddressResponse(stampsAddress(addressHolder.value), addressMatch.value, cityStateZipOK.value);
            return response;
        } catch (Exception fault) {
            // No order or box is associated with an address check, so both context arguments are
            // null.
            throw Fault.toStampsException(fault, null, null, getStampsShipModule());
        }
    }

    /**
     * Converts swsimv29 address into integration-independent Stamps address
     *
     * @param a swsimv29 address
     * @return non-null converted address
     */
    private StampsAddress stampsAddress(Address a) {
        // Positional constructor call with 26 values. stampsAddressToAddress passes the same
        // getters in the same order, so a field added to one conversion must be added at the same
        // position in the other.
        return new StampsAddress(a.getFullName(),
        a.getNamePrefix(),
        a.getFirstName(), a.getMiddleName(), a.getLastName(), a.getNameSuffix(), a.getTitle(), a.getDepartment(), a.getCompany(), a.getAddress1(), a.getAddress2(),
                a.getAddress3(), a.getCity(), a.getState(), a.getZIPCode(), a.getZIPCodeAddOn(), a.getDPB(), a.getCheckDigit(),
                a.getProvince(),
                a.getPostalCode(), a.getCountry(),
                a.getUrbanization(), a.getPhoneNumber(),
                a.getExtension(), a.getCleanseHash(), a.getOverrideHash());
    }

    /**
     * Static inverse of stampsAddress(Address), used wherever an application address has to be
     * sent to the service.
     */
    private static Address stampsAddressToAddress(StampsAddress a) {
        return new Address(a.getFullName(),
        a.getNamePrefix(),
        a.getFirstName(), a.getMiddleName(), a.getLastName(), a.getNameSuffix(), a.getTitle(), a.getDepartment(), a.getCompany(), a.getAddress1(), a.getAddress2(),
                a.getAddress3(), a.getCity(), a.getState(), a.getZIPCode(), a.getZIPCodeAddOn(), a.getDPB(), a.getCheckDigit(),
                a.getProvince(),
                a.getPostalCode(), a.getCountry(),
                a.getUrbanization(), a.getPhoneNumber(),
                a.getExtension(), a.getCleanseHash(), a.getOverrideHash());
    }

    @Override
    public CleanseAddressResponse cleanseAddress(OrderAddress orderAddress) throws StampsException, AxisFault {
        // Converts in two steps: the order address becomes a StampsAddress, then the SOAP Address
        // that the private overload sends.
        StampsAddress stampsAddress = StampsAddress.fromOrderAddress(orderAddress);
        return cleanseAddress(stampsAddressToAddress(stampsAddress));
    }

    @Override
    public CreateIndiciumResponse createIndicium(String transactionId, OrderBox orderBox, StampsAddress fromAddress, StampsAddress toAddress) throws StampsException, AxisFault {
        // Builds a label for one box. It needs a downloaded rate, the customs data and the sender
        // and recipient addresses, and it returns the transaction id, URL, tracking number,
        // balance and rate.
        StampsOrder stampsOrder = new StampsOrder(orderBox.getOrder());
        ArrayList<String> errors = new ArrayList<String>();
        // downloadRate collects problems into the list. Any collected error aborts first, with all
        // messages joined by newlines. Only after that does a null rate raise code 112 with the
        // box number.
        StampsRate downloadedRate = downloadRate(orderBox, errors);
        if (errors.size() > 0) {
            throw new StampsException(CoreUtil.join(errors, "\n"));
        }
        if (downloadedRate == null) {
            throw new StampsException(112, new String[] { String.valueOf(orderBox.getBoxNumber()) });
        }
        // The rate is converted once and the same object is sent to the service and later
        // converted back for the response; the conversion also moves a past ship date to now.
        RateV11 rate = getRate(downloadedRate);

        // When createCustomsForOrderBox returns null, getCustoms passes null on, so no customs
        // data is sent.
        CustomsV2 customs = getCustoms(createCustomsForOrderBox(orderBox));

        StringHolder integratorTxIdHolder = new StringHolder(transactionId);
        StringHolder trackingNbrHolder = new StringHolder();
        StringHolder urlHolder = new StringHolder("");
        // These notification parameters stay null unless a confirmation add-on is found below; the
        // cost code and CC-to-main flag are always null.
        Integer costCodeId = null;
        String recipientEmail = null;
        Boolean deliveryNotification = null;
        Boolean shipmentNotificationCC = null;
        Boolean shipmentNotificationCCtoMain = null;
        Boolean shipmentNotificationFromCompany = null;
        Boolean shipmentNotificationCompanyInSubject = null;


        // code for signature / delivery confirmation
        boolean hasSignatureOrDeliveryConfirmation = false;
        // A null add-on array is replaced by an empty one so the loop runs zero times; the loop
        // stops at the first add-on whose type is one of the two confirmation codes.
        for (AddOnV4 addOn : rate.getAddOns() != null ? rate.getAddOns() : new AddOnV4[0]) {
            if (addOn.getAddOnType().equals(AddOnTypeV4.fromValue("US-A-DC")) || addOn.getAddOnType().equals(AddOnTypeV4.fromValue("US-A-SC"))) {
                hasSignatureOrDeliveryConfirmation = true;
                break;
            }
        }

        if (hasSignatureOrDeliveryConfirmation) {
            // The recipient email is filled in only when the ship module enables recipient
            // notification.
            if (getStampsShipModule().isShipNotifyRecipient().isTrue()) {
                recipientEmail = orderBox.getOrder().getShippingAddress().getEmail().toString(null);
            }
            // Shipper delivery and shipment notifications follow the module's settings, while the
            // two company flags are always set to true once confirmation is present.
            deliveryNotification = getStampsShipModule().isDeliveryNotifyShipper().isTrue();

            shipmentNotificationCC = getStampsShipModule().isShipNotifyShipper().isTrue();

            shipmentNotificationFromCompany = true;
            shipmentNotificationCompanyInSubject = true;
        }





        Boolean printMemos = true;
        // The label image format and the printed instructions both follow the order's PDF setting:
        // a PDF order gets PDF plus instructions, any other gets PNG without them.
        ImageType imageType = stampsOrder.isPdfImageType() ? ImageType.Pdf : ImageType.Png;
        boolean printInstructions = stampsOrder.isPdfImageType();

        StringHolder stampsTxIDHolder = new StringHolder();
        // The customer id comes from the registration key handler and is sent as a decimal string.
        String customerID = String.valueOf(KeyHandlerProvider.getInstance().getKeyHandler().getCustomerId());
        // Sample-only labels follow the inherited test-mode flag, which is separate from the
        // environment flag that picks the server URL.
        Boolean sampleOnly = isTestMode();
        PostageBalanceHolder postageBalanceHolder = new PostageBalanceHolder();
        StringHolder mac = new StringHolder();
        StringHolder postageHashHolder = new StringHolder();
        ArrayOfBase64BinaryHolder imageData = new ArrayOfBase64BinaryHolder();

        try {
            // Long positional call: the order of arguments must match the generated client method
            // exactly. The holders at the end receive the transaction id, URL, postage balance and
            // image data, and the response reads them afterwards.
            soap.createIndicium(getCredentials(getCredentials()), new StringHolder(), integratorTxIdHolder, trackingNbrHolder, new RateV11Holder(rate),
                    stampsAddressToAddress(fromAddress), stampsAddressToAddress(toAddress), customerID, customs, sampleOnly, imageType, EltronPrinterDPIType.Default,
                    getReferenceFieldsAsMemo(orderBox), costCodeId, recipientEmail, deliveryNotification, shipmentNotificationCC, shipmentNotificationCCtoMain,
                    shipmentNotificationFromCompany, shipmentNotificationCompanyInSubject, stampsOrder.getRotationDegrees(), 0, 0, 0, printMemos, printInstructions, false,
                    NonDeliveryOption.Undefined, null, null, false,
                    stampsTxIDHolder, urlHolder, postageBalanceHolder, mac, postageHashHolder, imageData);
        } catch (RemoteException e) {
            // Every remote failure, including service faults, is logged and rethrown as an
            // AxisFault with only the message, rather than going through Fault.toStampsException
            // like the other operations.
            log.error(e, e);
            throw new AxisFault(e.getMessage());
        }

        // The tracking number comes from the holder the service filled. The rate in the response
        // is the one that was sent, converted back through getRate(RateV11) and then passed
        // through the inherited toRate.
        CreateIndiciumResponse response = new CreateIndiciumResponse(stampsTxIDHolder.value, urlHolder.value, trackingNbrHolder.value, toPostageBalance(postageBalanceHolder.value),
                toRate(getRate(rate)));

        return response;
    }

    /**
     * Converts integration-indpendent customs structure into one suitable for Stamps.com web-service
     *
     * @param sc potentially {@code null} integration-independent customs
     * @return non-{@code null} converted customs, or {@code null} if <code>sc</code> is {@code null}
     */
    private CustomsV2 getCustoms(StampsCustoms sc) {
        // Maps the customs header fields one to one; the content type string is resolved through
        // ContentTypeV2.fromString.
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
        // The array must not be null; a null element becomes a null entry at the same index.
        CustomsLine[] cls = new CustomsLine[customsLines.length];
        for (int i = 0; i < cls.length; i++) {
            cls[i] = getCustomsLine(customsLines[i]);
        }
        return cls;
    }

    /**
     * Converts integration-indpendent customs line into one suitable for Stamps.com web-service
     *
     * @param s potentially {@code null} customs line
     * @return {@code null} if <code>s</code> is {@code null}, otherwise non-{@code null} converted customs line
     */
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

    @Override
    public StampsCustomsLine createCustomsLine(OrderBox box, OrderItem item) throws DBUnsetException {
        // "N/A" is passed as the fallback text for the item's effective description.
        String itemDescription = item.getEffectiveDescription().toString("N/A");
        /*
         * Semicolons in the description are replaced with spaces.
         */
        itemDescription = itemDescription.replaceAll(";", " ");
        // Descriptions are cut to their first 48 characters, so a 60-character description keeps
        // characters 0 to 47.
        int limit = 48;

        if (itemDescription.length() > limit) {
            itemDescription = itemDescription.substring(0, limit);
        }

        // An empty country code is later sent as null rather than as an empty string; the code
        // must not be null, because isEmpty() is called on it.
        String countryOfOrigin = CoreOrderBoxService.getEffectiveCountryOfOriginCodeForItem(box, item);

        // The total weight is converted to ounces and rounded to two places with HALF_DOWN, so
        // 3.125 becomes 3.12 and 3.126 becomes 3.13. An unset commodity code is sent as null.
        return new StampsCustomsLine(itemDescription, item.getQuantity().intValue(), item.getTotalEffectiveUnitPrice().getAmount().asBigDecimal(0), null,
                item.getTotalEffectiveWeight().asDBDecimal(DBWeight.Unit.OZ).asBigDecimal().setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue(),
                item.getCommodityCode().isSet() ? item.getCommodityCode().toString() : null, countryOfOrigin.isEmpty() ? null : countryOfOrigin);
    }

    private PostageBalance toPostageBalance(com.stamps.xml.namespace._2013._05.swsim.swsimv29.PostageBalance value) {
        // A null SOAP balance gives null rather than an empty PostageBalance, and callers check
        // for that.
        return value == null ? null : new PostageBalance(value.getAvailablePostage(), value.getControlTotal());
    }

    @Override
    public void cancelIndicium(String transactionID) throws StampsException, AxisFault {
        try {
            // Cancellation is by transaction id only; the tracking number argument is null. Any
            // remote failure, whatever its fault text, becomes code 104.
            soap.cancelIndicium(new StringHolder(), getCredentials(getCredentials()), null, // tracking number
                    transactionID);
        } catch (RemoteException e) {
            log.error(e, e);
            throw new StampsException(104); // "can't cancel"
        }
    }

    /**
     * Builds one application event from one SOAP event: the event text becomes the status, the
     * timestamp Calendar becomes a Date, and the location fields are flattened into a single
     * address string.
     */
    public TrackingEvent toTrackingEventTemplate(com.stamps.xml.namespace._2013._05.swsim.swsimv29.TrackingEvent self) {
        TrackingEvent t = new TrackingEvent();
        t.setStatus(self.getEvent());
        t.setDate(self.getTimestamp().getTime());

        com.selsavio.cordage.tracking.Address address = new com.selsavio.cordage.tracking.Address();
        address.setCity(DBString.of(self.getCity()));
        address.setCountry(DBString.of(self.getCountry()));
        address.setState(DBString.of(self.getState()));
        address.setPostCode(DBString.of(self.getZip()));

        t.setAddress(address.toString());

        return t;
    }

    @Override
    public TrackShipmentResponse trackShipment(String trackingNumber) throws StampsException {
        try {
            // The tracking carrier is passed as null, so lookup is by tracking number alone.
            com.stamps.xml.namespace._2013._05.swsim.swsimv29.TrackingEvent[] trackingEvents = soap.trackShipment(getCredentials(getCredentials()), new StringHolder(), null,
                    // trackingCarrier
                    trackingNumber);

            ArrayList<TrackingEvent> events = new ArrayList<TrackingEvent>();
            // A null event array throws NullPointerException here; it is not an AxisFault, so it
            // ends up in the generic catch as code 108.
            for (com.stamps.xml.namespace._2013._05.swsim.swsimv29.TrackingEvent te : trackingEvents) {
                events.add(toTrackingEventTemplate(te));
            }

            return new TrackShipmentResponse(events.toArray(new TrackingEvent[events.size()]));
        } catch (AxisFault fault) {
            log.error(fault, fault);// 'fault' parameter produces stack trace
            // Two known fault strings, an invalid transaction id and no record of the item, both
            // map to code 115. Any other fault goes through the general fault conversion.
            if (Fault.INVALID_TRANSACTION_ID.is(fault.getFaultString()) || Fault.NO_RECORD_OF_THAT_ITEM.is(fault.getFaultString())) {
                throw new StampsException(115);
            }
            throw Fault.toStampsException(fault, null, null, getStampsShipModule());
        } catch (Exception e) {
            log.error(e, e);
            throw new StampsException(108);
        }
    }

    /* ## Accounts & Billing ## */
    @Override
    public StampsPurchaseResult purchasePostage(int amount, BigDecimal controlTotal) throws StampsException {
        try {
            // The amount is a whole number of currency units. The machine info and integrator
            // transaction id are sent as null, and the control total is passed through unchanged.
            BigDecimal purchaseAmount = new BigDecimal(amount);
            MachineInfo machineInfo = null;
            PurchaseStatusHolder purchaseStatusHolder = new PurchaseStatusHolder();
            String integratorTxID = null;
            IntHolder transactionIDHolder = new IntHolder();
            PostageBalanceHolder postageBalanceHolder = new PostageBalanceHolder();
            StringHolder rejectionReasonHolder = new StringHolder();
            BooleanHolder miRequired = new BooleanHolder();

            soap.purchasePostage(getCredentials(getCredentials()), new StringHolder(), purchaseAmount, controlTotal, machineInfo, integratorTxID, purchaseStatusHolder,
                    transactionIDHolder, postageBalanceHolder, rejectionReasonHolder, miRequired);

            // If the service returns no purchase status, getValue() throws NullPointerException,
            // which the generic catch turns into code 106.
            StampsPurchaseResult result = new StampsPurchaseResult(transactionIDHolder.value, purchaseStatusHolder.value.getValue(), rejectionReasonHolder.value,
                    toPostageBalance(postageBalanceHolder.value));
            return result;
        } catch (AxisFault fault) {
            log.error(fault, fault);
            throw Fault.toStampsException(fault, null, null, getStampsShipModule());
        } catch (Exception e) {
            log.error(e, e);
            throw new StampsException(106);
        }
    }

    @Override
    public boolean hasPurchaseStatusCheck() {
        // Returning true tells callers that getPurchaseStatus can be used to follow up on a
        // purchase.
        return true;
    }

    @Override
    public StampsPurchaseResult getPurchaseStatus(int transactionId) throws StampsException {
        try {
            PurchaseStatusHolder purchaseStatusHolder = new PurchaseStatusHolder();
            IntHolder transactionIDHolder = new IntHolder();
            PostageBalanceHolder postageBalanceHolder = new PostageBalanceHolder();
            StringHolder rejectionReasonHolder = new StringHolder();
            BooleanHolder miRequired = new BooleanHolder();
            // The status is looked up by the given transaction id. Purchase status, balance and
            // rejection reason are read from their holders as in purchasePostage.
            soap.getPurchaseStatus(new StringHolder(), getCredentials(getCredentials()), transactionId, purchaseStatusHolder, postageBalanceHolder, rejectionReasonHolder,
                    miRequired);
            return new StampsPurchaseResult(transactionIDHolder.value, purchaseStatusHolder.value.getValue(), rejectionReasonHolder.value,
                    toPostageBalance(postageBalanceHolder.value));
        } catch (AxisFault fault) {
            log.error(fault, fault);
            throw Fault.toStampsException(fault, null, null, getStampsShipModule());
        } catch (Exception e) {
            log.error(e, e);
            throw new StampsException(106);
        }
    }

    @Override
    public String getUpdatePaymentInformationLink() {
        // Fixed page where the user updates payment details; it does not depend on the environment
        // flag.
        return "https://customer.stamps.com";
    }

    private AccountInfo getAccountInfo(Credentials credentials) throws StampsException {
        try {
            // The password is replaced with one asterisk per character, so a six-character
            // password is logged as six asterisks; the username is logged as given.
            trace.debug(String.format("Retrieving account info for user \"%s\" and password \"%s\"", credentials.getUsername(), DBString.of("*").repeatTimes(
                    credentials.getPassword().length())));
            AddressHolder addressHolder = new AddressHolder();
            StringHolder customerEmailHolder = new StringHolder();
            AccountInfoHolder accountInfoHolder = new AccountInfoHolder();
            // Only the account info holder is read; the address and customer email holders are
            // discarded.
            soap.getAccountInfo(credentials, new StringHolder(), accountInfoHolder, addressHolder, customerEmailHolder);
            return accountInfoHolder.value;
        } catch (AxisFault fault) {
            // Service faults are logged at warn level, while other failures are logged at error
            // level and reported as code 107.
            log.warn(fault, fault);

            throw Fault.toStampsException(fault, null, null, getStampsShipModule());

        } catch (Exception e) {
            log.error(e, e);
            throw new StampsException(107);
        }
    }

    private PackageTypeV6 getPackageTypeByCode(String packageTypeCd) {
        try {
            // Rethrows with a message that names the code, for example "Unsupported package type
            // code: XYZ"; the original exception is not attached.
            return PackageTypeV6.fromString(packageTypeCd);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unsupported package type code: " + packageTypeCd);
        }
    }

    private ServiceType getServiceType(String serviceTypeCd) {
        // A null code gives a null service type, which getRate(StampsRate) then sets on the
        // request.
        return serviceTypeCd == null ? null : ServiceType.fromString(serviceTypeCd);
    }

    private AccountInfo getAccountInfo(String integrationId, String username, String password) throws StampsException {
        // The inherited three-argument getCredentials builds the application credentials, which
        // are then converted to the SOAP type.
        return getAccountInfo(getCredentials(getCredentials(integrationId, username, password)));
    }

    @Override
    public String getMeterNumber(String integrationId, String username, String password) throws StampsException {
        // The integer meter number from the account info is returned as a decimal string.
        return Integer.toString(getAccountInfo(getIntegrationId(), username, password).getMeterNumber());
    }


    private AccountInfo getAccountInfo() throws StampsException {
        return getAccountInfo(getCredentials(getCredentials()));
    }

    @Override
    public PostageBalance getPostageBalance() throws StampsException {
        // Uses the stored credentials; a missing balance in the account info gives null.
        return toPostageBalance(getAccountInfo().getPostageBalance());
    }

    @Override
    public String getPostageBalance(String integrationId, String username, String password) throws StampsException {
        // Calls getAccountInfo with credentials built from the given username and password and
        // this class's own getIntegrationId().
        AccountInfo accountInfo = getAccountInfo(getCredentials(getCredentials(getIntegrationId(), username, password)));

        PostageBalance balance = toPostageBalance(accountInfo.getPostageBalance());
        if (balance != null) {
            final BigDecimal availablePostage = balance.getAvailablePostage();
            // The available postage is formatted as a USD monetary string; "Not Available" is
            // returned only when the service sent no balance.
            DBMoney money = DBMoney.of(availablePostage, "USD");
            return money.toMonetaryString();
        } else {
            return "Not Available";
        }
    }

    @Override
    public ScanForm[] createScanForms(String[] transactionIds, StampsAddress fromAddress) throws StampsException {
        // One scan form is requested for all given transaction ids together and returned as a
        // single-element array. The form is a PDF, with batch printing set to true.
        StringHolder scanFormId = new StringHolder();
        StringHolder url = new StringHolder();
        try {
            soap.createScanForm(getCredentials(getCredentials()), new StringHolder(), transactionIds, stampsAddressToAddress(fromAddress), ImageType.Pdf,
                    true, // batchPrintLabels
                    null, // skipPrintLabels
                    scanFormId, url);
        } catch (RemoteException e) {
            throw Fault.toStampsException(e, null, null, getStampsShipModule());
        }
        ScanForm scanForm = new ScanForm(scanFormId.value, url.value);
        // The form is tagged with the current ship module, since the caller receives it with no
        // other link to the module.
        scanForm.module = getStampsShipModule();
        return new ScanForm[] { scanForm };
    }

    /* ## Account management ## */

    @Override
    public StampsWebservice.RegisterAccountResult registerAccount(StampsSignUpOptions.StampsAccountType accountType, CredentialsSettings credentials,
            OrderAddress contactAddress, StampsWebservice.CreditCardSettings ccSettings, StampsSignUpOptions.StampsPromoCode promoCode)
            throws StampsException {
        // The question codes, account type and address are converted to their SOAP types, and the
        // machine info carries this host's IP address.
        RegistrationStatusHolder statusHolder = new RegistrationStatusHolder();
        StringHolder suggestedUsernameHolder = new StringHolder();
        StringHolder promoUrlHolder = new StringHolder();
        try {
            // The promo code is sent only for bundle accounts, and null otherwise; the new-address
            // and replacement card arguments are always null.
            soap.registerAccount(getIntegrationId(), credentials.username, credentials.password, CodewordType.fromString(credentials.question1.getCode()), credentials.answer1,
                    CodewordType.fromString(credentials.question2.getCode()), credentials.answer2, stampsAddressToAddress(StampsAddress.fromOrderAddress(contactAddress)), null, // newAddress
                    getMachineInfo(), contactAddress.getEmail().getString(), AccountType.fromString(accountType.getCode()),
                    promoCode.isBundleAccount() ? promoCode.getCode() : null, // "bundle account" code
                    stampsCreditCard(ccSettings), null, // replacementCreditCardInfo
                    statusHolder, suggestedUsernameHolder, new IntHolder(), promoUrlHolder
            );
            // Success is true only when the status equals RegistrationStatus.Success. Any other
            // status returns false, along with whatever suggested username and promo URL the
            // service sent.
            return new StampsWebservice.RegisterAccountResult(RegistrationStatus.Success.equals(statusHolder.value), suggestedUsernameHolder.value, promoUrlHolder.value);
        } catch (RemoteException e) {
            throw Fault.toStampsException(e, null, null, getStampsShipModule());
        }
    }

    /**
     * ccSettings must not be null. Its billing address goes through the same two-step conversion
     * as the contact address.
     */
    private static CreditCard stampsCreditCard(CreditCardSettings ccSettings) {
        CreditCard cc = new CreditCard();
        cc.setAccountNumber(ccSettings.ccNumber);
        cc.setBillingAddress(stampsAddressToAddress(StampsAddress.fromOrderAddress(ccSettings.billingAddress)));
        cc.setCreditCardType(CreditCardType.fromString(ccSettings.ccType.getCode()));
        // The calendar starts at the current time, so its time-of-day fields keep their current
        // values. The day is set to the first of the month.
        Calendar expCalendar = Calendar.getInstance();
        expCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are zero-based, so an expiry month of 7 is stored as Calendar.MONTH 6,
        // which is July.
        expCalendar.set(Calendar.MONTH, ccSettings.ccExpiryMonth - 1);
        expCalendar.set(Calendar.YEAR, ccSettings.ccExpiryYear);
        cc.setExpirationDate(expCalendar);
        return cc;
    }

    private static MachineInfo getMachineInfo() {
        MachineInfo info = new MachineInfo();
        // The IP starts as "unknown" and stays so if both lookups fail. The external IP is tried
        // first, and on an IOException the local host address is used instead.
        String ip = "unknown";
        try {
            ip = CoreUtil.getMyExternalIP();
        } catch (IOException e) {
          try {
            ip = InetAddress.getLocalHost().getHostAddress();
          } catch (UnknownHostException e1) {
            log.error("Can't get local IP address!", e);
          }
        }
        info.setIPAddress(ip);
        return info;
    }
}
