/*
 * Builds a UPS rating request for an order, posts it together with the access document, and parses
 * the reply. On success it writes shipment-level and per-box rates onto the order and applies
 * time-in-transit data. Calls must come in order: set the pickup type and customer classification
 * if needed, then setAccess and setAllRatesRequestForOrder, then send or sendAndProcess. The
 * failure flag, the error list, the parsed response and the rate list are shared state, and each
 * send resets them.
 */
package com.selsavio.cordage.upsonline.ws.rates;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.orders.WeightRatesInfo;
import com.selsavio.cordage.upsonline.UPSShipType;
import com.selsavio.cordage.upsonline.ws.AccessRequestDocument;
import com.selsavio.cordage.upsonline.ws.BaseUpsRequest;
import com.selsavio.cordage.upsonline.ws.CustomerClassification;
import com.selsavio.cordage.upsonline.ws.PickupType;
import com.selsavio.cordage.upsonline.ws.TNT.TimeInTransitService;
import com.selsavio.cordage.upsonline.ws.rates.request.CodeType;
import com.selsavio.cordage.upsonline.ws.rates.request.RatingServiceSelectionRequest;
import com.selsavio.cordage.upsonline.ws.rates.request.RequestType;
import com.selsavio.cordage.upsonline.ws.rates.request.TransactionReferenceType;
import com.selsavio.cordage.upsonline.ws.rates.response.ErrorType;
import com.selsavio.cordage.upsonline.ws.rates.response.RatedPackageType;
import com.selsavio.cordage.upsonline.ws.rates.response.RatedShipmentType;
import com.selsavio.cordage.upsonline.ws.rates.response.RatingServiceSelectionResponse;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.HttpRequest;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RateRequest extends BaseUpsRequest {

    /**
     * Logs to the logger named "trace"; request and response XML go here at info level.
     */
    private final Logger trace = Logger.getLogger("trace");

    private AccessRequestDocument access;
    private RatingServiceSelectionRequest ratingServiceSelectionRequest;
    private RatingServiceSelectionResponse response;
    /**
     * Both defaults are read only inside setAllRatesRequestForOrder, so any change must come
     * before that call.
     */
    private PickupType pickupType = PickupType.DAILY_PICKUP;
    private CustomerClassification customerClassification = CustomerClassification.RETAIL;
    /**
     * Set to true by send on a transport error, and otherwise by processResponse from the status
     * code alone.
     */
    private boolean isFailure = false;
    /**
     * Stays null until send runs, and getAllErrors joins this list.
     */
    private List<String> errors;
    /**
     * Filled only when the reply reports success.
     */
    private List<Rate> rates;
    private boolean isNegotiatedRateEnabled;
    private Order order;
    private OrderAddress shipperAddress;

    /**
     * Maps UPS error codes to friendlier messages; any code not listed keeps UPS's own
     * description.
     */
    @SuppressWarnings("unused")
	private enum KnownUPSError {
        XML_DOCUMENT_IS_NOT_VALID("10002", "Not enough information to get rates. Please fill all addresses, weight, packaging type, etc.");

        private final String errorCode;
        private final String description;

        KnownUPSError(String errorCode, String description) {
            this.errorCode = errorCode;
            this.description = description;
        }

        /**
         * Scans every constant in turn and returns null when no code matches.
         */
        public static @Nullable KnownUPSError getByCode(String code){
            for (KnownUPSError error : KnownUPSError.values()) {
                if (error.errorCode.equals(code)){
                   return error;
                }
            }
            return null;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * isTestEnvironment is inherited; send uses it to choose between the test and live endpoints.
     */
    public RateRequest(boolean isTestEnvironment, boolean isNegotiatedRateEnabled) {
        this.isTestEnvironment = isTestEnvironment;
        this.isNegotiatedRateEnabled = isNegotiatedRateEnabled;
    }

    public void setAccess(AccessRequestDocument access) {
        this.access = access;
    }

    public AccessRequestDocument getAccess() {
        return access;
    }

    public void setRatingServiceSelectionRequest(RatingServiceSelectionRequest ratingServiceSelectionRequest) {
        this.ratingServiceSelectionRequest = ratingServiceSelectionRequest;
    }

    public void setPickupType(PickupType pickupType) {
        this.pickupType = pickupType;
    }

    public void setCustomerClassification(CustomerClassification customerClassification) {
        this.customerClassification = customerClassification;
    }

    @SuppressWarnings("WeakerAccess")
    public RatingServiceSelectionRequest getRatingServiceSelectionRequest() {
        return ratingServiceSelectionRequest;
    }

    public RatingServiceSelectionResponse getResponse() {
        return response;
    }

    /**
     * On failure, the order gets a RatesInfo labelled "Error" that carries the joined errors. On
     * success, send has already stored the rates through processRates.
     */
    public void sendAndProcess() {
        send();
        if(!isSuccess()) {
        	CoreOrderService.setOrderRates(order, new RatesInfo("Error", getAllErrors()));
        }
    }

    /**
     * The body is the access XML, a newline, then the marshalled rating request. JAXB failures are
     * rethrown unchecked. An IOException is recorded as the only error and marks failure without
     * parsing, so response keeps its earlier value.
     */
    public void send() {
        String sendDocument = this.getAccess().toXml() + "\n";

        JAXBContext rateRequestContext;
        try {
            rateRequestContext = JAXBContext.newInstance(RatingServiceSelectionRequest.class);
        } catch (JAXBException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        Marshaller marshaller;
        try {
            marshaller = rateRequestContext.createMarshaller();
        } catch (JAXBException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        StringWriter xmlString = new StringWriter();
        try {
            marshaller.marshal(getRatingServiceSelectionRequest(), xmlString);
        } catch (JAXBException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        sendDocument += xmlString.toString();
        // The access part carries the credentials, so only the rating request is logged.
        trace.info(xmlString.toString());

        CoreUtil.dump("RatingServiceSelectionRequest.xml", xmlString.toString());

        HttpRequest http = new HttpRequest();
        String responseString;
        try {
            responseString = http.postWebString(getUrl(isTestEnvironment), sendDocument);
        } catch (IOException e) {
            trace.error(e, e);
            errors = new ArrayList<>();
            errors.add(e.getMessage());
            isFailure=true;
            return;
        }

        trace.info(responseString);

        CoreUtil.dump("RatingServiceSelectionResponse.xml",responseString);

        JAXBContext rateResponseContext;
        try {
            rateResponseContext = JAXBContext.newInstance(RatingServiceSelectionResponse.class);
        } catch (JAXBException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        Unmarshaller unmarshaller;
        try {
            unmarshaller = rateResponseContext.createUnmarshaller();
        } catch (JAXBException e1) {
            e1.printStackTrace();
            throw new RuntimeException(e1);
        }

        try {
            // The reply string is converted to bytes with the platform default charset before it
            // is unmarshalled.
            response = (RatingServiceSelectionResponse) unmarshaller.unmarshal(new ByteArrayInputStream(responseString.getBytes()));
        } catch (JAXBException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        processResponse();
    }

    /**
     * Every error entry is logged. Entries with severity "Warning" go to the message console under
     * "Other Messages" and are not recorded as errors. Any other entry is added to errors, for
     * example code 10002 as the KnownUPSError text, or unknown code 123 with description "X" as "X
     * (errorcode: 123)". Errors do not change isFailure.
     */
    private void processResponse() {
        trace.debug("Response status code: " + response.getResponse().getResponseStatusCode());

        // A status code of "0" marks a failed request.
        isFailure = response.getResponse().getResponseStatusCode().equals("0");
        trace.debug("Response status description: " + response.getResponse().getResponseStatusDescription());
        trace.debug("Transaction reference: " + response.getResponse().getTransactionReference());

        // A new list is created on each reply, so errors from an earlier send are dropped.
        errors = new ArrayList<String>();
        for (ErrorType errorType : response.getResponse().getError()) {
            trace.debug("Error code: " + errorType.getErrorCode());
            trace.debug("Description: " + errorType.getErrorDescription());

            if (errorType.getErrorSeverity().equalsIgnoreCase("Warning")) {
                MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", "UPS Warning", errorType.getErrorDescription());
            } else {
                KnownUPSError knownUPSError = KnownUPSError.getByCode(errorType.getErrorCode());
                if (knownUPSError != null){
                    errors.add(knownUPSError.getDescription());
                } else {
                    errors.add(errorType.getErrorDescription() + " (errorcode: " + errorType.getErrorCode() + ")");
                }
            }
        }
        if(isSuccess()) processRates();
    }

    /**
     * Each rated shipment, one per service, adds one order-level rate. Its rated packages go to
     * boxes by position, so the i-th package rate belongs to box i. With 3 services and 2 boxes,
     * the order gets 3 rates and each box gets 3 rates.
     */
    private void processRates() {
        rates = new ArrayList<>();
        // Fills one list per box in advance, so get(boxNo) finds a list for every box index.
        ArrayList<ArrayList<Rate>> perBoxRates = new ArrayList<>(order.getBoxes().length);
        for(int i=0; i < order.getBoxes().length; i++)
            perBoxRates.add(new ArrayList<Rate>());

        for (RatedShipmentType ratedShipment : getResponse().getRatedShipment()) {
            rates.add(new RatedShipmentExt(ratedShipment).toRate());

            int boxNo = 0;
            for (RatedPackageType ratedPackage : ratedShipment.getRatedPackage()) {
                Rate boxRate = new RatedPackageExt(ratedShipment, ratedPackage).toRate();
                perBoxRates.get(boxNo).add(boxRate);
                boxNo++;
            }
        }

        for(int boxNo=0; boxNo < order.getBoxes().length; boxNo++){
            OrderBox box = order.getBox(boxNo);
            RatesInfo ratesInfo = new RatesInfo(perBoxRates.get(boxNo));
            // The weight info records the effective weight and whether a weight was set on the
            // box.
            ratesInfo.setWeightInfo(new WeightRatesInfo(CoreOrderBoxService.getEffectiveWeight(box), box.getWeight().isSet()));
            box.setRates(ratesInfo);
        }

        // Errors are attached even on success; these are the non-warning entries from the reply.
        CoreOrderService.setOrderRates(order, new RatesInfo(rates, this.getAllErrors()));

        TimeInTransitService timeInTransitService = new TimeInTransitService(isTestEnvironment);
        // Uses the shipper address stored by setAllRatesRequestForOrder to fetch time-in-transit
        // data and apply it to the order.
        timeInTransitService.applyTimeInTransit(order, timeInTransitService.getTimeInTransit(order, shipperAddress));
    }

    public boolean isFailure() {
        return isFailure;
    }
    
    /**
     * Before any send, isFailure is false, so this already returns true.
     */
    public boolean isSuccess() {
        return !this.isFailure();
    }

    public List<String> getErrors() {
        return errors;
    }
    
    public String getAllErrors() {
    	// Joins the entries with ", ". It depends on errors, which is set only once send has run.
    	return CoreUtil.join(this.getErrors(), ", ");        
    }

    /**
     * Builds the request block with action "Rate" and the given option, which is "Shop" or "Rate".
     */
    public static RequestType getShopRequestType(String options){
        RequestType requestType = new RequestType();
        requestType.setRequestAction("Rate");
        requestType.setRequestOption(options);
        requestType.setTransactionReference(getTransactionReference());
        return requestType;
    }

    /**
     * Uses the fixed customer context "Rating and Service" and XPCI version "1.0".
     */
    public static TransactionReferenceType getTransactionReference(){
        TransactionReferenceType t = new TransactionReferenceType();
        t.setCustomerContext("Rating and Service");
        t.setXpciVersion("1.0");
        return t;
    }

    /**
     * Stores the order and shipper address, which processRates and time-in-transit use later. It
     * builds the shipment through RatesOrderExt with the negotiated-rate flag, then copies the
     * current pickup and customer classification codes into the request.
     */
    public void setAllRatesRequestForOrder(Order order, OrderAddress shipperAddress, String shipperNumber){
        this.order = order;
        this.shipperAddress = shipperAddress;
        RatingServiceSelectionRequest rs = new RatingServiceSelectionRequest();
        rs.setShipment(new RatesOrderExt(order).toShipment(shipperAddress, shipperNumber, isNegotiatedRateEnabled));
        String rateOption = "Shop";
        ShipType shipType = CoreOrderService.getModulesShipType(order);
        // SurePost is requested with the Rate option instead of Shop.
        if(shipType instanceof UPSShipType && ((UPSShipType) shipType).isUPSSurePost())
            rateOption="Rate";

        rs.setRequest(getShopRequestType(rateOption));
        CodeType t = new CodeType();
        t.setCode(pickupType.getCode());
        rs.setPickupType(t);
        CodeType cs = new CodeType();
        cs.setCode(customerClassification.getCode());
        rs.setCustomerClassification(cs);
        setRatingServiceSelectionRequest(rs);
    }

    public List<Rate> getRates() {
        return rates;
    }


    /**
     * The live and test endpoints are fixed strings, chosen through the inherited test flag.
     */
    @Override
    public String getLiveUrl() {
        return "https://onlinetools.ups.com/ups.app/xml/Rate";
    }

    @Override
    public String getTestUrl() {
        return "https://wwwcie.ups.com/ups.app/xml/Rate";
    }

}
