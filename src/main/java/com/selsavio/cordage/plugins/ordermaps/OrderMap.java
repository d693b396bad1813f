/*
 * Defines the order import map: a fixed catalogue of 72 LinkDestination targets that order data
 * can be mapped onto, plus per-map settings for encoding, delimiter, weight units, time format and
 * two boolean address options. The settings live in an enum-keyed map where a missing key means
 * the enum's default. Writing and reading that map is tied into the inherited serialization
 * through getAuxilaryData and deserializeAuxilaryData, along with a header string and version
 * numbers. Instances are built empty by name, filled from bytes by create, or copied by clone
 * through a serialize-then-deserialize round trip.
 */
package com.selsavio.cordage.plugins.ordermaps;

import com.selsavio.cordage.mapwizard.ImportMap;
import com.selsavio.cordage.mapwizard.LinkDestination;
import com.selsavio.cordage.util.Debug;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OMA Configuration object. This is the holder object for mapping settings
 * It can hold a CSV format or DB format. It allows the import code to reconstruct the mapping in memory. It allows serialization.
 */
public class OrderMap extends ImportMap implements Serializable {
    /**
     * Used only by getEncodingValue, to warn when a stored encoding name has no entry in
     * SUPPORTED_ENCODINGS.
     */
    Logger log = Logger.getLogger(OrderMap.class);
    /**
     * Header string this subclass hands to the inherited serialization code through
     * getSerializationHeader.
     */
    private final static String READY_SHIPPER_ORDER_MAP = "ReadyShipper OrderMap";
    private final static long serialVersionUID = 6L;
    /**
     * Keys for the per-map settings held in auxiliaryData. Each constant carries the default its
     * getter returns when no value is stored. The defaults of WEIGHT_UNIT, TIME_FORMAT, ENCODING
     * and CSV_DELIMITER are Strings, and those of BILL_SUBSTITUTION and ADDRESS_LAST_NAME_FIRST
     * are autoboxed Booleans, and the getters cast to those types. The constant names double as
     * JSON keys in deserializeAuxilaryData, so renaming a constant changes which stored key it
     * reads.
     */
    private enum AuxiliaryKey {
        WEIGHT_UNIT("LBS"),
        TIME_FORMAT("M/d/yyyy"),
        BILL_SUBSTITUTION(true),
        ENCODING("UTF-8"),
        ADDRESS_LAST_NAME_FIRST(false),
        CSV_DELIMITER("delimiter");

        /**
         * Fallback value for this key, returned by the matching getter when auxiliaryData holds
         * nothing or null for it.
         */
        final Object def;

        AuxiliaryKey(Object def) {
            this.def = def;
        }
    }

    /**
     * Maps the encoding names stored by setEncoding to the charset names returned by
     * getEncodingValue. For example "ISO-8859-1" becomes "ISO8859_1" and "Windows-1250" becomes
     * "Cp1250", while the two UTF entries map to themselves. A name not listed here is turned into
     * "UTF-8" by getEncodingValue.
     */
    @NotNull
    public static HashMap<String, String> SUPPORTED_ENCODINGS = new HashMap<String, String>() {{
        put("UTF-8", "UTF-8");
        put("UTF-16", "UTF-16");
        put("ISO-8859-1", "ISO8859_1");
        put("Windows-1250", "Cp1250");
    }};
    @NotNull
    public static LinkDestination PRIMARY_ID = new LinkDestination("PRIMARY_ID", "Primary Id");
    @NotNull
    public static LinkDestination NUMERIC_ID = new LinkDestination("NUMERIC_ID", "Numeric Id");
    @NotNull
    public static LinkDestination MESSAGE = new LinkDestination("MESSAGE", "Message");
    @NotNull
    public static LinkDestination BILLED_SHIP_COST = new LinkDestination("BILLED_SHIP_COST", "Billed Ship Cost");
    @NotNull
    public static LinkDestination BILLED_TAX = new LinkDestination("BILLED_TAX", "Billed Tax");
    @NotNull
    public static LinkDestination RESIDENTIAL_INDICATOR = new LinkDestination("RESIDENTIAL_INDICATOR", "Residential Indicator");
    @NotNull
    public static LinkDestination CUSTOMER_NUMBER = new LinkDestination("CUSTOMER_NUMBER", "Customer Number");
    @NotNull
    public static LinkDestination PO_NUMBER = new LinkDestination("PO_NUMBER", "PO Number");
    @NotNull
    public static LinkDestination PAYMENT = new LinkDestination("PAYMENT", "Payment");
    @NotNull
    public static LinkDestination SHIP_TYPE = new LinkDestination("SHIP_TYPE", "Ship Type (ex. Ground)");
    @NotNull
    public static LinkDestination SHIP_VIA = new LinkDestination("SHIP_VIA", "Ship Via (carrier)");
    @NotNull
    public static LinkDestination SHIPPING_METHOD = new LinkDestination("SHIPPING_METHOD", "Shipping Method");
    @NotNull
    public static LinkDestination SHIPPED = new LinkDestination("SHIPPED", "Shipped Status (Y/N)");
    @NotNull
    public static LinkDestination TRACKING_NUMBER = new LinkDestination("TRACKING_NUMBER", "Tracking Number");
    @NotNull
    public static LinkDestination SUB_TOTAL = new LinkDestination("SUB_TOTAL", "Subtotal");
    @NotNull
    public static LinkDestination PLACEMENT_TIME = new LinkDestination("PLACEMENT_TIME", "Order Time",Date.class);
    @NotNull
    public static LinkDestination TOTAL = new LinkDestination("TOTAL", "Total");
    @NotNull
    public static LinkDestination PACKAGE_TYPE = new LinkDestination("PACKAGE_TYPE", "Package Type");
    @NotNull
    public static LinkDestination RETURNS_LABEL = new LinkDestination("RETURNS_LABEL", "Returns Label Flag");
    @NotNull
    public static LinkDestination MERCHANDISE_DESCRIPTION = new LinkDestination("MERCHANDISE_DESCRIPTION", "Merchandise Description");

    @NotNull
    public static LinkDestination TO_ADDRESS_COMPANY = new LinkDestination("TO_ADDRESS_COMPANY", "Company");
    @NotNull
    public static LinkDestination TO_ADDRESS_FIRST_NAME = new LinkDestination("TO_ADDRESS_FIRST_NAME", "First Name");
    @NotNull
    public static LinkDestination TO_ADDRESS_LAST_NAME = new LinkDestination("TO_ADDRESS_LAST_NAME", "Last Name");
    @NotNull
    public static LinkDestination TO_ADDRESS_ADDRESS = new LinkDestination("TO_ADDRESS_ADDRESS", "Address");
    @NotNull
    public static LinkDestination TO_ADDRESS_APTNO = new LinkDestination("TO_ADDRESS_APTNO", "Apt/Suit");
    @NotNull
    public static LinkDestination TO_ADDRESS_CITY = new LinkDestination("TO_ADDRESS_CITY", "City");
    @NotNull
    public static LinkDestination TO_ADDRESS_STATE = new LinkDestination("TO_ADDRESS_STATE", "State");
    @NotNull
    public static LinkDestination TO_ADDRESS_ZIP = new LinkDestination("TO_ADDRESS_ZIP", "Zip");
    @NotNull
    public static LinkDestination TO_ADDRESS_PHONE = new LinkDestination("TO_ADDRESS_PHONE", "Phone");
    @NotNull
    public static LinkDestination TO_ADDRESS_COUNTRY = new LinkDestination("TO_ADDRESS_COUNTRY", "Country");
    @NotNull
    public static LinkDestination TO_ADDRESS_EMAIL = new LinkDestination("TO_ADDRESS_EMAIL", "Email");

    @NotNull
    public static LinkDestination BILL_ADDRESS_COMPANY = new LinkDestination("BILL_ADDRESS_COMPANY", "Company");
    @NotNull
    public static LinkDestination BILL_ADDRESS_FIRST_NAME = new LinkDestination("BILL_ADDRESS_FIRST_NAME", "First Name");
    @NotNull
    public static LinkDestination BILL_ADDRESS_LAST_NAME = new LinkDestination("BILL_ADDRESS_LAST_NAME", "Last Name");
    @NotNull
    public static LinkDestination BILL_ADDRESS_ADDRESS = new LinkDestination("BILL_ADDRESS_ADDRESS", "Address");
    @NotNull
    public static LinkDestination BILL_ADDRESS_APTNO = new LinkDestination("BILL_ADDRESS_APTNO", "Apt/Suit");
    @NotNull
    public static LinkDestination BILL_ADDRESS_CITY = new LinkDestination("BILL_ADDRESS_CITY", "City");
    @NotNull
    public static LinkDestination BILL_ADDRESS_STATE = new LinkDestination("BILL_ADDRESS_STATE", "State");
    @NotNull
    public static LinkDestination BILL_ADDRESS_ZIP = new LinkDestination("BILL_ADDRESS_ZIP", "Zip");
    @NotNull
    public static LinkDestination BILL_ADDRESS_PHONE = new LinkDestination("BILL_ADDRESS_PHONE", "Phone");
    @NotNull
    public static LinkDestination BILL_ADDRESS_COUNTRY = new LinkDestination("BILL_ADDRESS_COUNTRY", "Country");
    @NotNull
    public static LinkDestination BILL_ADDRESS_EMAIL = new LinkDestination("BILL_ADDRESS_EMAIL", "Email");

    /**
     * The eight ITEM_ destinations all pass an extra argument of 25 to the LinkDestination
     * constructor, which no other group does.
     */
    @NotNull
    public static LinkDestination ITEM_PARTNO = new LinkDestination("ITEM_PARTNO", "Part Number",25);
    @NotNull
    public static LinkDestination ITEM_CODE = new LinkDestination("ITEM_CODE", "Item Code",25);
    @NotNull
    public static LinkDestination ITEM_QTY = new LinkDestination("ITEM_QTY", "Quantity",25);
    @NotNull
    public static LinkDestination ITEM_PRICE = new LinkDestination("ITEM_PRICE", "Unit Price",25);
    @NotNull
    public static LinkDestination ITEM_WEIGHT = new LinkDestination("ITEM_WEIGHT", "Unit Weight",DBWeight.class,25);
    @NotNull
    public static LinkDestination ITEM_PICKLOCATION = new LinkDestination("ITEM_PICKLOCATION", "Pick Location",25);
    @NotNull
    public static LinkDestination ITEM_DESCRIPTION = new LinkDestination("ITEM_DESCRIPTION","Description",25);
    @NotNull
    public static LinkDestination ITEM_URL = new LinkDestination("ITEM_URL","URL",25);


    @NotNull
    public static LinkDestination CUSTOM_1 = new LinkDestination("CUSTOM_1", "Custom 1");
    @NotNull
    public static LinkDestination CUSTOM_2 = new LinkDestination("CUSTOM_2", "Custom 2");
    @NotNull
    public static LinkDestination CUSTOM_3 = new LinkDestination("CUSTOM_3", "Custom 3");
    @NotNull
    public static LinkDestination CUSTOM_4 = new LinkDestination("CUSTOM_4", "Custom 4");
    @NotNull
    public static LinkDestination CUSTOM_5 = new LinkDestination("CUSTOM_5", "Custom 5");
    @NotNull
    public static LinkDestination OVERRIDE_WEIGHT = new LinkDestination("OVERRIDE_WEIGHT", "Override Weight");

    @NotNull
    public static LinkDestination REFERENCE_1 = new LinkDestination("REFERENCE_1", "Reference 1");
    @NotNull
    public static LinkDestination REFERENCE_2 = new LinkDestination("REFERENCE_2", "Reference 2");
    /**
     * Its identifier is "PACKAGETYPE", which differs from PACKAGE_TYPE's "PACKAGE_TYPE", so the
     * two stay separate destinations in every array below.
     */
    @NotNull
    public static LinkDestination PACKAGE_NAME = new LinkDestination("PACKAGETYPE", "Package Size Name");

    @NotNull
    public static LinkDestination COD_TYPE = new LinkDestination("COD_TYPE", "COD Type");

    @NotNull
    public static LinkDestination FUTURE_SHIP_DATE = new LinkDestination("FUTURE_SHIP_DATE", "Future Ship Date");

    @NotNull
    public static LinkDestination DECLARED_VALUE = new LinkDestination("DECLARED_VALUE", "Declared value");

    @NotNull
    public static LinkDestination INSURED_VALUE = new LinkDestination("INSURED_VALUE", "Insured Value");

    @NotNull
    public static LinkDestination SHIPPER_RELEASE = new LinkDestination("SHIPPER_RELEASE", "Shipper Release");

    @NotNull
    public static LinkDestination DELIVERY_CONFIRMATION = new LinkDestination("DELIVERY_CONFIRMATION", "Delivery Confirmation");

    @NotNull
    public static LinkDestination SIGNATURE_CONFIRMATION = new LinkDestination("SIGNATURE_CONFIRMATION", "Signature Confirmation");

    @NotNull
    public static LinkDestination ADULT_SIGNATURE_REQUIRED = new LinkDestination("ADULT_SIGNATURE_REQUIRED", "Adult Signature Required");

    @NotNull
    public static LinkDestination COD = new LinkDestination("COD", "COD");

    @NotNull
    public static LinkDestination COD_AMOUNT = new LinkDestination("COD_AMOUNT", "COD Amount");

    @NotNull
    public static LinkDestination SATURDAY_DELIVERY = new LinkDestination("SATURDAY_DELIVERY", "Saturday Delivery");

    @NotNull
    public static LinkDestination PRINT_STATUS = new LinkDestination("PRINT_STATUS", "Print Status");

    @NotNull
    public static LinkDestination CUSTOM_TERMS_AND_CONDITIONS = new LinkDestination("CUSTOM_TERMS_AND_CONDITIONS", "Custom Terms And Conditions");

    /**
     * Full list returned by getFields. It holds each of the 72 destination constants declared
     * above exactly once. Its order differs slightly from the declarations: PACKAGE_NAME sits
     * among the order-level entries, and PACKAGE_TYPE sits after REFERENCE_2.
     */
    @NotNull
    public static LinkDestination[] fields = new LinkDestination[]{
            PRIMARY_ID,
            NUMERIC_ID,
            MESSAGE,
            BILLED_SHIP_COST,
            BILLED_TAX,
            RESIDENTIAL_INDICATOR,
            CUSTOMER_NUMBER,
            PO_NUMBER,
            PAYMENT,
            SHIP_TYPE,
            SHIP_VIA,
            SHIPPING_METHOD,
            SHIPPED,
            TRACKING_NUMBER,
            SUB_TOTAL,
            PLACEMENT_TIME,
            TOTAL,
            PACKAGE_NAME,
            RETURNS_LABEL,
            MERCHANDISE_DESCRIPTION,

            TO_ADDRESS_COMPANY,
            TO_ADDRESS_FIRST_NAME,
            TO_ADDRESS_LAST_NAME,
            TO_ADDRESS_ADDRESS,
            TO_ADDRESS_APTNO,
            TO_ADDRESS_CITY,
            TO_ADDRESS_STATE,
            TO_ADDRESS_ZIP,
            TO_ADDRESS_PHONE,
            TO_ADDRESS_COUNTRY,
            TO_ADDRESS_EMAIL,

            BILL_ADDRESS_COMPANY,
            BILL_ADDRESS_FIRST_NAME,
            BILL_ADDRESS_LAST_NAME,
            BILL_ADDRESS_ADDRESS,
            BILL_ADDRESS_APTNO,
            BILL_ADDRESS_CITY,
            BILL_ADDRESS_STATE,
            BILL_ADDRESS_ZIP,
            BILL_ADDRESS_PHONE,
            BILL_ADDRESS_COUNTRY,
            BILL_ADDRESS_EMAIL,

            ITEM_CODE,
            ITEM_PARTNO,
            ITEM_QTY,
            ITEM_PRICE,
            ITEM_WEIGHT,
            ITEM_PICKLOCATION,
            ITEM_DESCRIPTION,
            ITEM_URL,

            CUSTOM_1,
            CUSTOM_2,
            CUSTOM_3,
            CUSTOM_4,
            CUSTOM_5,
            OVERRIDE_WEIGHT,
            REFERENCE_1,
            REFERENCE_2,
            PACKAGE_TYPE,
            COD_TYPE,
            FUTURE_SHIP_DATE,
            DECLARED_VALUE,
            INSURED_VALUE,
            SHIPPER_RELEASE,
            DELIVERY_CONFIRMATION,
            SIGNATURE_CONFIRMATION,
            ADULT_SIGNATURE_REQUIRED,
            COD,
            COD_AMOUNT,
            SATURDAY_DELIVERY,
            PRINT_STATUS,
            CUSTOM_TERMS_AND_CONDITIONS};

    /**
     * The five group arrays split fields with no overlap. Their sizes are 34 order-level, 11
     * ship-to, 11 bill-to, 8 item and 8 custom entries, which add up to the 72 in fields. A
     * destination added to fields but left out of every group would appear in no group.
     */
    public static final LinkDestination[] orderFields = {
            OrderMap.PRIMARY_ID,
            OrderMap.NUMERIC_ID,
            OrderMap.BILLED_SHIP_COST,
            OrderMap.BILLED_TAX,
            OrderMap.RESIDENTIAL_INDICATOR,
            OrderMap.CUSTOMER_NUMBER,
            OrderMap.PO_NUMBER,
            OrderMap.PAYMENT,
            OrderMap.MESSAGE,
            OrderMap.MERCHANDISE_DESCRIPTION,
            OrderMap.PLACEMENT_TIME,
            OrderMap.SHIP_TYPE,
            OrderMap.SHIP_VIA,
            OrderMap.SHIPPING_METHOD,
            OrderMap.SHIPPED,
            OrderMap.TRACKING_NUMBER,
            OrderMap.SUB_TOTAL,
            OrderMap.TOTAL,
            OrderMap.PACKAGE_NAME,
            OrderMap.RETURNS_LABEL,
            OrderMap.DECLARED_VALUE,
            OrderMap.INSURED_VALUE,
            OrderMap.SHIPPER_RELEASE,
            OrderMap.DELIVERY_CONFIRMATION,
            OrderMap.SIGNATURE_CONFIRMATION,
            OrderMap.ADULT_SIGNATURE_REQUIRED,
            OrderMap.COD,
            OrderMap.COD_AMOUNT,
            OrderMap.COD_TYPE,
            OrderMap.SATURDAY_DELIVERY,
            OrderMap.OVERRIDE_WEIGHT,
            OrderMap.PACKAGE_TYPE,
            OrderMap.FUTURE_SHIP_DATE,
            OrderMap.PRINT_STATUS
    };

    public static final LinkDestination shipToFields[] = {
            OrderMap.TO_ADDRESS_COMPANY,
            OrderMap.TO_ADDRESS_FIRST_NAME,
            OrderMap.TO_ADDRESS_LAST_NAME,
            OrderMap.TO_ADDRESS_ADDRESS,
            OrderMap.TO_ADDRESS_APTNO,
            OrderMap.TO_ADDRESS_CITY,
            OrderMap.TO_ADDRESS_STATE,
            OrderMap.TO_ADDRESS_ZIP,
            OrderMap.TO_ADDRESS_PHONE,
            OrderMap.TO_ADDRESS_COUNTRY,
            OrderMap.TO_ADDRESS_EMAIL
    };

    public static final LinkDestination billAddressFields[] = {
            OrderMap.BILL_ADDRESS_COMPANY,
            OrderMap.BILL_ADDRESS_FIRST_NAME,
            OrderMap.BILL_ADDRESS_LAST_NAME,
            OrderMap.BILL_ADDRESS_ADDRESS,
            OrderMap.BILL_ADDRESS_APTNO,
            OrderMap.BILL_ADDRESS_CITY,
            OrderMap.BILL_ADDRESS_STATE,
            OrderMap.BILL_ADDRESS_ZIP,
            OrderMap.BILL_ADDRESS_PHONE,
            OrderMap.BILL_ADDRESS_COUNTRY,
            OrderMap.BILL_ADDRESS_EMAIL
    };

    public static final LinkDestination itemDataFields[] = {
            OrderMap.ITEM_PARTNO,
            OrderMap.ITEM_CODE,
            OrderMap.ITEM_QTY,
            OrderMap.ITEM_PICKLOCATION,
            OrderMap.ITEM_WEIGHT,
            OrderMap.ITEM_PRICE,
            OrderMap.ITEM_DESCRIPTION,
            OrderMap.ITEM_URL
    };

    public static final LinkDestination customFields[] = {
            OrderMap.CUSTOM_1,
            OrderMap.CUSTOM_2,
            OrderMap.CUSTOM_3,
            OrderMap.CUSTOM_4,
            OrderMap.CUSTOM_5,
            OrderMap.REFERENCE_1,
            OrderMap.REFERENCE_2,
            OrderMap.CUSTOM_TERMS_AND_CONDITIONS
    };


    /**
     * Holds only the settings that were set through a setter or read by deserializeAuxilaryData. A
     * key that is absent, or mapped to null, makes its getter return the AuxiliaryKey default.
     * Passing null to a setter therefore restores the default.
     */
    private final HashMap<AuxiliaryKey,Object> auxiliaryData = new HashMap<>();

    /**
     * Constructor for a new order map.
     * @param name A user readable name for the map.
     */
    public OrderMap(String name){
        super(name);
    }

    /**
     * Creates an order map from serialized data.
     * @param name User readable name.
     * @param data The serialized data.
     * @return The order map.
     * @throws IOException
     * @throws JSONException
     */
    @NotNull
    public static OrderMap create(String name, byte [] data ) throws IOException, JSONException{
        // The map starts with default settings. readFrom then fills it from the bytes, and any
        // IOException or JSONException from it reaches the caller with no partly built map
        // returned.
        OrderMap m = new OrderMap(name);
        m.readFrom(data);
        return m;
    }

    @Override
    @NotNull
    public String debugString(){
        // Wraps whatever Debug.dump produces for this object in an "[OrderMap ...]" prefix and a
        // closing bracket.
        return "[OrderMap "+ Debug.dump(this)+"]";
    }

    @Override
    @NotNull
    protected String getSerializationHeader(){
        return READY_SHIPPER_ORDER_MAP;
    }

    @Override
    @NotNull
    public LinkDestination[] getFields(){
        // Returns the shared static array itself, not a copy, so every OrderMap reports the same
        // destinations in the same order.
        return fields;
    }

    @Override
    @NotNull
    public OrderMap clone(){
        // The copy starts with an empty name and gets its content only from deserializing this
        // map's serialized form. Whatever that form leaves out is not copied, and auxiliary keys
        // missing from it fall back to defaults in the copy.
        OrderMap c = new OrderMap("");
        try {
            c.deserialize(getSerialized());
        } catch (Exception e) {
            // Any failure in the round trip is rethrown as an AssertionError, with the original
            // exception kept as its cause, so clone declares no checked exceptions.
            AssertionError ae = new AssertionError("Unable to clone.");
            ae.initCause(e);
            throw ae;
        }
        // Points the copy back at the map it was made from, through the inherited originalMap
        // field.
        c.originalMap = this;
        return c;
    }

    public void setEncoding(String encoding){
        // The value is stored as given and is not checked against SUPPORTED_ENCODINGS. An unlisted
        // name only surfaces later, as the warning in getEncodingValue.
        auxiliaryData.put(AuxiliaryKey.ENCODING,encoding);
    }

    @NotNull
    public String getEncoding(){
        Object encoding = auxiliaryData.get(AuxiliaryKey.ENCODING);
        // Unlike the other getters, this one also falls back on any non-String value, such as a
        // number read from JSON. It never returns null, and the default is "UTF-8".
        if(encoding==null || !(encoding instanceof String))
            encoding = AuxiliaryKey.ENCODING.def;
        return (String)encoding;
    }

    public String getEncodingValue(){
        // The stored display name is translated through SUPPORTED_ENCODINGS. For example, a stored
        // "Windows-1250" returns "Cp1250", while a stored "ASCII" is not a key, so it logs a
        // warning and returns "UTF-8".
        String key = getEncoding();
        if(SUPPORTED_ENCODINGS.containsKey(key))
            return SUPPORTED_ENCODINGS.get(key);
        log.warn("Unknown encoding: "+key+". Defaulting to UTF-8.");
        return "UTF-8";
    }

    public void setWeightUnits(String unit){ auxiliaryData.put(AuxiliaryKey.WEIGHT_UNIT,unit); }
    public void setCSVDelimiter(String delimiter) {
        auxiliaryData.put(AuxiliaryKey.CSV_DELIMITER,delimiter);
    }
    @NotNull
    public String getCSVDelimiter(){
        // The stored value is cast straight to String, and when it is null the enum default is
        // used instead.
        String delimiter = (String)auxiliaryData.get(AuxiliaryKey.CSV_DELIMITER);
        if(delimiter==null)
            delimiter = (String)AuxiliaryKey.CSV_DELIMITER.def;
        return delimiter;
    }
    @NotNull
    public String getWeightUnits(){
        // Default "LBS" applies when no unit is stored. The value is returned as stored, without
        // any check against a list of units.
        String weight = (String)auxiliaryData.get(AuxiliaryKey.WEIGHT_UNIT);
        if(weight==null)
            weight = (String)AuxiliaryKey.WEIGHT_UNIT.def;
        return weight;
    }

    public void setOrderTimeFormat(String orderTimeFormat){ auxiliaryData.put(AuxiliaryKey.TIME_FORMAT,orderTimeFormat); }
    @NotNull
    public String getOrderTimeFormat(){
        // Returns the stored pattern string or "M/d/yyyy". The string is not parsed or validated
        // here.
        String timeFormat = (String)auxiliaryData.get(AuxiliaryKey.TIME_FORMAT);
        if(timeFormat==null)
            timeFormat = (String)AuxiliaryKey.TIME_FORMAT.def;
        return timeFormat;
    }
    public void setUseBillIfNoShip(boolean ubins){ auxiliaryData.put(AuxiliaryKey.BILL_SUBSTITUTION,ubins); }
    public boolean getUseBillIfNoShip(){
        // Unboxing happens on return, and the null check falls back to true first, so the method
        // never unboxes null.
        Boolean billSub = (Boolean)auxiliaryData.get(AuxiliaryKey.BILL_SUBSTITUTION);
        if(billSub==null)
            billSub = (Boolean)AuxiliaryKey.BILL_SUBSTITUTION.def;
        return billSub;
    }
    public void setAddressLastNameFirst(boolean ubins){ auxiliaryData.put(AuxiliaryKey.ADDRESS_LAST_NAME_FIRST,ubins); }
    public boolean getAddressLastNameFirst(){
        // Same fallback pattern as getUseBillIfNoShip, done in one expression: null yields the
        // default false, and otherwise the stored value is cast to Boolean.
        Object rawValue = auxiliaryData.get(AuxiliaryKey.ADDRESS_LAST_NAME_FIRST);
        return rawValue == null ? (Boolean)AuxiliaryKey.ADDRESS_LAST_NAME_FIRST.def :(Boolean)rawValue;
    }

    @Override
    @NotNull
    public String getIntroText() {
        // HTML for the wizard's opening page: a heading, a short explanation of CSV and ODBC maps,
        // and a prompt to click Next.
        return "<html><body style='overflow:auto; font-family: sans-serif;'>" +
                "<h3>Welcome to the Order Mapping Wizard</h3>" +
                "<p>This wizard allows you to create or edit a CSV or ODBC Map, which you can use to import orders from a file or database.</p> " +
                "<p><span id='info'>CSV is an abbreviation for Comma Separated Value. ODBC stands for Open Database Connectivity and is a generic way to connect to a database on your system, such as an Access or MS SQL database.</span></p>" +
                "<p>To continue, click Next.</p>" +
                "</body><html>";
    }


    @Override
    protected long getVersion() {
        // Version number this class reports for its serialized form.
        return 6;
    }

    @Override
    @NotNull
    protected long[] getSupportedVersions() {
        // Lists 5 along with the current 6, giving the inherited reading code two versions that
        // this class declares it supports.
        return new long[]{5,6};
    }

    @Override
    @NotNull
    @SuppressWarnings({"rawtypes","unchecked"})
    protected Map getAuxilaryData() {
        // Builds a fresh map, so changes a caller makes to the result do not reach auxiliaryData.
        // The superclass entries are added second, so where a key is equal in both, the superclass
        // value replaces the one from this class. Raw types are used because the two maps' key and
        // value types are mixed here, hence the suppressed warnings.
        HashMap both = new HashMap(auxiliaryData);
        both.putAll(super.getAuxilaryData());
        return both;
    }

    @Override
    protected void deserializeAuxilaryData(@NotNull JSONObject json_auxiliary) {
        // The superclass reads its own entries first, before this class picks out its keys.
        super.deserializeAuxilaryData(json_auxiliary);
        // Looks up each AuxiliaryKey by its constant name and stores the JSON value as is, with no
        // conversion. Keys absent from the JSON leave any existing entry untouched. A fresh map
        // from create or clone therefore keeps the defaults for any setting the data does not
        // contain.
        for(AuxiliaryKey key:AuxiliaryKey.values()){
            if(json_auxiliary.has(key.name()))
                auxiliaryData.put(key,json_auxiliary.opt(key.name()));
        }
    }
}
