/*
 * Builds and sends a request that records one shipment with the insurance web service. Callers
 * fill it either through fillFromOrder or fillFromOrderBox, or through the chained setters, most
 * of which return this. fillFromOrder and fillFromOrderBox copy carrier, ship date, destination,
 * insured value and description from an order and its box, and throw ShipsuranceException when a
 * needed value is missing. send() turns the fields into an ordered name/value map, logs a copy
 * with the password masked, runs validate() and posts the map to the service page under the
 * environment's base URL. It then parses the reply into a RecordShipmentResponse, and dates go out
 * as text through one shared formatter.
 */
package com.selsavio.cordage.shipsurance.shipsurance;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.shipsurance.ShipsuranceException;
import com.selsavio.cordage.shipsurance.ShipsuranceInsurance;
import com.selsavio.cordage.shipsurance.ws.Request;
import com.selsavio.cordage.util.LinkHandlerProvider;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public class RecordShipmentRequest extends Request {

    /**
     * send() writes the request contents here at info level, with sourcePassword replaced.
     */
    private static final Logger trace = Logger.getLogger("trace");

    /**
     * Appended to the environment's base URL in send() to form the address that the form is posted
     * to.
     */
    private static final String SERVICE_PAGE = "dsi_recordShipment.aspx";

    /**
     * Shared by every instance. SimpleDateFormat keeps mutable state and is not thread-safe, so
     * formattedDateOrNull locks on it around each format call.
     */
    private final static SimpleDateFormat dateFormat;

    static {
        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Dates are rendered on the Los Angeles calendar rather than the JVM default, so the same
        // instant gives the same day string on any server. An instant just after midnight UTC
        // therefore still shows the previous day.
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
    }

    private String personSourceIdentifier;
    private String personCompany;
    private String personFirstName;
    private String personLastName;
    private String personPhone;
    private String personFax;
    private String personEmail;
    private String recordSourceIdentifier;

    /**
     * Sent as the code of the enum value, "1" or "2". fillFromOrder always sets PARCEL.
     */
    private ShipmentType extShipmentType;
    /**
     * Holds the 1-based carrier id as text, never the name. Only setExtCarrier assigns it, and
     * only after the name is found in extCarrierNames.
     */
    private String extCarrierId;
    // carrier id sent to the service is the 1-based position in this list
    public static String[] extCarrierNames = new String[]{
            "USPS", "FedEx", "UPS", "DHL", "Canada Post", "BAX Global", "Purolator", "Greyhound GPX", "Australian Post",
            "Common Carrier", "ICS Courier", "Royal Mail", "EMS", "TNT Express", "French Postal System",
            "Lone Star Overnight", "Spee-Dee Delivery", "Golden State Overnight", "SAIA", "Overnite Transportation",
            "CTI", "Roadway", "Highway Freight", "Yellow Freight", "American Freight Companies", "Oak Harbor",
            "Pitt Ohio", "Koch Logistics", "Old Dominion", "Estes Express", "R+L Carriers", "Eastern Connection",
            "Overnite Express Overnite Express ", "California Overnight", "ABF Freight System",
            "UPS Supply Chain Solutions", "FedEx Freight", "DHL Danzas", "Watkins Motor Lines",
            "Nebraska Transport Company", "UPS Mail Innovations", "AAA Cooper", "Central Freight Lines",
            "Dayton Freight Lines", "Eagle Global Logistics", "New Penn", "Pilot Air Freight",
            "Roadrunner Dawes Freight", "SEKO Worldwide", "Southeastern Freight Lines", "Target Logistic Services",
            "Vitran Express", "United Van Lines", "Bekins", "HomeDirectUSA", "IMEX Pitney Bowes IMEX", "UPS Freight",
            "USF Holland", "USF Reddaway", "Averitt Express",
            "STI Specialized Transportation Inc.",
            "Parcelforce",
            "Pharos"
    };
    /**
     * Optional rate, sent under the key dsiRatePer100. Its setter returns void, so it cannot sit
     * in a setter chain.
     */
    private String ratePer100;
    private String carrierServiceName;
    private String referenceNumber;
    private String trackingNumber;
    private String declaredValue; // string in USD dollars
    private Date shipmentDate;
    private Date arrivalDate;
    private String extCommodityCategoryId;
    private String extCommodityTypeId;
    private String extPackageTypeId;
    /**
     * Item count of the box as decimal text, e.g. "3". getPackageCountInt parses it back.
     */
    private String packageCount;
    private boolean containsGlass = false;
    private String packageDescription;
    private String departureAddress1;
    private String departureAddress2;
    private String departureCity;
    private String departureState;
    private String departurePostalCode;
    private String departureCountry;
    private String consigneeFullName;
    private String destinationAddress1;
    private String destinationAddress2;
    private String destinationCity;
    private String destinationState;
    private String destinationPostalCode;
    private String destinationCountry;

    /**
     * All fields start null, and containsGlass starts false, until the fill methods or setters
     * assign them.
     */
    public RecordShipmentRequest() {
    }

    /**
     * Shipment type sent to the service. The wire value is the string code, so changing a code
     * changes what the service receives.
     */
    public enum ShipmentType {
        PARCEL("1"), CARGO_OR_FREIGHT("2");
        private String code;

        ShipmentType(String code) {
            this.code = code;

        }

        public String getCode() {
            return code;
        }

        /**
         * Parses the string code, e.g. CARGO_OR_FREIGHT gives 2.
         */
        public int getCodeInt() {
            return Integer.parseInt(getCode());
        }
    }
    /**
     * Copies order-level data: shipment type PARCEL, the carrier id looked up from the carrier
     * name that ShipsuranceInsurance gives for the order, the carrier service name, the ship date,
     * and the recipient name and destination address. An unsupported carrier name fails in
     * setExtCarrier with ShipsuranceException before any later field is set. The shipment type set
     * before it stays set.
     */
    public RecordShipmentRequest fillFromOrder(Order order) throws ShipsuranceException {
        setExtShipmentType(ShipmentType.PARCEL);
        setExtCarrier(ShipsuranceInsurance.getShipsuranceCarrierNameForOrder(order));
        setCarrierServiceName(CoreOrderService.getModulesShipType(order).toString());
        // The order's ship time must be set. An unset time is turned into ShipsuranceException
        // whose message says the order has to be shipped before it can be insured.
        try {
            setShipmentDate(order.getShipTime().asDate());
        } catch (DBUnsetException e) {
            throw new ShipsuranceException(String.format("Shipment date is not set. %s should be shipped to be insured.", order));
        }

        // Destination fields come from the shipping address, with the state in abbreviated form.
        // The country is converted with toString() without the null argument that the other fields
        // pass.
        OrderAddress destinationAddress = order.getShippingAddress();
        setConsigneeFullName(destinationAddress.getName().toString(null));
        setDestinationAddress1(destinationAddress.getAddress1().toString(null));
        setDestinationAddress2(destinationAddress.getAddressApt().toString(null));
        setDestinationCity(destinationAddress.getCity().toString(null));
        setDestinationState(OrderAddressService.getStateAbbreviated(destinationAddress).toString(null));
        setDestinationPostalCode(destinationAddress.getZip().toString(null));
        setDestinationCountry(OrderAddressService.getCountry(destinationAddress).toString());

        return this;
    }

    /**
     * Fills the order-level fields via fillFromOrder, then the box fields: insured value,
     * reference and tracking numbers, item count and description. It throws ShipsuranceException
     * when the insured value is unset, is not in USD, or when no description can be found. Each
     * check fails only after the fields before it were already written to this request.
     */
    public RecordShipmentRequest fillFromOrderBox(OrderBox orderBox, boolean useItemDescriptionForBoxWhenEmpty) throws ShipsuranceException {
        fillFromOrder(orderBox.getOrder());
        // The effective insured value is checked for being set, then for USD currency, then read
        // as an amount string. A value in another currency is rejected rather than converted.
        if (!CoreOrderBoxService.getEffectiveInsuredValue(orderBox).isSet()) {
            throw new ShipsuranceException("Insured value for the box is not set.");
        }
        if (!CoreOrderBoxService.getEffectiveInsuredValue(orderBox).getCurrency().equals("USD")) {
            throw new ShipsuranceException("Insurance value should be specified in USD currency");
        }
        setDeclaredValue(CoreOrderBoxService.getEffectiveInsuredValue(orderBox).getAmountString(null));

        // The reference joins order id and box number with a comma and a space, e.g. order 1234
        // box 2 gives "1234, 2".
        setReferenceNumber(orderBox.getOrder().getId() + ", " + orderBox.getBoxNumber());
        setTrackingNumber(CoreOrderBoxService.getEffectiveTrackingNumber(orderBox).toString());

        // The package count is the number of entries in the box's item bag, so an empty box gives
        // "0".
        setPackageCount(String.valueOf(orderBox.getItemsBag().size()));

        // With the flag off, only the box's general description counts. See
        // getEffectiveDescription for the fallback to the first item.
        DBString effectiveDescription = getEffectiveDescription(orderBox, useItemDescriptionForBoxWhenEmpty);
        if (effectiveDescription.isEmpty()) {
            // The message carries an HTML link to the box's description field so the user can open
            // it and fill it in.
            throw new ShipsuranceException(String.format("<a href=\"%s\">Description</a> is required for insurance, but not specified",
                    LinkHandlerProvider.getInstance().getLinkHandler().getLink(orderBox, "Shipping/nature:OrderBox.description")));
        }
        setPackageDescription(effectiveDescription.toString(""));

        return this;
    }

    /**
     * Returns the box's general description unless four conditions all hold: the flag is true,
     * that description is empty, the box holds at least one item, and the first item's effective
     * description is not empty. In that case the first item's description is used instead. Only
     * item 0 is ever consulted, so a description on a later item is ignored.
     */
    @Nullable
    public static DBString getEffectiveDescription(OrderBox orderBox, boolean useItemDescriptionForBoxWhenEmpty) {
        if (useItemDescriptionForBoxWhenEmpty &&
            orderBox.getShipOptions().getGeneralDescription().isEmpty() &&
            orderBox.getItemsBag().size() > 0 &&
            orderBox.getItem(0).getEffectiveDescription().isNotEmpty())
            return orderBox.getItem(0).getEffectiveDescription();
        else
            return orderBox.getShipOptions().getGeneralDescription();
    }

    /**
     * Linear search with exact, case-sensitive equals, returning the 1-based index as text, e.g.
     * "USPS" gives "1" and "FedEx" gives "2". A name not in the list, including null, gives null.
     * Reordering or inserting into extCarrierNames changes the ids sent for every carrier after
     * that point.
     */
    public static String getExtCarrierIdByName(String extCarrierName) {
        for (int i = 0; i < extCarrierNames.length; i++) {
            if (extCarrierNames[i].equals(extCarrierName)) {
                return Integer.toString(i + 1);
            }
        }
        return null;
    }

    /**
     * True exactly when getExtCarrierIdByName finds the name in extCarrierNames.
     */
    public static boolean isKnownCarrier(String carrierName) {
        return getExtCarrierIdByName(carrierName) != null;
    }

    public String getPersonSourceIdentifier() {
        return personSourceIdentifier;
    }

    public RecordShipmentRequest setPersonSourceIdentifier(String personSourceIdentifier) {
        this.personSourceIdentifier = personSourceIdentifier;
        return this;
    }

    public String getPersonCompany() {
        return personCompany;
    }

    public RecordShipmentRequest setPersonCompany(String personCompany) {
        this.personCompany = personCompany;
        return this;
    }

    public String getPersonFirstName() {
        return personFirstName;
    }

    public RecordShipmentRequest setPersonFirstName(String personFirstName) {
        this.personFirstName = personFirstName;
        return this;
    }

    public String getPersonLastName() {
        return personLastName;
    }

    public RecordShipmentRequest setPersonLastName(String personLastName) {
        this.personLastName = personLastName;
        return this;
    }

    public String getPersonPhone() {
        return personPhone;
    }

    public RecordShipmentRequest setPersonPhone(String personPhone) {
        this.personPhone = personPhone;
        return this;
    }

    public String getPersonFax() {
        return personFax;
    }

    public RecordShipmentRequest setPersonFax(String personFax) {
        this.personFax = personFax;
        return this;
    }

    /**
     * Overrides Request's e-mail accessor. validate requires this value to be non-empty.
     */
    @Override
    public String getPersonEmail() {
        return personEmail;
    }

    @Override
    public RecordShipmentRequest setPersonEmail(String personEmail) {
        this.personEmail = personEmail;
        return this;
    }

    public String getRecordSourceIdentifier() {
        return recordSourceIdentifier;
    }

    public RecordShipmentRequest setRecordSourceIdentifier(String recordSourceIdentifier) {
        this.recordSourceIdentifier = recordSourceIdentifier;
        return this;
    }

    public ShipmentType getExtShipmentType() {
        return extShipmentType;
    }

    public RecordShipmentRequest setExtShipmentType(ShipmentType extShipmentType) {
        this.extShipmentType = extShipmentType;
        return this;
    }

    public String getExtCarrierId() {
        return extCarrierId;
    }

    /**
     * Parses the stored id. Until setExtCarrier has succeeded the id is null, and Integer.parseInt
     * then throws NumberFormatException.
     */
    public int getExtCarrierIdInt() {
        return Integer.parseInt(getExtCarrierId());
    }

    /**
     * Takes a carrier name, not an id, and stores its 1-based position in extCarrierNames. An
     * unknown name throws ShipsuranceException and leaves any earlier id unchanged.
     */
    public RecordShipmentRequest setExtCarrier(String extCarrierName) throws ShipsuranceException {
        String ext = getExtCarrierIdByName(extCarrierName);
        if (ext == null) {
            throw new ShipsuranceException("Unsupported carrier for insurance: " + extCarrierName);
        }
        this.extCarrierId = ext;
        return this;
    }

    public String getCarrierServiceName() {
        return carrierServiceName;
    }

    public RecordShipmentRequest setCarrierServiceName(String carrierServiceName) {
        this.carrierServiceName = carrierServiceName;
        return this;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public RecordShipmentRequest setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
        return this;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public RecordShipmentRequest setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
        return this;
    }

    public String getDeclaredValue() {
        return declaredValue;
    }

    /**
     * Parses the stored decimal string, e.g. "125.50" gives 125.50 with its scale kept. Null stays
     * null, and text that is not a number throws NumberFormatException.
     */
    public BigDecimal getDeclaredValueAsBigDecimal() {
        return getDeclaredValue() != null ? new BigDecimal(getDeclaredValue()) : null;
    }

    public RecordShipmentRequest setDeclaredValue(String declaredValue) {
        this.declaredValue = declaredValue;
        return this;
    }

    public Date getShipmentDate() {
        return shipmentDate;
    }

    /**
     * Gives the same text that keyValuePairs sends for shipmentDate, or null when no date is set.
     */
    public String getShipmentDateAsString() {
        return formattedDateOrNull(getShipmentDate());
    }

    public RecordShipmentRequest setShipmentDate(Date shipmentDate) {
        this.shipmentDate = shipmentDate;
        return this;
    }

    public Date getArrivalDate() {
        return arrivalDate;
    }

    public RecordShipmentRequest setArrivalDate(Date arrivalDate) {
        this.arrivalDate = arrivalDate;
        return this;
    }

    public String getExtCommodityCategoryId() {
        return extCommodityCategoryId;
    }

    /**
     * Null when unset. Otherwise the id is parsed, so a non-numeric id throws
     * NumberFormatException.
     */
    public Integer getExtCommodityCategoryIdInteger() {
        return getExtCommodityCategoryId() != null ? Integer.parseInt(getExtCommodityCategoryId()) : null;
    }

    public RecordShipmentRequest setExtCommodityCategoryId(String extCommodityCategoryId) {
        this.extCommodityCategoryId = extCommodityCategoryId;
        return this;
    }

    public String getExtCommodityTypeId() {
        return extCommodityTypeId;
    }

    /**
     * Null when unset. Otherwise the id is parsed as an int, just as the category id is.
     */
    public Integer getExtCommodityTypeIdInteger() {
        return getExtCommodityTypeId() != null ? Integer.parseInt(getExtCommodityTypeId()) : null;
    }

    public RecordShipmentRequest setExtCommodityTypeId(String extCommodityTypeId) {
        this.extCommodityTypeId = extCommodityTypeId;
        return this;
    }

    public String getExtPackageTypeId() {
        return extPackageTypeId;
    }

    public RecordShipmentRequest setExtPackageTypeId(String extPackageTypeId) {
        this.extPackageTypeId = extPackageTypeId;
        return this;
    }

    public String getPackageCount() {
        return packageCount;
    }

    /**
     * Integer.parseInt throws NumberFormatException while packageCount is still null.
     */
    public int getPackageCountInt() {
        return Integer.parseInt(getPackageCount());
    }

    public RecordShipmentRequest setPackageCount(String packageCount) {
        this.packageCount = packageCount;
        return this;
    }

    public boolean isContainsGlass() {
        return containsGlass;
    }

    public RecordShipmentRequest setContainsGlass(boolean containsGlass) {
        this.containsGlass = containsGlass;
        return this;
    }

    public String getPackageDescription() {
        return packageDescription;
    }

    public RecordShipmentRequest setPackageDescription(String packageDescription) {
        this.packageDescription = packageDescription;
        return this;
    }

    public String getDepartureAddress1() {
        return departureAddress1;
    }

    public RecordShipmentRequest setDepartureAddress1(String departureAddress1) {
        this.departureAddress1 = departureAddress1;
        return this;
    }

    public String getDepartureAddress2() {
        return departureAddress2;
    }

    public RecordShipmentRequest setDepartureAddress2(String departureAddress2) {
        this.departureAddress2 = departureAddress2;
        return this;
    }

    public String getDepartureCity() {
        return departureCity;
    }

    public RecordShipmentRequest setDepartureCity(String departureCity) {
        this.departureCity = departureCity;
        return this;
    }

    public String getDepartureState() {
        return departureState;
    }

    public RecordShipmentRequest setDepartureState(String departureState) {
        this.departureState = departureState;
        return this;
    }

    public String getDeparturePostalCode() {
        return departurePostalCode;
    }

    public RecordShipmentRequest setDeparturePostalCode(String departurePostalCode) {
        this.departurePostalCode = departurePostalCode;
        return this;
    }

    public String getDepartureCountry() {
        return departureCountry;
    }

    public RecordShipmentRequest setDepartureCountry(String departureCountry) {
        this.departureCountry = departureCountry;
        return this;
    }

    public String getConsigneeFullName() {
        return consigneeFullName;
    }

    public RecordShipmentRequest setConsigneeFullName(String consigneeFullName) {
        this.consigneeFullName = consigneeFullName;
        return this;
    }

    public String getDestinationAddress1() {
        return destinationAddress1;
    }

    public RecordShipmentRequest setDestinationAddress1(String destinationAddress1) {
        this.destinationAddress1 = destinationAddress1;
        return this;
    }

    public String getDestinationAddress2() {
        return destinationAddress2;
    }

    public RecordShipmentRequest setDestinationAddress2(String destinationAddress2) {
        this.destinationAddress2 = destinationAddress2;
        return this;
    }

    public String getDestinationCity() {
        return destinationCity;
    }

    public RecordShipmentRequest setDestinationCity(String destinationCity) {
        this.destinationCity = destinationCity;
        return this;
    }

    public String getDestinationState() {
        return destinationState;
    }

    public RecordShipmentRequest setDestinationState(String destinationState) {
        this.destinationState = destinationState;
        return this;
    }

    public String getDestinationPostalCode() {
        return destinationPostalCode;
    }

    public RecordShipmentRequest setDestinationPostalCode(String destinationPostalCode) {
        this.destinationPostalCode = destinationPostalCode;
        return this;
    }

    public String getDestinationCountry() {
        return destinationCountry;
    }

    public RecordShipmentRequest setDestinationCountry(String destinationCountry) {
        this.destinationCountry = destinationCountry;
        return this;
    }

    public void setRatePer100(String ratePer100) {
        this.ratePer100 = ratePer100;
    }

    public String getRatePer100() {
        return ratePer100;
    }

    /**
     * Null when no rate is set, otherwise the rate text parsed as a BigDecimal.
     */
    public BigDecimal getRatePer100BigDecimal() {
        return getRatePer100() != null ? new BigDecimal(getRatePer100()) : null;
    }

    /**
     * Formats as two-digit month, two-digit day and four-digit year separated by slashes, on the
     * Los Angeles calendar. Null in gives null out. The lock on the shared formatter keeps
     * concurrent callers from corrupting its internal calendar.
     */
    public static String formattedDateOrNull(Date date) {
        if (date == null) return null;
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }


    /**
     * Builds the form fields posted to the service in a LinkedHashMap, so they keep this insertion
     * order. Credentials come from the environment and the policy id from Request. Unset values go
     * in as null entries rather than being left out. A new map is built on each call, which lets
     * send() mask the password in one copy while posting another.
     */
    public Map<String, String> keyValuePairs() {
        LinkedHashMap<String, String> m = new LinkedHashMap<>();
        m.put("extPersonSourceId", getEnvironment().getExtPersonSourceId());
        m.put("sourceUsername", getEnvironment().getSourceUsername());
        m.put("sourcePassword", getEnvironment().getSourcePassword());
        m.put("extPolicyId", getExtPolicyId());
        m.put("personSourceIdentifier", getPersonSourceIdentifier());
        m.put("personCompany", getPersonCompany());
        m.put("personFirstName", getPersonFirstName());
        m.put("personLastName", getPersonLastName());
        m.put("personPhone", getPersonPhone());
        m.put("personFax", getPersonFax());
        m.put("personEmail", getPersonEmail());
        m.put("recordSourceIdentifier", getRecordSourceIdentifier());
        m.put("extShipmentTypeId", getExtShipmentType().getCode());
        m.put("extCarrierId", getExtCarrierId());
        m.put("carrierServiceName", getCarrierServiceName());
        m.put("referenceNumber", getReferenceNumber());
        m.put("trackingNumber", getTrackingNumber());
        m.put("declaredValue", getDeclaredValue());
        m.put("shipmentDate", formattedDateOrNull(getShipmentDate()));
        m.put("arrivalDate", getArrivalDateString());
        m.put("extCommodityCategoryId", getExtCommodityCategoryId());
        m.put("extCommodityTypeId", getExtCommodityTypeId());
        m.put("extPackageTypeId", getExtPackageTypeId());
        m.put("packageCount", getPackageCount());
        m.put("packageDescription", getPackageDescription());
        m.put("consigneeFullName", getConsigneeFullName());
        m.put("destinationAddress1", getDestinationAddress1());
        m.put("destinationAddress2", getDestinationAddress2());
        m.put("destinationCity", getDestinationCity());
        m.put("destinationState", getDestinationState());
        m.put("destinationPostalCode", getDestinationPostalCode());
        m.put("destinationCountry", getDestinationCountry());
        // The rate goes out under dsiRatePer100, a key that differs from the field name.
        m.put("dsiRatePer100", getRatePer100());
        return m;
    }

    public String getArrivalDateString() {
        return formattedDateOrNull(getArrivalDate());
    }

    /**
     * Checks only the values listed here, using the inherited required-value helpers, and every
     * other field may stay null. Returns this so the call can be chained.
     */
    public RecordShipmentRequest validate() throws IllegalStateException {
        requiredNonEmptyString(getEnvironment().getExtPersonSourceId(), "extPersonSourceId");
        requiredNonEmptyString(getEnvironment().getSourceUsername(), "sourceUsername");
        requiredNonEmptyString(getEnvironment().getSourcePassword(), "sourcePassword");
        requiredNonEmptyString(getPersonEmail(), "personEmail");
        requiredNonEmpty(getExtShipmentType(), "extShipmentType");
        requiredNonEmptyString(getExtCarrierId(), "extCarrierId");
        requiredNonEmptyString(getCarrierServiceName(), "carrierServiceName");
        requiredNonEmpty(getShipmentDate(), "shipmentDate");
        requiredNonEmpty(getDeclaredValue(), "declaredValue");
        requiredNonEmptyString(getPackageDescription(), "packageDescription");
        return this;
    }

    /**
     * Logs the request with the password replaced by "***", validates it, then posts a freshly
     * built map to the base URL plus SERVICE_PAGE and parses the reply. Masking edits only the
     * logged copy, since keyValuePairs returns a new map on each call. Reusing one map would send
     * the masked password. Validation failures and I/O errors reach the caller, and nothing is
     * posted when validate throws.
     */
    public RecordShipmentResponse send() throws IOException {
        Map<String, String> logged = keyValuePairs();
        logged.put("sourcePassword", "***");
        trace.info("Sending record shipment request: " + logged);
        validate();
        RecordShipmentResponse response = new RecordShipmentResponse();
        response.parse(post(getEnvironment().getBaseUrl() + SERVICE_PAGE, keyValuePairs()));
        return response;
    }

}
