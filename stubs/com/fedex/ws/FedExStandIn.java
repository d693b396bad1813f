/*
 * Stand-in for FedEx's web-service server, not FedEx's code: the state and the rules that the in-process ports of
 * the hand-written com.fedex.ws.* clients share (ShipStandIn, OpenShipStandIn, RateStandIn, TrackStandIn,
 * RegistrationStandIn, CloseStandIn, AddressValidationStandIn). Written from the project's callers; every answer
 * is computed from the request: credentials derived from the account number at registration and checked on each
 * call, one rate formula, tracking numbers with a check digit, shipments kept in memory, a drawn 4x6 label and
 * small PDF documents.
 */
package com.fedex.ws;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.oned.Code128Writer;
import com.lowagie.text.Document;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class FedExStandIn {

    private FedExStandIn() {
    }

    // ---- credentials: FedEx issues the user key and password at registration, the meter at subscription

    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static String userKey(String account) {
        return derive("key", account, 16, ALPHANUMERIC);
    }

    public static String userPassword(String account) {
        return derive("password", account, 25, ALPHANUMERIC);
    }

    public static String meterNumber(String account) {
        return derive("meter", account, 9, "0123456789");
    }

    private static String derive(String what, String account, int length, String alphabet) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(("cordage fedex stand-in " + what + " " + account).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < length; i++) {
                s.append(alphabet.charAt((hash[i] & 0xff) % alphabet.length()));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isAccountNumber(String account) {
        return account != null && account.matches("\\d{9}");
    }

    /**
     * @param meter null when the call comes before the meter is issued
     * @return why FedEx refuses the call's credentials, or null
     */
    public static String authenticationError(String cspKey, String cspPassword, String userKey, String userPassword, String account, String meter) {
        if (isBlank(cspKey) || isBlank(cspPassword) || !isAccountNumber(account)
                || !userKey(account).equals(userKey) || !userPassword(account).equals(userPassword)) {
            return "Authentication Failed";
        }
        if (meter != null && !meterNumber(account).equals(meter)) {
            return "Invalid meter number " + meter + " for account " + account;
        }
        return null;
    }

    /**
     * @return why FedEx refuses a request of another version of the service, or null
     */
    public static String versionError(String serviceId, int major, String expectedServiceId, int expectedMajor) {
        return expectedServiceId.equals(serviceId) && major == expectedMajor ? null
                : "Invalid version " + serviceId + " " + major + ": this service is " + expectedServiceId + " " + expectedMajor;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- rates: one formula from the weight, a zone and a factor per service

    private static final Map<String, Double> FACTORS = new LinkedHashMap<>();
    private static final Map<String, Integer> DAYS = new LinkedHashMap<>();

    private static void service(String name, double factor, int days) {
        FACTORS.put(name, factor);
        DAYS.put(name, days);
    }

    static {
        service("FEDEX_GROUND", 1.0, 0);
        service("GROUND_HOME_DELIVERY", 1.15, 0);
        service("SMART_POST", 0.85, 0);
        service("FEDEX_EXPRESS_SAVER", 1.8, 3);
        service("FEDEX_2_DAY", 2.1, 2);
        service("FEDEX_2_DAY_AM", 2.4, 2);
        service("STANDARD_OVERNIGHT", 3.0, 1);
        service("PRIORITY_OVERNIGHT", 3.3, 1);
        service("FIRST_OVERNIGHT", 4.4, 1);
        service("FEDEX_3_DAY_FREIGHT", 4.5, 3);
        service("FEDEX_2_DAY_FREIGHT", 5.5, 2);
        service("FEDEX_1_DAY_FREIGHT", 7.0, 1);
        service("INTERNATIONAL_ECONOMY", 3.2, 5);
        service("INTERNATIONAL_PRIORITY", 3.9, 2);
        service("INTERNATIONAL_FIRST", 5.2, 1);
        service("INTERNATIONAL_ECONOMY_FREIGHT", 7.0, 5);
        service("INTERNATIONAL_PRIORITY_FREIGHT", 8.0, 2);
    }

    public static boolean isInternational(String fromCountry, String toCountry) {
        return !String.valueOf(fromCountry).equalsIgnoreCase(String.valueOf(toCountry));
    }

    public static boolean isGround(String service) {
        return DAYS.containsKey(service) && DAYS.get(service) == 0;
    }

    /**
     * @return the services offered between the two countries for a package of that weight; Home Delivery in place
     * of Ground for a residence
     */
    public static List<String> services(boolean international, boolean residential, BigDecimal pounds) {
        List<String> services = new ArrayList<>();
        for (String service : FACTORS.keySet()) {
            boolean freight = service.endsWith("_FREIGHT");
            if (service.startsWith("INTERNATIONAL_") == international && freight == pounds.doubleValue() >= 150
                    && !service.equals("SMART_POST") && !service.equals(residential ? "FEDEX_GROUND" : "GROUND_HOME_DELIVERY")) {
                services.add(service);
            }
        }
        return services;
    }

    /**
     * @return why the service can't carry the shipment, or null
     */
    public static String serviceError(String service, boolean international) {
        if (!FACTORS.containsKey(service)) {
            return "Service type " + service + " is not valid";
        }
        return service.startsWith("INTERNATIONAL_") == international || service.equals("FEDEX_GROUND") ? null
                : "Service type " + service + " is not allowed between the origin and the destination";
    }

    /**
     * @return 2 to 8 from the first digits of the ZIP codes in one country, 10 between countries
     */
    public static int zone(String fromZip, String fromCountry, String toZip, String toCountry) {
        if (isInternational(fromCountry, toCountry)) {
            return 10;
        }
        return 2 + Math.min(6, Math.abs(firstDigit(fromZip) - firstDigit(toZip)));
    }

    private static int firstDigit(String zip) {
        return zip != null && !zip.isEmpty() && Character.isDigit(zip.charAt(0)) ? zip.charAt(0) - '0' : 0;
    }

    public static BigDecimal baseCharge(String service, BigDecimal pounds, int zone) {
        double base = (4.0 + 0.95 * Math.max(1.0, Math.ceil(pounds.doubleValue())) + 0.75 * zone) * FACTORS.get(service);
        return BigDecimal.valueOf(base).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * @return the fuel surcharge, 6% of the base charge
     */
    public static BigDecimal surcharge(BigDecimal baseCharge) {
        return baseCharge.multiply(new BigDecimal("0.06")).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * @return business days in transit: per service, by zone for Ground
     */
    public static int transitDays(String service, int zone) {
        return isGround(service) ? 1 + (zone + 1) / 2 : DAYS.get(service);
    }

    /**
     * @return the ship time plus the business days in transit, at 10:30
     */
    public static Calendar deliveryTime(Calendar shipTime, int days) {
        Calendar c = (Calendar) shipTime.clone();
        while (days > 0) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                days--;
            }
        }
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 30);
        return c;
    }

    public static BigDecimal pounds(String units, BigDecimal value) {
        return "KG".equals(units) ? value.multiply(new BigDecimal("2.20462")) : value;
    }

    private static final String[] ZIP_STATES = {
            "CT MA ME NH NJ PR RI VT VI", "DE NY PA", "DC MD NC SC VA WV", "AL FL GA MS TN", "IN KY MI OH",
            "IA MN MT ND SD WI", "IL KS MO NE", "AR LA OK TX", "AZ CO ID NM NV UT WY", "AK CA HI OR WA"};

    /**
     * @return whether a US ZIP code lies in the state, by the ZIP code's first digit
     */
    public static boolean zipFitsState(String zip, String state) {
        return zip != null && zip.matches("\\d{5}(-?\\d{4})?") && state != null
                && Arrays.asList(ZIP_STATES[zip.charAt(0) - '0'].split(" ")).contains(state.toUpperCase());
    }

    // ---- shipments, kept in memory

    /**
     * A package FedEx has a record of.
     */
    public static class Shipment {
        public String trackingNumber;
        public String masterTrackingNumber;
        public String account;
        public String service;
        public String hubId;
        public Calendar created = Calendar.getInstance();
        public Calendar shipTime;
        public String fromCity;
        public String fromState;
        public String fromCountry;
        public String toCity;
        public String toState;
        public String toZip;
        public String toCountry;
        public int zone;
        public BigDecimal pounds;
        public BigDecimal charge;
        public boolean pending;
        public boolean deleted;
        public boolean closed;
    }

    private static final Map<String, Shipment> shipments = new LinkedHashMap<>();
    private static long sequence = 0;

    /**
     * @return a new 12-digit tracking number whose last digit is the FedEx Express check digit
     */
    public static synchronized String newTrackingNumber() {
        String base = String.format("794%08d", ++sequence);
        int sum = 0;
        int[] weights = {1, 3, 7};
        for (int i = 0; i < base.length(); i++) {
            sum += (base.charAt(base.length() - 1 - i) - '0') * weights[i % 3];
        }
        return base + (sum % 11) % 10;
    }

    public static synchronized void add(Shipment shipment) {
        shipments.put(shipment.trackingNumber, shipment);
    }

    public static synchronized Shipment find(String trackingNumber) {
        return trackingNumber == null ? null : shipments.get(trackingNumber);
    }

    /**
     * @return the account's shipments that are neither deleted, pending nor closed
     */
    public static synchronized List<Shipment> open(String account) {
        List<Shipment> open = new ArrayList<>();
        for (Shipment s : shipments.values()) {
            if (s.account.equals(account) && !s.deleted && !s.pending && !s.closed) {
                open.add(s);
            }
        }
        return open;
    }

    // ---- documents

    /**
     * Draws a 4x6 inch label at 200 dpi: service, addresses, weight, ship date and the tracking number as a Code 128
     * barcode.
     */
    public static byte[] label(String service, String trackingNumber, List<String> from, List<String> to, String weight, Calendar shipTime) {
        BufferedImage image = new BufferedImage(800, 1200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 1200);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
        int y = 50;
        for (String line : from) {
            g.drawString(line, 30, y);
            y += 30;
        }
        g.drawString("SHIP DATE: " + String.format("%1$tY-%1$tm-%1$td", shipTime) + "   WEIGHT: " + weight, 30, y + 10);
        g.fillRect(0, y + 30, 800, 4);
        y += 100;
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
        g.drawString("TO", 30, y);
        for (String line : to) {
            g.drawString(line, 110, y);
            y += 45;
        }
        g.fillRect(0, y, 800, 4);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
        g.drawString(service.replace('_', ' '), 30, y + 80);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 40));
        g.drawString("TRK# " + trackingNumber.replaceAll("(\\d{4})(?=\\d)", "$1 "), 30, y + 150);
        try {
            g.drawImage(MatrixToImageWriter.toBufferedImage(
                    new Code128Writer().encode(trackingNumber, BarcodeFormat.CODE_128, 700, 250)), 50, 640, null);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return a one-page PDF with a title and lines of text
     */
    public static byte[] pdf(String title, List<String> lines) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Document document = new Document(PageSize.LETTER);
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(title, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16)));
            for (String line : lines) {
                document.add(new Paragraph(line));
            }
            document.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
