/*
 * Turns UPS tracking XML into PackageTrackingInfo objects. getShipments picks the Shipment nodes
 * out of a response, and getPackageInfos builds one info per Package node in a shipment, with its
 * activity events, shipper and recipient addresses, delivery date and alternate tracking data. The
 * helpers share three static fields that each call overwrites: getPackageInfos sets the shipper
 * and recipient text before calling getPackageInfo, which reads them and records the requested
 * number for getTrackingNumber to fall back on.
 */
package com.selsavio.cordage.upsonline.tracker;

import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.tracking.Address;
import com.selsavio.cordage.tracking.AlternateTrackingInfo;
import com.selsavio.cordage.tracking.DeliveryDateTime;
import com.selsavio.cordage.tracking.PackageTrackingInfo;
import com.selsavio.cordage.tracking.TrackingEvent;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.cordage.xml.XMLResponseSubDocument;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UPSTrackerParser {

    /**
     * Maps the AlternateTrackingInfo/Type code to a label, and a code not listed here yields a
     * null description.
     */
    static final Map<String, String> ALTERNATE_TRACKING_INFO_CODE_TO_DESCRIPTION = ImmutableMap.<String,String>builder()
        .put("P", "Package ID")
        .put("M", "Mail Manifest ID (type of Sequence number)")
        .put("S", "MMS number (type of Sequence number)")
        .put("T", "Postal service Tracking ID")
        .build();

    static final Map<String, String> DELIVERY_DATE_TIME_TYPE_CODE_TO_DESCRIPTION = ImmutableMap.<String,String>builder()
        .put("01", "Delivery")
        .put("02", "Estimated Delivery")
        .build();

    @NotNull
    public static final SimpleDateFormat DELIVERY_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    private static Logger log = Logger.getLogger(UPSTrackerParser.class);

    /**
     * Written by getPackageInfo and read by getTrackingNumber as the fallback for a package that
     * has no TrackingNumber of its own.
     */
    private static String 	currentTrackingNumber;
    private static String	shipFrom;
    private static String	shipTo;


    @NotNull
    public static PackageTrackingInfo[] getPackageInfos(@NotNull XMLResponseSubDocument shipment, @NotNull String trackingNumber) {

        XMLResponseSubDocument[] packages	 = shipment.getSubList("Package");
        ArrayList<PackageTrackingInfo> pagesToReturn = new ArrayList<>();

        // Must run before the loop, because getPackageInfo copies these two fields into every
        // package of this shipment.
        shipFrom	= getFormattedAddress(shipment, "Shipper");
        shipTo 		= getFormattedAddress(shipment, "ShipTo");

        // Parsed once per shipment, and the same object is set on each of its packages.
        DeliveryDateTime deliveryDateTime = parseDeliveryDateTime(shipment);

        for (XMLResponseSubDocument	package_ : packages) {
            PackageTrackingInfo packageInfo = getPackageInfo(package_, trackingNumber);
            packageInfo.setDeliveryDateTime(deliveryDateTime);
            pagesToReturn.add(packageInfo);
        }

        return pagesToReturn.toArray(new PackageTrackingInfo[0]);
    }

    @Nullable
    private static DeliveryDateTime parseDeliveryDateTime(@NotNull XMLResponseSubDocument shipment) {

        DBString typeCode = shipment.getOne("DeliveryDateTime/Type/Code");
        // No type code means the response carries no delivery date, so null is returned.
        if (typeCode.isEmpty()) {
            return null;
        }
        
        String typeDescription = DELIVERY_DATE_TIME_TYPE_CODE_TO_DESCRIPTION.get(typeCode.toString());

        DBString dateString = shipment.getOne("DeliveryDateTime/Date");
        // If the date text does not parse, this current time is kept and only a warning is logged.
        Date date = new Date();
        try {
            // SimpleDateFormat keeps parse state internally, so the shared instance is used only
            // while holding its lock.
            synchronized (DELIVERY_DATE_FORMAT) {
                date = DELIVERY_DATE_FORMAT.parse(dateString.toString());
            }
        } catch (ParseException ex) {
            log.warn("Unparsable DeliveryDateTime: " + dateString);
        }

        return new DeliveryDateTime(typeDescription, date);
    }

    @NotNull
    private static PackageTrackingInfo getPackageInfo(@NotNull XMLResponseSubDocument package_, @NotNull String trackingNumber)
    {
        currentTrackingNumber = trackingNumber;

        PackageTrackingInfo 		trackInfo = new PackageTrackingInfo();

        trackInfo.setTrackingNumber(DBString.of(getTrackingNumber(package_)));
        trackInfo.setShipFrom(	DBString.of(shipFrom));
        trackInfo.setShipTo(	DBString.of(shipTo));

        // Each Activity node becomes one event, and status, date and location are read
        // independently, so a missing status becomes "Unknown Status" and missing date and time
        // give a null date.
        for (XMLResponseSubDocument	activity : package_.getSubList("Activity")) {

            TrackingEvent event =	new TrackingEvent();

            event.setStatus(	getStatus(activity));
            event.setDate(		getDate(activity));
            event.setAddress(	getFormattedAddress(activity, "ActivityLocation"));

            trackInfo.addTrackingEventTemplate(event);
        }

        parseAlternateTrackingInfo(package_, trackInfo);

        return trackInfo;
    }

    private static void parseAlternateTrackingInfo(@NotNull XMLResponseSubDocument package_, @NotNull PackageTrackingInfo trackInfo) {

        DBString alternateTrackingInfoTypeCode = package_.getOne("AlternateTrackingInfo/Type");

        // Without a type code no alternate info is set; an absent value becomes an empty string.
        if (alternateTrackingInfoTypeCode.isEmpty()) {
            return;
        }

        String description = ALTERNATE_TRACKING_INFO_CODE_TO_DESCRIPTION.get(alternateTrackingInfoTypeCode.toString());
        String value = package_.getOne("AlternateTrackingInfo/Value").toString("");

        trackInfo.setAlternateTrackingInfo(new AlternateTrackingInfo(description, value));
    }

    public static XMLResponseSubDocument[] getShipments(XMLResponseDocument doc) {

        return doc.getSubList("TrackResponse/Shipment");
    }

    private static String getTrackingNumber(XMLResponseSubDocument doc)
    {
        DBString	toReturn = doc.getOne("TrackingNumber");

        // The package's own TrackingNumber wins; otherwise the number the caller asked about is
        // used.
        if (toReturn.isSet()) {

            return toReturn.toString();
        }

        return currentTrackingNumber;
    }

    private static String getFormattedAddress(XMLResponseSubDocument doc, String type) {

        String	path =	type + "/Address/";

        Address addressTemplate  =	new Address();

        addressTemplate.setAddress1(doc.getOne(path + "AddressLine1"));

        // AddressLine2 and AddressLine3 are joined with no separator into the second address line,
        // and an empty one is skipped.
        String address2 = "";
        if (doc.getOne(path + "AddressLine2").isNotEmpty())
            address2 += doc.getOne(path + "AddressLine2").toString();
        if (doc.getOne(path + "AddressLine3").isNotEmpty())
            address2 += doc.getOne(path + "AddressLine3").toString();
        addressTemplate.setAddress2(DBString.of(address2));

        addressTemplate.setCity(doc.getOne(path + "City"));
        addressTemplate.setState(doc.getOne(path + "StateProvinceCode"));
        addressTemplate.setPostCode(doc.getOne(path + "PostalCode"));
        addressTemplate.setCountry(doc.getOne(path + "CountryCode"));

        return addressTemplate.toString();
    }

    private static String getStatus(XMLResponseSubDocument doc) {

        DBString statusDesc = doc.getOne("Status/StatusType/Description");
        DBString statusCode = doc.getOne("Status/StatusType/Code");

        // The text description wins over the one-letter code, and a code outside the list below,
        // or no status at all, gives "Unknown Status".
        if (statusDesc.isSet()) {
            return statusDesc.toString();
        }

        if (statusCode.isSet())
        {
            String code = statusCode.toString();

            if ("I".equals(code)) 		code = "In Transit";
            else if ("D".equals(code)) 	code = "Delivered";
            else if ("X".equals(code)) 	code = "Exception";
            else if ("P".equals(code)) 	code = "Pickup";
            else if ("M".equals(code)) 	code = "Manifest Pickup";
            else 					code = "Unknown Status";

            return code;
        }

        return "Unknown Status";
    }

    @Nullable
    private static Date getDate(XMLResponseSubDocument doc) {

        DBString date =	doc.getOne("Date");
        DBString time =	doc.getOne("Time");

        Calendar calendar = Calendar.getInstance();
        // Clearing first makes every field not set below zero instead of the current time, so a
        // date without a time means midnight.
        calendar.clear();

        if (date.isSet()) {

            String dateString = date.toString();

            Logger.getLogger("trace").info("date is = " + dateString);

            // The date is read as yyyyMMdd: characters 0-3 give the year, 4-5 the month and the
            // rest the day, and because Calendar months start at 0, month 07 is stored as 6.
            Integer year  = Integer.parseInt(dateString.substring(0, 4));
            Integer month = Integer.parseInt(dateString.substring(4, 6)) - 1;
            Integer day   = Integer.parseInt(dateString.substring(6));

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
        else {
            Logger.getLogger("trace").warn("date is not set");
        }

        if (time.isSet()) {

            String timeString = time.toString();

            // The first two characters give the hour and the next two the minute, so "1430"
            // becomes 14:30.
            Integer hour   = Integer.parseInt(timeString.substring(0, 2));
            Integer minute = Integer.parseInt(timeString.substring(2, 4));
            Integer second = 0;

            if (timeString.length() > 4) {

                Integer.parseInt(timeString.substring(4));
            }

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE,  minute);
            calendar.set(Calendar.SECOND,  second);
        }

        // Null only when both parts are empty; with only a time, the date fields keep their
        // cleared values.
        if (date.isEmpty() && time.isEmpty()) {
            return null;
        }

        return calendar.getTime();
    }
}
