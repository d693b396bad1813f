/*
 * Stand-in for UPS's XML online tools, not UPS's code: written from the project's callers (the request and
 * response classes of com.selsavio.cordage.upsonline: licence, registration, rate, time in transit, ship confirm
 * and accept, void, track, street address validation). Requests come in as XML (an AccessRequest document
 * followed by the request document, or a SOAP envelope for the registration); answers are computed from them:
 * licence text and numbers derived from the request, rates from this stand-in's own table by zone and weight,
 * tracking numbers with UPS's check digit, GIF labels drawn from the shipment, a forms PDF when forms are asked.
 * Every answer is HTTP 200; errors travel inside the XML the way the callers read them.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.xml.sax.InputSource;

/**
 * Answers each UPS XML tool request from the request itself and from two in-memory collections,
 * not from UPS's account, rating or tracking systems. handle splits the posted body into the
 * AccessRequest and the tool's document, and answer picks a method by the last path segment. Rate,
 * ship confirm and ship accept share readShipment and charges. Ship accept records each tracking
 * number in shipped and void adds to voided, so track and void give different answers after them;
 * both collections live only as long as this handler instance.
 */
public class UpsHandler implements HttpHandler {

    /** code, name, lanes (D domestic, C US-Canada, I international), base, per lb, guaranteed days, delivery time */
    private static final String[][] SERVICES = {
            {"14", "UPS Next Day Air Early A.M.", "D", "95.00", "6.80", "1", "08:00:00"},
            {"01", "UPS Next Day Air", "D", "62.00", "5.90", "1", "10:30:00"},
            {"13", "UPS Next Day Air Saver", "D", "55.00", "5.40", "1", "15:00:00"},
            {"59", "UPS 2nd Day Air A.M.", "D", "38.00", "3.60", "2", "10:30:00"},
            {"02", "UPS 2nd Day Air", "D", "33.00", "3.20", "2", "23:00:00"},
            {"12", "UPS 3 Day Select", "D", "24.00", "2.40", "3", "23:00:00"},
            {"03", "UPS Ground", "D", "10.50", "0.95", "", "23:00:00"},
            {"93", "UPS SurePost", "S", "9.20", "0.80", "", "23:00:00"},
            {"92", "UPS SurePost Below 1 LBS", "S", "7.80", "0.00", "", "23:00:00"},
            {"11", "UPS Standard", "C", "21.00", "1.60", "", "23:00:00"},
            {"07", "UPS Worldwide Express", "CI", "95.00", "8.00", "2", "10:30:00"},
            {"54", "UPS Worldwide Express Plus", "CI", "130.00", "8.80", "2", "08:00:00"},
            {"65", "UPS Worldwide Saver", "CI", "85.00", "7.20", "3", "23:00:00"},
            {"08", "UPS Worldwide Expedited", "CI", "70.00", "6.50", "5", "23:00:00"},
    };

    /** first three ZIP digits (inclusive ranges) and the state they belong to */
    private static final String[][] ZIP_STATES = {
            {"006", "009", "PR"}, {"010", "027", "MA"}, {"028", "029", "RI"}, {"030", "038", "NH"}, {"039", "049", "ME"},
            {"050", "059", "VT"}, {"060", "069", "CT"}, {"070", "089", "NJ"}, {"100", "149", "NY"}, {"150", "196", "PA"},
            {"197", "199", "DE"}, {"200", "205", "DC"}, {"206", "219", "MD"}, {"220", "246", "VA"}, {"247", "268", "WV"},
            {"270", "289", "NC"}, {"290", "299", "SC"}, {"300", "319", "GA"}, {"320", "349", "FL"}, {"350", "369", "AL"},
            {"370", "385", "TN"}, {"386", "397", "MS"}, {"398", "399", "GA"}, {"400", "427", "KY"}, {"430", "459", "OH"},
            {"460", "479", "IN"}, {"480", "499", "MI"}, {"500", "528", "IA"}, {"530", "549", "WI"}, {"550", "567", "MN"},
            {"570", "577", "SD"}, {"580", "588", "ND"}, {"590", "599", "MT"}, {"600", "629", "IL"}, {"630", "658", "MO"},
            {"660", "679", "KS"}, {"680", "693", "NE"}, {"700", "714", "LA"}, {"716", "729", "AR"}, {"730", "749", "OK"},
            {"750", "799", "TX"}, {"800", "816", "CO"}, {"820", "831", "WY"}, {"832", "838", "ID"}, {"840", "847", "UT"},
            {"850", "865", "AZ"}, {"870", "884", "NM"}, {"885", "885", "TX"}, {"889", "898", "NV"}, {"900", "961", "CA"},
            {"967", "968", "HI"}, {"970", "979", "OR"}, {"980", "994", "WA"}, {"995", "999", "AK"},
    };

    private static final String[][] STREET_SUFFIXES = {
            {"STREET", "ST"}, {"AVENUE", "AVE"}, {"ROAD", "RD"}, {"DRIVE", "DR"}, {"BOULEVARD", "BLVD"},
            {"LANE", "LN"}, {"COURT", "CT"}, {"PLACE", "PL"}, {"SUITE", "STE"},
    };
    private static final String[] BUSINESS_WORDS = {"INC", "LLC", "LTD", "CO", "CORP", "CORPORATION", "COMPANY",
            "GMBH", "STE", "FL", "FLOOR", "BLDG", "&"};

    private static final LocalDate EPOCH = LocalDate.of(2024, 1, 1);
    private static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** tracking number sequence, started at a random point so that runs don't repeat numbers */
    private final AtomicInteger sequence = new AtomicInteger((int) Math.floorMod(System.nanoTime(), 9000L));
    /** shipped packages by tracking number: ship from and ship to (city, state, zip, country), service */
    private final Map<String, String[]> shipped = new ConcurrentHashMap<>();
    private final Set<String> voided = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String tool = path.substring(path.lastIndexOf('/') + 1);
        String answer;
        try {
            Element access = null;
            Element request = null;
            for (String document : body.split("(?=<\\?xml)")) {
                if (document.trim().isEmpty()) {
                    continue;
                }
                Element root = parse(document);
                if (name(root).equals("AccessRequest")) {
                    access = root;
                } else {
                    request = root;
                }
            }
            answer = answer(tool, access, request);
        } catch (Exception e) {
            StandInServer.reply(exchange, 400, "text/plain", ("Unreadable request: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.reply(exchange, 200, "text/xml", ("<?xml version=\"1.0\"?>\n" + answer).getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String tool, Element access, Element request) throws Exception {
        switch (tool) {
            case "License":
                return name(request).equals("AccessLicenseAgreementRequest") ? agreement(request) : licence(request);
            case "Registration":
                return registration(request);
            case "Rate":
                return rate(access, request);
            case "TimeInTransit":
                return timeInTransit(access, request);
            case "ShipConfirm":
                return shipConfirm(access, request);
            case "ShipAccept":
                return shipAccept(access, request);
            case "Void":
                return voidShipment(access, request);
            case "Track":
                return track(access, request);
            case "XAV":
                return validateStreet(access, request);
            default:
                return failure(tool + "Response", request, "Hard", "10001", "The tool " + tool + " is not offered.");
        }
    }

    // Access licence and registration

    private static String agreementText(String country, String language) {
        return "UPS ACCESS LICENSE AGREEMENT (" + country + ", " + language + ")\n"
                + "This stand-in agreement grants the licensee the use of the UPS online tools in " + country
                + " for shipments tendered to UPS.\nThe licensee keeps its access licence number confidential.";
    }

    private String agreement(Element request) {
        String country = text(request, "AccessLicenseProfile/CountryCode");
        String language = text(request, "AccessLicenseProfile/LanguageCode");
        if (text(request, "DeveloperLicenseNumber").isEmpty()) {
            return failure("AccessLicenseAgreementResponse", request, "Hard", "250005", "Invalid developer license number.");
        }
        if (country.isEmpty() || language.isEmpty()) {
            return failure("AccessLicenseAgreementResponse", request, "Hard", "250010", "Missing country or language code.");
        }
        return el("AccessLicenseAgreementResponse", success(request), tx("AccessLicenseText", agreementText(country, language)));
    }

    private String licence(Element request) throws Exception {
        String country = text(request, "AccessLicenseProfile/CountryCode");
        String accepted = text(request, "AccessLicenseProfile/AccessLicenseText").replaceAll("\\s+", " ");
        if (text(request, "DeveloperLicenseNumber").isEmpty()) {
            return failure("AccessLicenseResponse", request, "Hard", "250005", "Invalid developer license number.");
        }
        if (!accepted.equals(agreementText(country, text(request, "AccessLicenseProfile/LanguageCode")).replaceAll("\\s+", " "))) {
            return failure("AccessLicenseResponse", request, "Hard", "250006", "The access license text does not match the agreement issued.");
        }
        for (String required : new String[]{"CompanyName", "Address/AddressLine1", "Address/City", "Address/CountryCode",
                "PrimaryContact/Name", "PrimaryContact/EMailAddress", "PrimaryContact/PhoneNumber"}) {
            if (text(request, required).isEmpty()) {
                return failure("AccessLicenseResponse", request, "Hard", "250004", "Missing " + required.replace('/', ' ') + ".");
            }
        }
        // The access licence number is the first 14 hex digits of the SHA-256 of company name and
        // e-mail, plus the first two hex digits of the SHA-256 of those 14. The same company and
        // e-mail therefore always get the same number. UPS issues its licence numbers from its own
        // records and does not derive them from the request.
        String base = hex(text(request, "CompanyName") + "|" + text(request, "PrimaryContact/EMailAddress")).substring(0, 14);
        return el("AccessLicenseResponse", success(request),
                tx("AccessLicenseNumber", base + hex(base).substring(0, 2)));
    }

    /**
     * @return whether the access licence number is one this stand-in issued
     */
    private static boolean isIssuedLicence(String number) throws Exception {
        // A number passes only if it is 16 characters long and its last two match the hash of its
        // first 14. Nothing is stored: any number built the way licence builds it is accepted,
        // whether or not this handler ever issued it.
        return number.length() == 16 && number.substring(14).equals(hex(number.substring(0, 14)).substring(0, 2));
    }

    private String registration(Element envelope) throws Exception {
        Element security = child(envelope, "Header/UPSSecurity");
        Element body = child(envelope, "Body");
        Element request = body == null ? null : firstChild(body);
        if (request == null) {
            return fault("9560001", "The request has no body.");
        }
        boolean register = name(request).equals("RegisterRequest");
        if (security == null || text(security, "UsernameToken/Username").isEmpty()
                || text(security, "UsernameToken/Password").isEmpty()
                || text(security, "ServiceAccessToken/AccessLicenseNumber").isEmpty()) {
            return fault("250002", "Invalid Authentication Information.");
        }
        if (!register && !isIssuedLicence(text(security, "ServiceAccessToken/AccessLicenseNumber"))) {
            return fault("250003", "Invalid Access License number.");
        }
        String account = text(request, "ShipperAccount/AccountNumber");
        // Any six letters or digits count as a shipper account here, and the response reports it
        // as registered. UPS checks that the account exists and matches the given postal code.
        if (!account.matches("[A-Za-z0-9]{6}")) {
            return fault("9560005", "Invalid shipper account number " + account + ".");
        }
        if (text(request, "ShipperAccount/PostalCode").isEmpty() || text(request, "ShipperAccount/CountryCode").isEmpty()) {
            return fault("9560006", "Missing postal code or country code of the shipper account.");
        }
        if (register && (!text(request, "Username").matches("\\S{6,16}") || text(request, "Password").length() < 8)) {
            return fault("9560010", "Invalid user name or password for the new profile.");
        }
        StringBuilder statuses = new StringBuilder();
        statuses.append(el("ShipperAccountStatus", tx("Code", "010"), tx("Description", "Account " + account + " registered.")));
        Element invoice = child(request, "ShipperAccount/InvoiceInfo");
        if (invoice != null) {
            statuses.append(isPlausibleInvoice(invoice)
                    ? el("ShipperAccountStatus", tx("Code", "040"), tx("Description", "Account " + account + " authenticated for negotiated rates."))
                    : el("ShipperAccountStatus", tx("Code", "045"), tx("Description", "The invoice of account " + account + " could not be verified.")));
        }
        String response = register ? "RegisterResponse" : "ManageAccountResponse";
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header/><soapenv:Body>"
                + "<" + response + ">" + el("Response", el("ResponseStatus", tx("Code", "1"), tx("Description", "Success")))
                + statuses + "</" + response + "></soapenv:Body></soapenv:Envelope>";
    }

    private static boolean isPlausibleInvoice(Element invoice) {
        try {
            LocalDate date = LocalDate.parse(text(invoice, "InvoiceDate"), YYYYMMDD);
            // The invoice counts as verified when it has a number, a positive amount and a date
            // within the last 90 days, up to today. It is not compared with any billed invoice, as
            // UPS's negotiated-rate authentication does. A date or amount that does not parse
            // gives false rather than an error.
            return !text(invoice, "InvoiceNumber").isEmpty() && !date.isAfter(LocalDate.now())
                    && date.isAfter(LocalDate.now().minusDays(90)) && new BigDecimal(text(invoice, "InvoiceAmount")).signum() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String fault(String code, String description) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
                + "<faultcode>Client</faultcode><faultstring>An exception has been raised as a result of client data.</faultstring>"
                + "<detail><Errors><ErrorDetail><Severity>Hard</Severity>"
                + el("PrimaryErrorCode", tx("Code", code), tx("Description", description))
                + "</ErrorDetail></Errors></detail></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    /**
     * @return the error for missing or unknown credentials, or null when the access request is good
     */
    private static String[] accessError(Element access) throws Exception {
        if (access == null || !isIssuedLicence(text(access, "AccessLicenseNumber"))) {
            return new String[]{"250003", "Invalid Access License number."};
        }
        // Any non-empty user id and password are accepted with an issued licence number. No user
        // profile is checked, unlike UPS, which rejects credentials that do not match the profile.
        if (text(access, "UserId").isEmpty() || text(access, "Password").isEmpty()) {
            return new String[]{"250002", "Invalid Authentication Information."};
        }
        return null;
    }

    // Rates and time in transit

    /** A shipment read from a rate or ship request. */
    private static class Shipment {
        String[] from;
        String[] to;
        boolean residential;
        String lane;
        int zone;
        final List<BigDecimal> weights = new ArrayList<>();
        final List<BigDecimal> options = new ArrayList<>();
        final List<String> weightTexts = new ArrayList<>();
        boolean saturday;
        boolean negotiated;
        BigDecimal insured = BigDecimal.ZERO;
    }

    /**
     * @return city, state, postal code, country and first address line of an Address element
     */
    private static String[] address(Element address) {
        if (address == null) {
            return new String[]{"", "", "", "", ""};
        }
        return new String[]{text(address, "City"), text(address, "StateProvinceCode"), text(address, "PostalCode"),
                text(address, "CountryCode"), text(address, "AddressLine1")};
    }

    /**
     * Reads the shipment; the returned error is {code, description} or null.
     */
    private static String[] readShipment(Element shipment, Shipment s, boolean ship) {
        s.from = address(child(shipment, "ShipFrom/Address"));
        if (s.from[3].isEmpty()) {
            s.from = address(child(shipment, "Shipper/Address"));
        }
        s.to = address(child(shipment, "ShipTo/Address"));
        s.residential = has(shipment, "ShipTo/Address/ResidentialAddressIndicator") || has(shipment, "ShipTo/Address/ResidentialAddress");
        if (s.from[3].isEmpty()) {
            return new String[]{"120100", "Missing or invalid shipper address."};
        }
        if (s.to[3].isEmpty()) {
            return new String[]{"120200", "Missing or invalid ship to country code."};
        }
        for (String[] place : new String[][]{s.from, s.to}) {
            if (place[3].equals("US") && (!place[2].matches("\\d{5}(-?\\d{4})?") || state(place[2]) == null)) {
                return new String[]{ship && place == s.to ? "120802" : "111285", (ship && place == s.to ? "Address Validation Error on ShipTo address: " : "")
                        + "The postal code " + place[2] + " is invalid for " + place[1] + " United States."};
            }
            if (place[3].equals("US") && !place[1].isEmpty() && !place[1].equalsIgnoreCase(state(place[2]))) {
                return new String[]{ship && place == s.to ? "120802" : "111286", (ship && place == s.to ? "Address Validation Error on ShipTo address: " : "")
                        + "The state " + place[1] + " does not match the postal code " + place[2] + "."};
            }
        }
        s.lane = s.from[3].equals(s.to[3]) ? "D" : (s.from[3] + s.to[3]).matches("USCA|CAUS") ? "C" : "I";
        // Zones come from the distance between the first three ZIP digits rather than from UPS's
        // zone charts. For example, 100xx to 900xx gives 800 / 120 = 6, so zone 2 + 6 = 8; 100xx
        // to 112xx gives 12 / 120 = 0, so zone 2. Domestic lanes outside the US always get zone 2,
        // US-Canada zone 5 and everything else zone 8.
        s.zone = s.lane.equals("D") && s.from[3].equals("US")
                ? 2 + Math.min(6, Math.abs(Integer.parseInt(s.from[2].substring(0, 3)) - Integer.parseInt(s.to[2].substring(0, 3))) / 120)
                : s.lane.equals("D") ? 2 : s.lane.equals("C") ? 5 : 8;
        s.saturday = has(shipment, "ShipmentServiceOptions/SaturdayDelivery");
        s.negotiated = has(shipment, "RateInformation/NegotiatedRatesIndicator") && !text(shipment, "Shipper/ShipperNumber").isEmpty();
        List<Element> packages = children(shipment, "Package");
        if (packages.isEmpty()) {
            return new String[]{"120500", "The shipment has no package."};
        }
        for (int i = 0; i < packages.size(); i++) {
            Element p = packages.get(i);
            BigDecimal weight;
            try {
                weight = new BigDecimal(text(p, "PackageWeight/Weight"));
            } catch (NumberFormatException e) {
                return new String[]{"111050", "Missing or invalid package weight for package " + (i + 1) + "."};
            }
            String unit = text(p, "PackageWeight/UnitOfMeasurement/Code");
            BigDecimal pounds = unit.startsWith("KG") ? weight.multiply(new BigDecimal("2.2046"))
                    : unit.startsWith("OZ") ? weight.divide(new BigDecimal("16"), 4, RoundingMode.UP) : weight;
            if (weight.signum() <= 0 && !text(p, "PackagingType/Code").equals("01")) {
                return new String[]{"111050", "Missing or invalid package weight for package " + (i + 1) + "."};
            }
            if (pounds.compareTo(new BigDecimal("150")) > 0) {
                return new String[]{"111035", "The maximum per package weight is 150.00 pounds; package " + (i + 1) + " weighs " + weight + " " + unit + "."};
            }
            BigDecimal billed = pounds.setScale(0, RoundingMode.UP).max(BigDecimal.ONE);
            Element dimensions = child(p, "Dimensions");
            if (dimensions != null) {
                BigDecimal volume = decimal(text(dimensions, "Length")).multiply(decimal(text(dimensions, "Width"))).multiply(decimal(text(dimensions, "Height")));
                if (text(dimensions, "UnitOfMeasurement/Code").startsWith("CM")) {
                    volume = volume.divide(new BigDecimal("16.387"), 2, RoundingMode.UP);
                }
                billed = billed.max(volume.divide(new BigDecimal("139"), 0, RoundingMode.UP));
            }
            s.weights.add(billed);
            s.weightTexts.add(weight.stripTrailingZeros().toPlainString() + " " + unit);
            BigDecimal option = BigDecimal.ZERO;
            BigDecimal insured = decimal(text(p, "PackageServiceOptions/InsuredValue/MonetaryValue"));
            s.insured = s.insured.add(insured);
            if (insured.compareTo(new BigDecimal("100")) > 0) {
                option = option.add(new BigDecimal("1.05").multiply(insured.divide(new BigDecimal("100"), 0, RoundingMode.UP)).max(new BigDecimal("3.15")));
            }
            if (has(p, "AdditionalHandling")) {
                option = option.add(new BigDecimal("15.50"));
            }
            String confirmation = text(p, "PackageServiceOptions/DeliveryConfirmation/DCISType");
            option = option.add(confirmation.equals("2") ? new BigDecimal("5.95") : confirmation.equals("3") ? new BigDecimal("7.20") : BigDecimal.ZERO);
            if (has(p, "PackageServiceOptions/COD")) {
                option = option.add(new BigDecimal("13.50"));
            }
            s.options.add(option);
        }
        return null;
    }

    private static BigDecimal decimal(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * @return the services offered on the shipment's lane; SurePost only when asked for, within the US
     */
    private static List<String[]> services(Shipment s, String requested) {
        List<String[]> offered = new ArrayList<>();
        for (String[] service : SERVICES) {
            boolean surePost = service[2].equals("S");
            boolean onLane = surePost ? s.lane.equals("D") && s.to[3].equals("US") : service[2].contains(s.lane);
            if (onLane && (requested == null ? !surePost : service[0].equals(requested))) {
                offered.add(service);
            }
        }
        return offered;
    }

    /**
     * @return the service with the code (Mail Innovations services share one row), or null for an unknown code
     */
    private static String[] service(String code) {
        for (String[] service : SERVICES) {
            if (service[0].equals(code)) {
                return service;
            }
        }
        return code.matches("M[2-6]") ? new String[]{code, "UPS Mail Innovations", "DCI", "6.00", "0.60", "", "23:00:00"} : null;
    }

    /**
     * @return per package: transportation, service options, total
     */
    private static List<BigDecimal[]> charges(Shipment s, String[] service) {
        BigDecimal factor = BigDecimal.ONE.add(new BigDecimal("0.12").multiply(BigDecimal.valueOf(s.zone - 2)));
        List<BigDecimal[]> charges = new ArrayList<>();
        for (int i = 0; i < s.weights.size(); i++) {
            BigDecimal transport = new BigDecimal(service[3]).add(new BigDecimal(service[4]).multiply(s.weights.get(i).subtract(BigDecimal.ONE)))
                    .multiply(factor);
            if (s.residential && !service[2].equals("S")) {
                transport = transport.add(new BigDecimal("4.95"));
            }
            BigDecimal options = s.options.get(i);
            if (s.saturday && i == 0 && !service[5].isEmpty()) {
                options = options.add(new BigDecimal("16.00"));
            }
            transport = transport.setScale(2, RoundingMode.HALF_UP);
            charges.add(new BigDecimal[]{transport, options.setScale(2, RoundingMode.HALF_UP), transport.add(options).setScale(2, RoundingMode.HALF_UP)});
        }
        return charges;
    }

    private static BigDecimal[] sum(List<BigDecimal[]> charges) {
        BigDecimal[] total = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (BigDecimal[] c : charges) {
            for (int i = 0; i < 3; i++) {
                total[i] = total[i].add(c[i]);
            }
        }
        return total;
    }

    private static String money(String name, BigDecimal amount) {
        return el(name, tx("CurrencyCode", "USD"), tx("MonetaryValue", amount.setScale(2, RoundingMode.HALF_UP).toPlainString()));
    }

    private static BigDecimal negotiated(BigDecimal total) {
        // Negotiated rates are always 82 percent of the published total, whatever the account. UPS
        // prices negotiated rates from the shipper's own contract.
        return total.multiply(new BigDecimal("0.82")).setScale(2, RoundingMode.HALF_UP);
    }

    private String rate(Element access, Element request) throws Exception {
        String[] error = accessError(access);
        Shipment s = new Shipment();
        if (error == null) {
            error = readShipment(child(request, "Shipment"), s, false);
        }
        boolean shop = text(request, "Request/RequestOption").equalsIgnoreCase("Shop");
        String requested = shop ? null : text(request, "Shipment/Service/Code");
        List<String[]> services = error == null ? services(s, requested) : new ArrayList<String[]>();
        if (error == null && services.isEmpty()) {
            error = new String[]{"111210", "The requested service is unavailable between the selected locations."};
        }
        if (error != null) {
            return failure("RatingServiceSelectionResponse", request, "Hard", error[0], error[1]);
        }
        StringBuilder rated = new StringBuilder();
        for (String[] service : services) {
            List<BigDecimal[]> charges = charges(s, service);
            BigDecimal[] total = sum(charges);
            BigDecimal billed = BigDecimal.ZERO;
            StringBuilder packages = new StringBuilder();
            for (int i = 0; i < charges.size(); i++) {
                billed = billed.add(s.weights.get(i));
                packages.append(el("RatedPackage", money("TransportationCharges", charges.get(i)[0]),
                        money("ServiceOptionsCharges", charges.get(i)[1]), money("TotalCharges", charges.get(i)[2]),
                        tx("Weight", s.weights.get(i).toPlainString()),
                        el("BillingWeight", el("UnitOfMeasurement", tx("Code", "LBS")), tx("Weight", s.weights.get(i).toPlainString()))));
            }
            rated.append(el("RatedShipment", el("Service", tx("Code", service[0])),
                    el("BillingWeight", el("UnitOfMeasurement", tx("Code", "LBS")), tx("Weight", billed.toPlainString())),
                    money("TransportationCharges", total[0]), money("ServiceOptionsCharges", total[1]), money("TotalCharges", total[2]),
                    tx("GuaranteedDaysToDelivery", service[5]),
                    tx("ScheduledDeliveryTime", service[5].isEmpty() || service[6].startsWith("23") ? "" : time(service[6])),
                    packages.toString(),
                    s.negotiated ? el("NegotiatedRates", el("NetSummaryCharges", money("GrandTotal", negotiated(total[2])))) : ""));
        }
        return el("RatingServiceSelectionResponse", success(request), rated.toString());
    }

    /**
     * @return "10:30 A.M." for "10:30:00"
     */
    private static String time(String hhmmss) {
        int hour = Integer.parseInt(hhmmss.substring(0, 2));
        return (hour > 12 ? hour - 12 : hour) + ":" + hhmmss.substring(3, 5) + (hour < 12 ? " A.M." : " P.M.");
    }

    private static int transitDays(String[] service, int zone) {
        if (!service[5].isEmpty()) {
            return Integer.parseInt(service[5]);
        }
        return service[2].equals("C") ? 4 : service[2].equals("S") ? Math.min(7, zone) : Math.max(1, (zone + 1) / 2 + (zone > 5 ? 1 : 0));
    }

    /**
     * Only Saturdays and Sundays are skipped, so holidays count as business days. This affects the
     * time in transit dates and the delivery dates that track computes.
     */
    private static LocalDate addBusinessDays(LocalDate date, int days) {
        LocalDate result = date;
        for (int i = 0; i < days; ) {
            result = result.plusDays(1);
            if (result.getDayOfWeek() != DayOfWeek.SATURDAY && result.getDayOfWeek() != DayOfWeek.SUNDAY) {
                i++;
            }
        }
        return result;
    }

    private String timeInTransit(Element access, Element request) throws Exception {
        String[] error = accessError(access);
        Shipment s = new Shipment();
        String[] from = transitAddress(child(request, "TransitFrom/AddressArtifactFormat"));
        String[] to = transitAddress(child(request, "TransitTo/AddressArtifactFormat"));
        LocalDate pickup = null;
        try {
            pickup = LocalDate.parse(text(request, "PickupDate"), YYYYMMDD);
        } catch (RuntimeException e) {
            error = error != null ? error : new String[]{"270033", "Invalid pickup date."};
        }
        if (error == null) {
            Element fake = parse("<Shipment><ShipFrom>" + addressXml(from) + "</ShipFrom><ShipTo>" + addressXml(to)
                    + "</ShipTo><Package><PackageWeight><Weight>1</Weight></PackageWeight></Package></Shipment>");
            error = readShipment(fake, s, false);
        }
        if (error != null) {
            return failure("TimeInTransitResponse", request, "Hard", error[0], error[1]);
        }
        StringBuilder summaries = new StringBuilder();
        for (String[] service : SERVICES) {
            if (!service[2].equals("S") && service[2].contains(s.lane)) {
                LocalDate arrival = addBusinessDays(pickup, transitDays(service, s.zone));
                summaries.append(el("ServiceSummary", el("Service", tx("Code", service[0]), tx("Description", service[1])),
                        el("EstimatedArrival", tx("BusinessTransitDays", String.valueOf(transitDays(service, s.zone))),
                                tx("Time", service[6]), tx("PickupDate", pickup.format(YYYYMMDD)), tx("Date", arrival.format(YYYYMMDD)),
                                tx("DayOfWeek", arrival.getDayOfWeek().name().substring(0, 3)))));
            }
        }
        return el("TimeInTransitResponse", success(request),
                el("TransitResponse", tx("PickupDate", pickup.format(YYYYMMDD)), summaries.toString()));
    }

    private static String[] transitAddress(Element address) {
        if (address == null) {
            return new String[]{"", "", "", "", ""};
        }
        return new String[]{text(address, "PoliticalDivision2"), text(address, "PoliticalDivision1"),
                text(address, "PostcodePrimaryLow"), text(address, "CountryCode"), ""};
    }

    private static String addressXml(String[] a) {
        return el("Address", tx("City", a[0]), tx("StateProvinceCode", a[1]), tx("PostalCode", a[2]), tx("CountryCode", a[3]));
    }

    // Ship confirm and accept

    private String shipConfirm(Element access, Element request) throws Exception {
        String[] error = accessError(access);
        Element shipment = child(request, "Shipment");
        Shipment s = new Shipment();
        String service = text(request, "Shipment/Service/Code");
        String shipper = text(request, "Shipment/Shipper/ShipperNumber");
        String payer = has(request, "Shipment/PaymentInformation/BillThirdParty")
                ? text(request, "Shipment/PaymentInformation/BillThirdParty/BillThirdPartyShipper/AccountNumber")
                : text(request, "Shipment/PaymentInformation/Prepaid/BillShipper/AccountNumber");
        if (error == null && !shipper.matches("[A-Za-z0-9]{6}")) {
            error = new String[]{"120100", "Missing or invalid shipper number."};
        }
        if (error == null && !payer.matches("[A-Za-z0-9]{6}")) {
            error = new String[]{"120412", "Missing or invalid account number of the payer."};
        }
        if (error == null) {
            error = readShipment(shipment, s, true);
        }
        String[] offered = service(service);
        if (error == null && (offered == null || !service.startsWith("M") && services(s, service).isEmpty())) {
            error = new String[]{"121210", "The requested service is unavailable between the selected locations."};
        }
        boolean international = error == null && !s.lane.equals("D");
        if (error == null && international && has(shipment, "ShipmentServiceOptions/InternationalForms")
                && children(child(shipment, "ShipmentServiceOptions/InternationalForms"), "Product").isEmpty()) {
            error = new String[]{"120533", "International forms require at least one product."};
        }
        if (error != null) {
            return failure("ShipmentConfirmResponse", request, "Hard", error[0], error[1]);
        }
        BigDecimal[] total = sum(charges(s, offered));
        // The shipment digest is the request document itself, serialized and Base64-encoded. Ship
        // accept decodes and reparses it to rebuild the shipment, so the digest has to come back
        // unchanged. A digest made any other way fails with 120904 only if it is not Base64 or not
        // XML.
        String digest = Base64.getEncoder().encodeToString(serialize(request).getBytes(StandardCharsets.UTF_8));
        return el("ShipmentConfirmResponse", success(request),
                el("ShipmentCharges", money("TransportationCharges", total[0]), money("ServiceOptionsCharges", total[1]), money("TotalCharges", total[2])),
                s.negotiated ? el("NegotiatedRates", el("NetSummaryCharges", money("GrandTotal", negotiated(total[2])))) : "",
                tx("ShipmentDigest", digest));
    }

    private String shipAccept(Element access, Element request) throws Exception {
        String[] error = accessError(access);
        Element confirm = null;
        try {
            confirm = parse(new String(Base64.getDecoder().decode(text(request, "ShipmentDigest")), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            error = error != null ? error : new String[]{"120904", "Invalid shipment digest."};
        }
        Shipment s = new Shipment();
        if (error == null) {
            error = readShipment(child(confirm, "Shipment"), s, true);
        }
        if (error != null) {
            return failure("ShipmentAcceptResponse", request, "Hard", error[0], error[1]);
        }
        Element shipment = child(confirm, "Shipment");
        String code = text(shipment, "Service/Code");
        String[] service = service(code);
        List<BigDecimal[]> charges = charges(s, service);
        BigDecimal[] total = sum(charges);
        String shipper = text(shipment, "Shipper/ShipperNumber").toUpperCase(Locale.ROOT);
        List<Element> packages = children(shipment, "Package");
        StringBuilder results = new StringBuilder();
        List<String> trackingNumbers = new ArrayList<>();
        int day = (int) (ChronoUnit.DAYS.between(EPOCH, LocalDate.now()) % 1000);
        for (int i = 0; i < packages.size(); i++) {
            // Each tracking number packs the shipper number, the two-digit service code (03 for a
            // non-numeric code), the days since EPOCH modulo 1000 and a four-digit sequence value.
            // Track reads the service from characters 8 and 9 and the ship day from characters 10
            // to 12. The sequence wraps after 10000 packages, so numbers can repeat within one
            // handler's life.
            String data = shipper + (code.matches("\\d\\d") ? code : "03") + String.format("%03d%04d", day, sequence.getAndIncrement() % 10000);
            String tracking = "1Z" + data + checkDigit(data);
            trackingNumbers.add(tracking);
            shipped.put(tracking, new String[]{s.from[0], s.from[1], s.from[2], s.from[3], s.to[0], s.to[1], s.to[2], s.to[3], code, String.valueOf(s.zone)});
            String gif = Base64.getEncoder().encodeToString(label(shipment, service[1], tracking, i + 1, packages.size(), s.weightTexts.get(i)));
            results.append(el("PackageResults", tx("TrackingNumber", tracking), money("ServiceOptionsCharges", charges.get(i)[1]),
                    el("LabelImage", el("LabelImageFormat", tx("Code", "GIF")), tx("GraphicImage", gif))));
        }
        String forms = "";
        if (has(shipment, "ShipmentServiceOptions/InternationalForms")) {
            forms = el("Form", tx("Code", "01"), tx("Description", "All Requested International Forms"),
                    el("Image", el("ImageFormat", tx("Code", "PDF"), tx("Description", "PDF")),
                            tx("GraphicImage", Base64.getEncoder().encodeToString(formsPdf(shipment, trackingNumbers.get(0))))));
        }
        String receipt = "";
        if (s.insured.compareTo(new BigDecimal("999")) > 0) {
            String html = "<html><body><h2>UPS High Value Report</h2><p>Shipper " + shipper + ", declared value " + s.insured
                    + " USD</p><p>" + String.join("<br>", trackingNumbers) + "</p><p>Received by: ____________</p></body></html>";
            receipt = el("ControlLogReceipt", el("ImageFormat", tx("Code", "HTML")),
                    tx("GraphicImage", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8))));
        }
        return el("ShipmentAcceptResponse", success(request), el("ShipmentResults",
                el("ShipmentCharges", money("TransportationCharges", total[0]), money("ServiceOptionsCharges", total[1]), money("TotalCharges", total[2])),
                s.negotiated ? el("NegotiatedRates", el("NetSummaryCharges", money("GrandTotal", negotiated(total[2])))) : "",
                tx("ShipmentIdentificationNumber", trackingNumbers.get(0)), results.toString(), forms, receipt));
    }

    /**
     * @return UPS's check digit of the 15 characters after "1Z"
     */
    private static int checkDigit(String data) {
        int sum = 0;
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            int value = Character.isDigit(c) ? c - '0' : (Character.toUpperCase(c) - 'A' + 2) % 10;
            sum += i % 2 == 0 ? value : 2 * value;
        }
        return (10 - sum % 10) % 10;
    }

    private static boolean isTrackingNumber(String number) {
        return number.matches("1Z[0-9A-Z]{16}") && checkDigit(number.substring(2, 17)) == number.charAt(17) - '0';
    }

    /**
     * Draws a 4x6 label (800x1200 at 200 dpi) and lays it on its side in a 1400x800 GIF, as UPS sends them.
     */
    private static byte[] label(Element shipment, String serviceName, String tracking, int number, int count, String weight) throws Exception {
        BufferedImage portrait = new BufferedImage(800, 1200, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = portrait.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 1200);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
        int y = 40;
        for (String line : addressLines(child(shipment, "ShipFrom"))) {
            g.drawString(line, 30, y);
            y += 28;
        }
        g.drawString(weight + "   " + number + " OF " + count, 500, 40);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
        y = 260;
        g.drawString("SHIP TO:", 30, y);
        for (String line : addressLines(child(shipment, "ShipTo"))) {
            y += 42;
            g.drawString(line, 60, y);
        }
        g.fillRect(0, 560, 800, 6);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString(serviceName.toUpperCase(Locale.ROOT), 30, 630);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 30));
        g.drawString("TRACKING #: " + tracking.substring(0, 2) + " " + tracking.substring(2, 5) + " " + tracking.substring(5, 8) + " "
                + tracking.substring(8, 10) + " " + tracking.substring(10, 14) + " " + tracking.substring(14), 30, 690);
        BitMatrix bars = new Code128Writer().encode(tracking, BarcodeFormat.CODE_128, 700, 220);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int by = 0; by < bars.getHeight(); by++) {
                if (bars.get(x, by)) {
                    portrait.setRGB(50 + x, 730 + by, Color.BLACK.getRGB());
                }
            }
        }
        g.fillRect(0, 1000, 800, 6);
        g.drawString("BILLING: P/P", 30, 1060);
        g.dispose();
        BufferedImage landscape = new BufferedImage(1400, 800, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D l = landscape.createGraphics();
        l.setColor(Color.WHITE);
        l.fillRect(0, 0, 1400, 800);
        l.drawImage(portrait, new AffineTransform(0, -1, 1, 0, 0, 800), null);
        l.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(landscape, "gif", out);
        return out.toByteArray();
    }

    private static List<String> addressLines(Element party) {
        List<String> lines = new ArrayList<>();
        if (party == null) {
            return lines;
        }
        for (String path : new String[]{"CompanyName", "AttentionName", "Address/AddressLine1", "Address/AddressLine2"}) {
            if (!text(party, path).isEmpty() && !lines.contains(text(party, path))) {
                lines.add(text(party, path));
            }
        }
        lines.add((text(party, "Address/City") + " " + text(party, "Address/StateProvinceCode") + " " + text(party, "Address/PostalCode")).trim());
        lines.add(text(party, "Address/CountryCode"));
        return lines;
    }

    /**
     * @return the commercial invoice of the shipment's products as a PDF
     */
    private static byte[] formsPdf(Element shipment, String tracking) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document pdf = new Document();
        PdfWriter.getInstance(pdf, out);
        pdf.open();
        Element forms = child(shipment, "ShipmentServiceOptions/InternationalForms");
        pdf.add(new Paragraph("COMMERCIAL INVOICE " + text(forms, "InvoiceDate") + "   Waybill " + tracking));
        pdf.add(new Paragraph("Shipper: " + String.join(", ", addressLines(child(shipment, "ShipFrom")))));
        pdf.add(new Paragraph("Sold to: " + String.join(", ", addressLines(child(shipment, "ShipTo")))));
        pdf.add(new Paragraph("Reason for export: " + text(forms, "ReasonForExport")));
        for (Element product : children(forms, "Product")) {
            pdf.add(new Paragraph(text(product, "Unit/Number") + " x " + text(product, "Description") + "   origin "
                    + text(product, "OriginCountryCode") + "   tariff " + text(product, "CommodityCode") + "   "
                    + text(product, "Unit/Value") + " " + text(forms, "CurrencyCode")));
        }
        pdf.close();
        return out.toByteArray();
    }

    // Void and track

    private String voidShipment(Element access, Element request) throws Exception {
        String[] error = accessError(access);
        String shipment = text(request, "ShipmentIdentificationNumber");
        List<String> numbers = new ArrayList<>();
        if (shipment.isEmpty()) {
            shipment = text(request, "ExpandedVoidShipment/ShipmentIdentificationNumber");
            for (Element number : children(child(request, "ExpandedVoidShipment"), "TrackingNumber")) {
                numbers.add(number.getTextContent().trim());
            }
        }
        if (numbers.isEmpty()) {
            numbers.add(shipment);
        }
        for (String number : numbers) {
            // Any number with a valid check digit can be voided, even if this handler never
            // shipped it. Only numbers voided before are refused. UPS refuses to void shipments it
            // does not hold.
            if (error == null && (!isTrackingNumber(number) || !isTrackingNumber(shipment))) {
                error = new String[]{"190101", "Invalid shipment identification number " + number + "."};
            }
            if (error == null && voided.contains(number)) {
                error = new String[]{"190117", "The shipment " + number + " has already been voided."};
            }
        }
        if (error != null) {
            return failure("VoidShipmentResponse", request, "Hard", error[0], error[1]);
        }
        voided.addAll(numbers);
        return el("VoidShipmentResponse", success(request),
                el("Status", el("StatusType", tx("Code", "1"), tx("Description", "Success")),
                        el("StatusCode", tx("Code", "1"), tx("Description", "Success"))));
    }

    private String track(Element access, Element request) throws Exception {
        String[] error = accessError(access);
        String number = text(request, "TrackingNumber").toUpperCase(Locale.ROOT);
        if (error == null && !isTrackingNumber(number)) {
            error = new String[]{"151044", "No tracking information available for " + number + "."};
        }
        if (error != null) {
            return failure("TrackResponse", request, "Hard", error[0], error[1]);
        }
        // The scan history is made up from the clock rather than from real scans. The ship date is
        // rebuilt from the day digits, departure is one business day later, and delivery falls on
        // the due date. For an unknown number, the places are empty and zone 5 is used for the
        // transit days.
        String[] known = shipped.get(number);
        String[] from = known != null ? new String[]{known[0], known[1], known[2], known[3]} : new String[]{"", "", "", ""};
        String[] to = known != null ? new String[]{known[4], known[5], known[6], known[7]} : new String[]{"", "", "", ""};
        String code = number.substring(8, 10);
        String[] service = service(code) != null ? service(code) : new String[]{code, "UPS", "D", "0", "0", "", "23:00:00"};
        int day = Integer.parseInt(number.substring(10, 13));
        LocalDate today = LocalDate.now();
        LocalDate shipDate = EPOCH.plusDays(ChronoUnit.DAYS.between(EPOCH, today) / 1000 * 1000 + day);
        if (shipDate.isAfter(today)) {
            shipDate = shipDate.minusDays(1000);
        }
        LocalDate due = addBusinessDays(shipDate, transitDays(service, known != null ? Integer.parseInt(known[9]) : 5));
        List<String> activities = new ArrayList<>();
        LocalDate departure = addBusinessDays(shipDate, 1);
        if (voided.contains(number)) {
            activities.add(activity(from, "M", "Voided Information Received", today, "120000"));
        } else {
            if (!today.isBefore(due)) {
                activities.add(activity(to, "D", "Delivered", due, service[6].replace(":", "")));
            }
            if (!today.isBefore(departure)) {
                activities.add(activity(from, "I", "Departure Scan", departure, "050000"));
                activities.add(activity(from, "P", "Pickup Scan", shipDate, "180000"));
            }
            activities.add(activity(from, "M", "Shipper created a label, UPS has not received the package yet.", shipDate, "120000"));
        }
        boolean delivered = !voided.contains(number) && !due.isAfter(today);
        return el("TrackResponse", success(request), el("Shipment",
                el("Shipper", tx("ShipperNumber", number.substring(2, 8)), trackAddress(from)),
                el("ShipTo", trackAddress(to)),
                el("Service", tx("Code", code), tx("Description", service[1])),
                el("DeliveryDateTime", el("Type", tx("Code", delivered ? "01" : "02")), tx("Date", due.format(YYYYMMDD))),
                el("Package", tx("TrackingNumber", number), String.join("", activities))));
    }

    private static String trackAddress(String[] place) {
        return el("Address", tx("City", place[0]), tx("StateProvinceCode", place[1]), tx("PostalCode", place[2]), tx("CountryCode", place[3]));
    }

    private static String activity(String[] place, String code, String description, LocalDate date, String time) {
        return el("Activity", el("ActivityLocation", trackAddress(place)),
                el("Status", el("StatusType", tx("Code", code), tx("Description", description))),
                tx("Date", date.format(YYYYMMDD)), tx("Time", time));
    }

    // Street address validation

    /**
     * @return the state of a US ZIP code, or null for a ZIP no state has
     */
    private static String state(String zip) {
        if (zip.length() < 3) {
            return null;
        }
        String prefix = zip.substring(0, 3);
        for (String[] range : ZIP_STATES) {
            if (prefix.compareTo(range[0]) >= 0 && prefix.compareTo(range[1]) <= 0) {
                return range[2];
            }
        }
        return null;
    }

    private static String normalize(String line) {
        String result = line.toUpperCase(Locale.ROOT).replaceAll("[.,]", " ").replaceAll("\\s+", " ").trim();
        for (String[] suffix : STREET_SUFFIXES) {
            result = result.replaceAll("\\b" + suffix[0] + "\\b", suffix[1]);
        }
        return result;
    }

    private String validateStreet(Element access, Element request) throws Exception {
        String[] error = accessError(access);
        if (error != null) {
            return failure("AddressValidationResponse", request, "Hard", error[0], error[1]);
        }
        Element key = child(request, "AddressKeyFormat");
        List<String> lines = new ArrayList<>();
        for (Element line : children(key, "AddressLine")) {
            lines.add(normalize(line.getTextContent()));
        }
        String zip = text(key, "PostcodePrimaryLow");
        String state = zip.matches("\\d{5}") ? state(zip) : null;
        String consignee = text(key, "ConsigneeName").toUpperCase(Locale.ROOT);
        if (!text(key, "CountryCode").equals("US") || state == null || lines.isEmpty() || !lines.get(0).matches("\\d+[A-Z]? \\S.*")
                || text(key, "PoliticalDivision2").isEmpty()) {
            return el("AddressValidationResponse", success(request), "<NoCandidatesIndicator/>",
                    el("AddressClassification", tx("Code", "0"), tx("Description", "Unknown")));
        }
        boolean commercial = false;
        // An address counts as commercial when the consignee name or the address lines contain one
        // of BUSINESS_WORDS, and residential otherwise. UPS classifies addresses from its address
        // data, not from such words.
        for (String word : (consignee + " " + String.join(" ", lines)).split("[\\s,.]+")) {
            for (String business : BUSINESS_WORDS) {
                commercial |= word.equals(business);
            }
        }
        String classification = el("AddressClassification", tx("Code", commercial ? "1" : "2"), tx("Description", commercial ? "Commercial" : "Residential"));
        String city = text(key, "PoliticalDivision2").toUpperCase(Locale.ROOT);
        // The ZIP+4 comes from the hash of the normalized address lines, so the same lines always
        // give the same extension. The address is reported valid only when the state matches and
        // normalizing changed nothing beyond letter case and spacing; otherwise it is ambiguous
        // with a single candidate. UPS returns its candidates from its address database.
        String zip4 = String.format("%04d", Math.abs(String.join(" ", lines).hashCode()) % 10000);
        boolean exact = state.equals(text(key, "PoliticalDivision1"))
                && String.join(" ", lines).equals(String.join(" ", textList(key, "AddressLine")).toUpperCase(Locale.ROOT).replaceAll("\\s+", " "));
        StringBuilder candidate = new StringBuilder(classification).append(tx("ConsigneeName", consignee));
        for (String line : lines) {
            candidate.append(tx("AddressLine", line));
        }
        candidate.append(tx("PoliticalDivision2", city)).append(tx("PoliticalDivision1", state))
                .append(tx("PostcodePrimaryLow", zip)).append(tx("PostcodeExtendedLow", zip4)).append(tx("CountryCode", "US"));
        return el("AddressValidationResponse", success(request), exact ? "<ValidAddressIndicator/>" : "<AmbiguousAddressIndicator/>",
                classification, el("AddressKeyFormat", candidate.toString()));
    }

    // XML

    private static String success(Element request) {
        return el("Response", transactionReference(request), tx("ResponseStatusCode", "1"), tx("ResponseStatusDescription", "Success"));
    }

    private static String failure(String root, Element request, String severity, String code, String description) {
        return el(root, el("Response", transactionReference(request), tx("ResponseStatusCode", "0"),
                tx("ResponseStatusDescription", "Failure"),
                el("Error", tx("ErrorSeverity", severity), tx("ErrorCode", code), tx("ErrorDescription", description))));
    }

    private static String transactionReference(Element request) {
        return request == null ? "" : el("TransactionReference", tx("CustomerContext", text(request, "Request/TransactionReference/CustomerContext")),
                tx("XpciVersion", "1.0001"));
    }

    private static String el(String name, String... children) {
        return "<" + name + ">" + String.join("", children) + "</" + name + ">";
    }

    private static String tx(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new java.io.StringReader(xml.trim()))).getDocumentElement();
    }

    private static String serialize(Element element) {
        return ((DOMImplementationLS) element.getOwnerDocument().getImplementation()).createLSSerializer().writeToString(element);
    }

    /**
     * @return the element's name without its namespace prefix
     */
    private static String name(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && name(n).equals(name)) {
                    found.add((Element) n);
                }
            }
        }
        return found;
    }

    private static Element child(Element parent, String path) {
        Element current = parent;
        for (String step : path.split("/")) {
            List<Element> found = children(current, step);
            if (found.isEmpty()) {
                return null;
            }
            current = found.get(0);
        }
        return current;
    }

    private static boolean has(Element parent, String path) {
        return child(parent, path) != null;
    }

    private static String text(Element parent, String path) {
        Element e = child(parent, path);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static List<String> textList(Element parent, String name) {
        List<String> texts = new ArrayList<>();
        for (Element e : children(parent, name)) {
            texts.add(e.getTextContent().trim());
        }
        return texts;
    }

    private static String hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
