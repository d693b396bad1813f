/*
 * Builds the request for the USPS shipping web API, as a complete GET URL whose query ends in a
 * URL-encoded XML document. It covers label requests (delivery confirmation, signature
 * confirmation, express mail and their SAMPLE_ variants) and tracking. Static factories fill the
 * fields, and generateQuery then reads the request type to pick one of three body builders. It
 * wraps the body in a root element named after the type, encodes it, and appends it to the type's
 * endpoint prefix; the scheme and host can be swapped via a preference. The only state shared
 * across instances is the static date formatter, which is guarded by a lock on itself.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.cordage.xml.XMLRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the fields used by both label bodies and the tracking body; each generate method reads
 * only the subset its request kind sends, so untouched fields keep their no-argument
 * DBString/DBBoolean/DBWeight defaults.
 */
public class USPSRequest extends XMLRequest {

    /**
     * generateQuery writes the whole XML body here at debug level before it is URL-encoded, so
     * enabling debug on this logger exposes every field sent, credentials included.
     */
    private static final Logger trace = Logger.getLogger("trace");

    /**
     * The constant name itself goes into the ImageType element, since enum toString returns the
     * name unless overridden.
     */
    public static enum USPSImageType {
        GIF, TIF
    }

    public static enum USPSLabelOption {
        BARCODE_ONLY("2"), FULL_LABEL("1");
        /**
         * Text written into the Option element of both label bodies: FULL_LABEL sends "1",
         * BARCODE_ONLY sends "2".
         */
        protected final String id;

        private USPSLabelOption(String id) {
            this.id = id;
        }
    }

    /**
     * Each constant pairs an endpoint prefix ending in "XML=", to which the encoded body is
     * appended, with the stem of the root element; generateQuery adds "Request" to that stem.
     */
    public static enum USPSRequestType {
        DELIVERY_CONFIRMATION(
                "https://secure.shippingapis.com/ShippingAPI.dll?API=DeliveryConfirmationV3&XML=",
                "DeliveryConfirmationV3.0"), EXPRESS_MAIL(
                "https://secure.shippingapis.com/ShippingAPI.dll?API=ExpressMailLabel&XML=", "ExpressMailLabel"), SAMPLE_DELIVERY_CONFIRMATION(
                "https://secure.shippingapis.com/ShippingAPI.dll?API=DelivConfirmCertifyV3&XML=",
                "DelivConfirmCertifyV3.0"), SAMPLE_EXPRESS_MAIL(
                "https://secure.shippingapis.com/ShippingAPI.dll?API=ExpressMailLabelCertify&XML=",
                "ExpressMailLabelCertify"), SAMPLE_SIGNATURE_CONFIRMATION(
                "https://secure.shippingapis.com/ShippingAPI.dll?API=SignatureConfirmationCertifyV3&XML=",
                "SigConfirmCertifyV3.0"), SIGNATURE_CONFIRMATION(
                "https://secure.shippingapis.com/ShippingAPI.dll?API=SignatureConfirmationV3&XML=",
                "SignatureConfirmationV3.0"), TRACKING(
                "http://production.shippingapis.com/ShippingAPI.dll?API=TrackV2&XML=", "TrackField");

        /**
         * Matches the three display settings case-insensitively, so "express mail" yields
         * EXPRESS_MAIL; any other text, null included (equalsIgnoreCase(null) is false), yields
         * null. It never returns a SAMPLE_ constant or TRACKING, so callers must handle null.
         */
        public static USPSRequestType getEnumType(String setting) {
            USPSRequestType requestType = null;
            if ("Delivery Confirmation".equalsIgnoreCase(setting)) {
                requestType = DELIVERY_CONFIRMATION;
            } else if ("Signature Confirmation".equalsIgnoreCase(setting)) {
                requestType = SIGNATURE_CONFIRMATION;
            } else if ("Express Mail".equalsIgnoreCase(setting)) {
                requestType = EXPRESS_MAIL;
            }
            return requestType;
        }

        /**
         * Endpoint prefix; generateQuery may replace its scheme and host but keeps the path and
         * API parameter.
         */
        protected final String queryStart;

        /**
         * Root element stem, e.g. "TrackField" becomes the element "TrackFieldRequest".
         */
        protected final String rootNode;

        private USPSRequestType(String queryStart, String rootNode) {
            this.queryStart = queryStart;
            this.rootNode = rootNode;
        }

        /**
         * Element name to read the label from in a response; the final branch covers both delivery
         * kinds and also TRACKING.
         */
        protected String getResponseLabelTag() {
            if (this == EXPRESS_MAIL || this == SAMPLE_EXPRESS_MAIL) {
                return "EMLabel";
            } else if (this == SIGNATURE_CONFIRMATION || this == SAMPLE_SIGNATURE_CONFIRMATION) {
                return "SignatureConfirmationLabel";
            } else {
                return "DeliveryConfirmationLabel";
            }
        }

        /**
         * Same three-way split as getResponseLabelTag, giving the element that holds the
         * confirmation number.
         */
        protected String getResponseNumberTag() {
            if (this == EXPRESS_MAIL || this == SAMPLE_EXPRESS_MAIL) {
                return "EMConfirmationNumber";
            } else if (this == SIGNATURE_CONFIRMATION || this == SAMPLE_SIGNATURE_CONFIRMATION) {
                return "SignatureConfirmationNumber";
            } else {
                return "DeliveryConfirmationNumber";
            }
        }

        /**
         * Groups the live and SAMPLE_ express constants, which share the express body and response
         * tags.
         */
        protected boolean isExpressType() {
            return this == EXPRESS_MAIL || this == SAMPLE_EXPRESS_MAIL;
        }
    }

    /**
     * Builds an EXPRESS_MAIL request from split first and last names, phones and the express-only
     * flags; the arguments are stored as given, and the single-name fields and shipType stay at
     * their defaults because generateExpressQuery does not read them.
     */
    public static USPSRequest getExpressInstance(DBLong futureShipTime, DBString fromFirstName,
            DBString fromLastName, DBString fromFirm, DBString fromAddress1, DBString fromAddress2,
            DBString fromCity, DBString fromState, DBString fromZip5, DBString fromZip4,
            DBString fromPhone, DBString toFirstName, DBString toLastName, DBString toFirm,
            DBString toAddress1, DBString toAddress2, DBString toCity, DBString toState,
            DBString toZip5, DBString toZip4, DBString toPhone, DBWeight weight,
            DBBoolean flatRate, DBBoolean standardizeAddress, DBBoolean waiverOfSignature,
            DBBoolean noHoliday, DBBoolean noWeekend, USPSImageType imageType,
            DBString senderName, DBString senderEMail, DBString recipientName,
            DBString recipientEMail) {
        final USPSRequest request = new USPSRequest();
        // Leaves labelDate at its no-argument value when the ship time falls on today in the USPS
        // zone or is unset; any other date becomes MM/dd/yyyy text.
        request.setLabelDate(futureShipTime);
        request.type = USPSRequestType.EXPRESS_MAIL;
        request.fromFirstName = fromFirstName;
        request.fromLastName = fromLastName;
        request.fromFirm = fromFirm;
        request.fromAddress1 = fromAddress1;
        request.fromAddress2 = fromAddress2;
        request.fromCity = fromCity;
        request.fromState = fromState;
        request.fromZip5 = fromZip5;
        request.fromZip4 = fromZip4;
        request.fromPhone = fromPhone;
        request.toFirstName = toFirstName;
        request.toLastName = toLastName;
        request.toFirm = toFirm;
        request.toAddress1 = toAddress1;
        request.toAddress2 = toAddress2;
        request.toCity = toCity;
        request.toState = toState;
        request.toZip5 = toZip5;
        request.toZip4 = toZip4;
        request.toPhone = toPhone;
        request.weightInOunces = weight;
        request.flatRate = flatRate;
        request.standardizeAddress = standardizeAddress;
        request.waiverOfSignature = waiverOfSignature;
        request.noHoliday = noHoliday;
        request.noWeekend = noWeekend;
        request.imageType = imageType;
        request.senderName = senderName;
        request.senderEMail = senderEMail;
        request.recipientName = recipientName;
        request.recipientEMail = recipientEMail;
        return request;
    }

    /**
     * Builds a request for the single-name body of generateDefaultQuery; shipType feeds the
     * ServiceType element and addressServiceRequested feeds AddressServiceRequested.
     */
    public static USPSRequest getInstance(USPSRequestType requestType,
            DBLong futureShipTime, DBString fromName, DBString fromFirm,
            DBString fromAddress1, DBString fromAddress2, DBString fromCity,
            DBString fromState, DBString fromZip5, DBString fromZip4,
            DBString toName, DBString toFirm, DBString toAddress1,
            DBString toAddress2, DBString toCity, DBString toState,
            DBString toZip5, DBString toZip4, DBWeight weight,
            DBString shipType, USPSImageType imageType,
            DBBoolean addressServiceRequested, DBBoolean validateDeliveryAddress,
            DBString senderName, DBString senderEMail, DBString recipientName,
            DBString recipientEMail) {
        final USPSRequest request = new USPSRequest();
        // The type is set before setLabelDate runs here, but setLabelDate does not read it, so the
        // order of these two lines does not matter.
        request.type = requestType;
        request.setLabelDate(futureShipTime);
        request.fromName = fromName;
        request.fromFirm = fromFirm;
        request.fromAddress1 = fromAddress1;
        request.fromAddress2 = fromAddress2;
        request.fromCity = fromCity;
        request.fromState = fromState;
        request.fromZip5 = fromZip5;
        request.fromZip4 = fromZip4;
        request.toName = toName;
        request.toFirm = toFirm;
        request.toAddress1 = toAddress1;
        request.toAddress2 = toAddress2;
        request.toCity = toCity;
        request.toState = toState;
        request.toZip5 = toZip5;
        request.toZip4 = toZip4;
        request.weightInOunces = weight;
        request.shipType = shipType;
        request.imageType = imageType;
        request.addressServiceRequested = addressServiceRequested;
        // The validateDeliveryAddress argument lands in standardizeAddress, the same field the
        // express body writes as StandardizeAddress.
        request.standardizeAddress = validateDeliveryAddress;
        request.senderName = senderName;
        request.senderEMail = senderEMail;
        request.recipientName = recipientName;
        request.recipientEMail = recipientEMail;
        return request;
    }

    /**
     * Shared by all instances; SimpleDateFormat keeps mutable state and is not thread-safe, so
     * every use goes through a lock on this object.
     */
    private final static SimpleDateFormat labelDateFormat = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Computes labelDate from a future ship time. Example: today is the 5th in the USPS zone and
     * the ship time falls on the 7th there, so labelDate becomes the 7th in MM/dd/yyyy form; a
     * ship time on the 5th leaves the no-argument value.
     */
    private void setLabelDate(DBLong futureShipTime) {
        DBString dateString = DBString.of();
        if (!dateIsTodayInUSPSTimezone(futureShipTime)) {
            try {
                // Setting the zone and formatting happen under one lock, so another thread cannot
                // change the zone between the two calls and date the label in the wrong zone.
                synchronized (labelDateFormat) {
                    labelDateFormat.setTimeZone(USPSShipModule.getInstance().getUspsTimezone());
                    dateString = DBString.of(labelDateFormat.format(futureShipTime.asDate()));
                }
            } catch (DBUnsetException e) {
            }
        }
        this.labelDate = dateString;
    }

    /**
     * Compares calendar dates, not instants, in the USPS zone. Example: an instant at 02:00 UTC on
     * the 6th is still the 5th in a zone five hours behind UTC, so it counts as today when today
     * there is the 5th.
     */
    private boolean dateIsTodayInUSPSTimezone(DBLong date) {
        final Calendar today = Calendar.getInstance();
        today.setTimeZone(USPSShipModule.getInstance().getUspsTimezone());
        final Calendar candidate = Calendar.getInstance();
        try {
            // Calendar keeps the instant from setTime and recomputes the day, month and year
            // fields in the new zone when they are read, so the order of these two calls does not
            // change the result.
            candidate.setTime(date.asDate());
            candidate.setTimeZone(USPSShipModule.getInstance().getUspsTimezone());
        } catch (DBUnsetException e) {
            // An unset date counts as not today, so setLabelDate then tries to format it and gets
            // the same exception.
            return false;
        }
        return today.get(Calendar.DAY_OF_MONTH) == candidate.get(Calendar.DAY_OF_MONTH)
                && today.get(Calendar.MONTH) == candidate.get(Calendar.MONTH)
                && today.get(Calendar.YEAR) == candidate.get(Calendar.YEAR);
    }

    /**
     * Stores the array as given, and this is the only place trackingNumbers is set, so
     * generateTrackQuery needs a request built here; any other type never reads the array.
     */
    public static USPSRequest getTrackInstance(String[] trackingNumbers) {
        final USPSRequest request = new USPSRequest();
        request.type = USPSRequestType.TRACKING;
        request.trackingNumbers = trackingNumbers;
        return request;
    }

    /**
     * Array containing tracking numbers.
     */
    private String[] trackingNumbers;

    private DBBoolean addressServiceRequested = DBBoolean.of();

    private DBString customerRefNo = DBString.of();

    private DBString EMCAAccount = DBString.of();

    private DBString EMCAPassword = DBString.of();

    private DBBoolean flatRate = DBBoolean.of();

    private DBString fromAddress1 = DBString.of();

    private DBString fromAddress2 = DBString.of();

    private DBString fromCity = DBString.of();

    private DBString fromFirm = DBString.of();

    private DBString fromFirstName = DBString.of();

    private DBString fromLastName = DBString.of();

    private DBString fromName = DBString.of();

    private DBString fromPhone = DBString.of();

    private DBString fromState = DBString.of();

    private DBString fromZip4 = DBString.of();

    private DBString fromZip5 = DBString.of();

    private DBString imageParameters = DBString.of();

    /**
     * Both label bodies call toString on this value, so label requests need it set by a factory or
     * setImageType before generateQuery.
     */
    @Nullable
    private USPSImageType imageType = null;

    /**
     * Written by the private setLabelDate in both label factories, or directly by the public
     * DBString overload.
     */
    private DBString labelDate = DBString.of();

    private DBBoolean noHoliday = DBBoolean.of();

    private DBBoolean noWeekend = DBBoolean.of();

    /**
     * Defaults to the full label, so the Option element sends "1" unless setOption changes it.
     */
    private USPSLabelOption option = USPSLabelOption.FULL_LABEL;

    private DBString pOZipCode = DBString.of();

    private DBString recipientEMail = DBString.of();

    private DBString recipientName = DBString.of();

    private DBString senderEMail = DBString.of();

    private DBString senderName = DBString.of();

    private DBBoolean separateReceiptPage = DBBoolean.of();

    /**
     * Starts null, unlike the fields around it; generateDefaultQuery calls toString on it, so
     * delivery and signature requests need it set via getInstance or setServiceType.
     */
    private DBString shipType = null;

    private DBBoolean standardizeAddress = DBBoolean.of();

    private DBString toAddress1 = DBString.of();

    private DBString toAddress2 = DBString.of();

    private DBString toCity = DBString.of();

    private DBString toFirm = DBString.of();

    private DBString toFirstName = DBString.of();

    private DBString toLastName = DBString.of();

    private DBString toName = DBString.of();

    private DBString toPhone = DBString.of();

    private DBString toState = DBString.of();

    private DBString toZip4 = DBString.of();

    private DBString toZip5 = DBString.of();

    /**
     * Null until a factory or setType runs; generateQuery reads rootNode from it first, so it must
     * be set.
     */
    private USPSRequestType type;

    private DBBoolean waiverOfSignature = DBBoolean.of();

    private DBWeight weightInOunces = DBWeight.of();

    /**
     * Emits the delivery and signature confirmation elements in a fixed order by string
     * concatenation; most fields pass a per-field size to makeTag as a third argument, ranging
     * from 38 for recipient lines down to 2 for states.
     */
    private String generateDefaultQuery() {
        String xml = makeTag("Option", getOption().id);
        xml += makeTag("ImageParameters", getImageParameters());
        xml += makeTag("FromName", getFromName(), 32);
        xml += makeTag("FromFirm", getFromFirm(), 32);
        xml += makeTag("FromAddress1", getFromAddress1(), 32);
        xml += makeTag("FromAddress2", getFromAddress2(), 32);
        xml += makeTag("FromCity", getFromCity(), 21);
        xml += makeTag("FromState", getFromState(), 2);
        xml += makeTag("FromZip5", getFromZip5(), 5);
        xml += makeTag("FromZip4", getFromZip4(), 4);
        xml += makeTag("ToName", getToName(), 38);
        xml += makeTag("ToFirm", getToFirm(), 38);
        xml += makeTag("ToAddress1", getToAddress1(), 38);
        xml += makeTag("ToAddress2", getToAddress2(), 38);
        xml += makeTag("ToCity", getToCity(), 21);
        xml += makeTag("ToState", getToState(), 2);
        xml += makeTag("ToZip5", getToZip5(), 5);
        xml += makeTag("ToZip4", getToZip4(), 4);
        // Weight is written in ounces with zero decimals; an unset weight throws DBUnsetException,
        // which is caught so the element is still emitted, empty, instead of aborting the query.
        try {
            xml += makeTag("WeightInOunces", DBString.of(getWeightInOunces().toStringWithDecimals(
                    DBWeight.Unit.OZ, 0)), 32);
        } catch (DBUnsetException e) {
            xml += makeTag("WeightInOunces", DBString.of(""));
        }
        // Calls toString on the stored DBString, so the element's text is whatever
        // DBString.toString gives.
        xml += makeTag("ServiceType", getShipType().toString());
        xml += makeTag("SeparateReceiptPage", getSeparateReceiptPage());
        xml += makeTag("POZipCode", getPOZipCode(), 32);
        xml += makeTag("ImageType", getImageType().toString());
        xml += makeTag("LabelDate", getLabelDate(), 32);
        xml += makeTag("CustomerRefNo", getCustomerRefNo(), 30);
        xml += makeTag("AddressServiceRequested", getAddressServiceRequested());
        return xml;
    }

    /**
     * Express body: adds the EMCA account and password, split first and last names, phones and
     * five extra flags, and omits ServiceType and AddressServiceRequested; names and addresses get
     * size 26 here, and FromCity 13 rather than 21.
     */
    private String generateExpressQuery() {
        String xml = makeTag("Option", getOption().id);
        xml += makeTag("EMCAAccount", getEMCAAccount());
        xml += makeTag("EMCAPassword", getEMCAPassword());
        xml += makeTag("ImageParameters", getImageParameters());
        xml += makeTag("FromFirstName", getFromFirstName(), 26);
        xml += makeTag("FromLastName", getFromLastName(), 26);
        xml += makeTag("FromFirm", getFromFirm(), 26);
        xml += makeTag("FromAddress1", getFromAddress1(), 26);
        xml += makeTag("FromAddress2", getFromAddress2(), 26);
        xml += makeTag("FromCity", getFromCity(), 13);
        xml += makeTag("FromState", getFromState(), 2);
        xml += makeTag("FromZip5", getFromZip5(), 5);
        xml += makeTag("FromZip4", getFromZip4(), 4);
        xml += makeTag("FromPhone", getFromPhone(), 10);
        xml += makeTag("ToFirstName", getToFirstName(), 26);
        xml += makeTag("ToLastName", getToLastName(), 26);
        xml += makeTag("ToFirm", getToFirm(), 26);
        xml += makeTag("ToAddress1", getToAddress1(), 26);
        xml += makeTag("ToAddress2", getToAddress2(), 26);
        xml += makeTag("ToCity", getToCity(), 21);
        xml += makeTag("ToState", getToState(), 2);
        xml += makeTag("ToZip5", getToZip5(), 5);
        xml += makeTag("ToZip4", getToZip4(), 4);
        xml += makeTag("ToPhone", getToPhone(), 10);
        // Same weight handling as the default body: whole ounces, or an empty element when unset.
        try {
            xml += makeTag("WeightInOunces", DBString.of(getWeightInOunces().toStringWithDecimals(
                    DBWeight.Unit.OZ, 0)), 32);
        } catch (DBUnsetException e) {
            xml += makeTag("WeightInOunces", DBString.of(""));
        }
        xml += makeTag("FlatRate", getFlatRate());
        xml += makeTag("StandardizeAddress", getStandardizeAddress());
        xml += makeTag("WaiverOfSignature", getWaiverOfSignature());
        xml += makeTag("NoHoliday", getNoHoliday());
        xml += makeTag("NoWeekend", getNoWeekend());
        xml += makeTag("SeparateReceiptPage", getSeparateReceiptPage());
        xml += makeTag("POZipCode", getPOZipCode(), 32);
        xml += makeTag("ImageType", getImageType().toString());
        xml += makeTag("LabelDate", getLabelDate(), 32);
        xml += makeTag("CustomerRefNo", getCustomerRefNo(), 30);
        return xml;
    }

    /**
     * Concatenates one TrackID element per number in array order; an empty array gives an empty
     * body between the root tags. Example: {"A","B"} yields two TrackID lines.
     */
    private String generateTrackQuery() {
        String xml = "";
        for (int i = 0; i < trackingNumbers.length; i++) {
            final String trackingNumber = trackingNumbers[i];
            xml += trackIDTag(trackingNumber);
        }
        return xml;
    }

    /**
     * Passes the number through CoreUtil.escapeString because it sits inside a double-quoted ID
     * attribute; each element ends with a newline.
     */
    private String trackIDTag(String trackingNumber) {
        return "<TrackID ID=\"" + CoreUtil.escapeString(trackingNumber) + "\"></TrackID>\n";
    }

    /**
     * Builds the body for the current type, wraps it in the root element, logs it, then
     * URL-encodes it onto the endpoint prefix. Example: DELIVERY_CONFIRMATION opens with
     * "<DeliveryConfirmationV3.0Request" and closes with "</DeliveryConfirmationV3.0Request>".
     */
    @Override
    public String generateQuery() {
        String xml = "<" + type.rootNode + "Request USERID=\"" + "YOUR_USPS_USER_ID"
                + "\">";
        // Every constant of USPSRequestType has a case here, so a body is always appended;
        // TRACKING comes last and needs no break.
        switch (type) {
        case SIGNATURE_CONFIRMATION:
        case SAMPLE_SIGNATURE_CONFIRMATION:
        case DELIVERY_CONFIRMATION:
        case SAMPLE_DELIVERY_CONFIRMATION:
            xml += generateDefaultQuery();
            break;
        case SAMPLE_EXPRESS_MAIL:
        case EXPRESS_MAIL:
            xml += generateExpressQuery();
            break;
        case TRACKING:
            xml += generateTrackQuery();
        }
        // Closing tag is built from the same rootNode as the opening one, so the two always match.
        xml += "</" + type.rootNode + "Request>";

        trace.debug("Generated UPS Request: \n" + xml);
        try {
            // The preference is cast to String and read on every call, so a change takes effect on
            // the next query without rebuilding the request.
            final String host = (String) Preferences.get(RegistryKey.USPS_URL); // replaces scheme and host when set
            // An empty preference keeps the built-in prefix; otherwise the regex replaces the
            // scheme and host, up to the first slash after them, with the preference text, keeping
            // "/ShippingAPI.dll?API=...&XML=" intact.
            final String queryStart = host.isEmpty() ? type.queryStart : type.queryStart.replaceFirst("^https?://[^/]+", host);
            // The whole XML document, angle brackets and quotes included, is percent-encoded as
            // UTF-8 (spaces become '+') and placed after "XML=".
            final String fullQuery = queryStart + URLEncoder.encode(xml, "UTF-8");
            return fullQuery;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception cannot occur; it is
            // rethrown as an AssertionError rather than declared.
            throw new AssertionError(e);
        }
    }

    public DBBoolean getAddressServiceRequested() {
        return addressServiceRequested;
    }

    public DBString getCustomerRefNo() {
        return customerRefNo;
    }

    public DBString getEMCAAccount() {
        return EMCAAccount;
    }

    public DBString getEMCAPassword() {
        return EMCAPassword;
    }

    public DBBoolean getFlatRate() {
        return flatRate;
    }

    public DBString getFromAddress1() {
        return fromAddress1;
    }

    public DBString getFromAddress2() {
        return fromAddress2;
    }

    public DBString getFromCity() {
        return fromCity;
    }

    public DBString getFromFirm() {
        return fromFirm;
    }

    public DBString getFromFirstName() {
        return fromFirstName;
    }

    public DBString getFromLastName() {
        return fromLastName;
    }

    public DBString getFromName() {
        return fromName;
    }

    public DBString getFromPhone() {
        return fromPhone;
    }

    public DBString getFromState() {
        return fromState;
    }

    public DBString getFromZip4() {
        return fromZip4;
    }

    public DBString getFromZip5() {
        return fromZip5;
    }

    public DBString getImageParameters() {
        return imageParameters;
    }

    public USPSImageType getImageType() {
        return imageType;
    }

    public DBString getLabelDate() {
        return labelDate;
    }

    public DBBoolean getNoHoliday() {
        return noHoliday;
    }

    public DBBoolean getNoWeekend() {
        return noWeekend;
    }

    public USPSLabelOption getOption() {
        return option;
    }

    public DBString getPOZipCode() {
        return pOZipCode;
    }

    public DBString getRecipientEMail() {
        return recipientEMail;
    }

    public DBString getRecipientName() {
        return recipientName;
    }

    public DBString getSenderEMail() {
        return senderEMail;
    }

    public DBString getSenderName() {
        return senderName;
    }

    public DBBoolean getSeparateReceiptPage() {
        return separateReceiptPage;
    }

    public DBString getShipType() {
        return shipType;
    }

    public DBBoolean getStandardizeAddress() {
        return standardizeAddress;
    }

    public DBString getToAddress1() {
        return toAddress1;
    }

    public DBString getToAddress2() {
        return toAddress2;
    }

    public DBString getToCity() {
        return toCity;
    }

    public DBString getToFirm() {
        return toFirm;
    }

    public DBString getToFirstName() {
        return toFirstName;
    }

    public DBString getToLastName() {
        return toLastName;
    }

    public DBString getToName() {
        return toName;
    }

    public DBString getToPhone() {
        return toPhone;
    }

    public DBString getToState() {
        return toState;
    }

    public DBString getToZip4() {
        return toZip4;
    }

    public DBString getToZip5() {
        return toZip5;
    }

    /**
     * Lets callers pick the response tags via getResponseLabelTag and getResponseNumberTag after
     * sending the query.
     */
    public USPSRequestType getType() {
        return type;
    }

    public DBBoolean getWaiverOfSignature() {
        return waiverOfSignature;
    }

    public DBWeight getWeightInOunces() {
        return weightInOunces;
    }

    public void setAddressServiceRequested(DBBoolean addressServiceRequested) {
        this.addressServiceRequested = addressServiceRequested;
    }

    public void setCustomerRefNo(DBString customerRefNo) {
        this.customerRefNo = customerRefNo;
    }

    public void setEMCAAccount(DBString EMCAAccount) {
        this.EMCAAccount = EMCAAccount;
    }

    public void setEMCAPassword(DBString EMCAPassword) {
        this.EMCAPassword = EMCAPassword;
    }

    public void setFlatRate(DBBoolean flatRate) {
        this.flatRate = flatRate;
    }

    public void setFromAddress1(DBString fromAddress1) {
        this.fromAddress1 = fromAddress1;
    }

    public void setFromAddress2(DBString fromAddress2) {
        this.fromAddress2 = fromAddress2;
    }

    public void setFromCity(DBString fromCity) {
        this.fromCity = fromCity;
    }

    public void setFromFirm(DBString fromFirm) {
        this.fromFirm = fromFirm;
    }

    public void setFromFirstName(DBString fromFirstName) {
        this.fromFirstName = fromFirstName;
    }

    public void setFromLastName(DBString fromLastName) {
        this.fromLastName = fromLastName;
    }

    public void setFromName(DBString fromName) {
        this.fromName = fromName;
    }

    public void setFromPhone(DBString fromPhone) {
        this.fromPhone = fromPhone;
    }

    public void setFromState(DBString fromState) {
        this.fromState = fromState;
    }

    public void setFromZip4(DBString fromZip4) {
        this.fromZip4 = fromZip4;
    }

    public void setFromZip5(DBString fromZip5) {
        this.fromZip5 = fromZip5;
    }

    public void setImageParameters(DBString imageParameters) {
        this.imageParameters = imageParameters;
    }

    /**
     * Needed by both label bodies, whose ImageType element is taken from this value's name.
     */
    public void setImageType(USPSImageType imageType) {
        this.imageType = imageType;
    }

    /**
     * Public overload that stores ready-made text as given, skipping the today check and
     * MM/dd/yyyy formatting that the private DBLong version applies.
     */
    public void setLabelDate(DBString labelDate) {
        this.labelDate = labelDate;
    }

    public void setNoHoliday(DBBoolean noHoliday) {
        this.noHoliday = noHoliday;
    }

    public void setNoWeekend(DBBoolean noWeekend) {
        this.noWeekend = noWeekend;
    }

    /**
     * Switches between the full label ("1") and barcode only ("2") in the Option element of both
     * label bodies.
     */
    public void setOption(USPSLabelOption option) {
        this.option = option;
    }

    /**
     * Sets the POZipCode element, which both label bodies emit with size 32.
     */
    public void setPOZipCode(DBString zipCode) {
        pOZipCode = zipCode;
    }

    public void setRecipientEMail(DBString recipientEMail) {
        this.recipientEMail = recipientEMail;
    }

    public void setRecipientName(DBString recipientName) {
        this.recipientName = recipientName;
    }

    public void setSenderEMail(DBString senderEMail) {
        this.senderEMail = senderEMail;
    }

    public void setSenderName(DBString senderName) {
        this.senderName = senderName;
    }

    public void setSeparateReceiptPage(DBBoolean separateReceiptPage) {
        this.separateReceiptPage = separateReceiptPage;
    }

    /**
     * The only setter for shipType despite the different name; it feeds the ServiceType element of
     * the default body.
     */
    public void setServiceType(DBString shipType) {
        this.shipType = shipType;
    }

    public void setStandardizeAddress(DBBoolean standardizeAddress) {
        this.standardizeAddress = standardizeAddress;
    }

    public void setToAddress1(DBString toAddress1) {
        this.toAddress1 = toAddress1;
    }

    public void setToAddress2(DBString toAddress2) {
        this.toAddress2 = toAddress2;
    }

    public void setToCity(DBString toCity) {
        this.toCity = toCity;
    }

    public void setToFirm(DBString toFirm) {
        this.toFirm = toFirm;
    }

    public void setToFirstName(DBString toFirstName) {
        this.toFirstName = toFirstName;
    }

    public void setToLastName(DBString toLastName) {
        this.toLastName = toLastName;
    }

    public void setToName(DBString toName) {
        this.toName = toName;
    }

    public void setToPhone(DBString toPhone) {
        this.toPhone = toPhone;
    }

    public void setToState(DBString toState) {
        this.toState = toState;
    }

    public void setToZip4(DBString toZip4) {
        this.toZip4 = toZip4;
    }

    public void setToZip5(DBString toZip5) {
        this.toZip5 = toZip5;
    }

    /**
     * Changing the type after construction changes the body builder, root element and endpoint on
     * the next generateQuery, but not the fields already set, so the new type must find the fields
     * its body reads.
     */
    public void setType(USPSRequestType type) {
        this.type = type;
    }

    public void setWaiverOfSignature(DBBoolean waiverOfSignature) {
        this.waiverOfSignature = waiverOfSignature;
    }

    /**
     * Stored as a DBWeight in any unit; the body builders convert it to whole ounces when writing
     * WeightInOunces.
     */
    public void setWeightInOunces(DBWeight weightInOunces) {
        this.weightInOunces = weightInOunces;
    }
}
