/*
 * Stand-in for the Stamps.com server (SWSIM), not Stamps.com's code: the accounts and the rules that the in-process
 * port of the hand-written swsimv29 client (SwsimV29SoapStandIn) answers from, written from the project's callers
 * (stamps.wsimpl.StampsWebserviceImpl and the stamps module). It works on plain values, so that another Stamps-style
 * port (Express 1) can answer from an instance of its own. Every answer is computed from the request:
 * - a sign-up opens an account with a meter number; it needs a credit card that passes the Luhn check and has not
 *   expired (the card is never kept); a taken username gets a suggestion instead;
 * - each call authenticates the username and password; the balance is the postage bought less the postage printed,
 *   and the control total (the postage printed so far) must come back with a purchase; purchases are declined unless
 *   a test sets acceptPurchases;
 * - rates come from one formula (weight, a zone from the ZIP codes, a factor per service), flat rate package prices,
 *   and cubic prices from the box's cubic feet; add-ons (confirmation, signature, hidden postage, insurance) are
 *   priced per rate;
 * - address cleansing upper-cases, abbreviates street suffixes, corrects a ZIP code outside the ZIP codes of a city it
 *   knows, refuses a ZIP code outside the state's ZIP area and matches only street addresses with a house number;
 * - an indicium gets a USPS tracking number (check digit; S10 numbers abroad) and URLs of its label (and customs form
 *   abroad) on the stand-in server, where StampsHandler draws them from the URL; it debits the balance unless it is a
 *   sample, and the label can be cancelled (refunded), put on a SCAN form and tracked by the days since it was made.
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StampsServer {

    /** The server the swsimv29 port answers from. */
    public static final StampsServer STAMPS = new StampsServer("Stamps.com");

    /** Service code → price factor, most ounces, delivery days, name; international ones start with US-FCI, US-PMI, US-EMI. */
    private static final Map<String, Object[]> SERVICES = new LinkedHashMap<>();
    private static final List<String> INTERNATIONAL = Arrays.asList("US-FCI", "US-PMI", "US-EMI");
    /** Flat rate package type → Priority Mail price. */
    private static final Map<String, BigDecimal> FLAT_RATES = new HashMap<>();
    /** Package types that only Priority Mail (and Priority Mail Express) take. */
    private static final List<String> PRIORITY_ONLY = Arrays.asList("Flat Rate Box", "Small Flat Rate Box", "Large Flat Rate Box",
            "Regional Rate Box A", "Regional Rate Box B", "Regional Rate Box C");
    /** Cities whose ZIP codes the cleansing knows: "CITY ST" → "FIRST-LAST", the first being the one it corrects to. */
    private static final Map<String, String> CITY_ZIPS = new HashMap<>();
    private static final String[][] SUFFIXES = {{"STREET", "ST"}, {"AVENUE", "AVE"}, {"ROAD", "RD"}, {"DRIVE", "DR"},
            {"LANE", "LN"}, {"BOULEVARD", "BLVD"}, {"COURT", "CT"}, {"PLACE", "PL"}};

    static {
        SERVICES.put("US-FC", new Object[]{0.9, 15.99, "2-5", "First-Class Mail"});
        SERVICES.put("US-MM", new Object[]{0.8, 1120.0, "2-8", "Media Mail"});
        SERVICES.put("US-PS", new Object[]{1.2, 1120.0, "2-8", "Parcel Select"});
        SERVICES.put("US-PM", new Object[]{1.6, 1120.0, "1-3", "Priority Mail"});
        SERVICES.put("US-XM", new Object[]{4.0, 1120.0, "1-1", "Priority Mail Express"});
        SERVICES.put("US-FCI", new Object[]{2.5, 64.0, "7-21", "First-Class Package International"});
        SERVICES.put("US-PMI", new Object[]{4.5, 1120.0, "6-10", "Priority Mail International"});
        SERVICES.put("US-EMI", new Object[]{6.0, 1120.0, "3-5", "Priority Mail Express International"});
        FLAT_RATES.put("Flat Rate Envelope", new BigDecimal("6.95"));
        FLAT_RATES.put("Legal Flat Rate Envelope", new BigDecimal("7.25"));
        FLAT_RATES.put("Flat Rate Padded Envelope", new BigDecimal("7.55"));
        FLAT_RATES.put("Small Flat Rate Box", new BigDecimal("7.90"));
        FLAT_RATES.put("Flat Rate Box", new BigDecimal("13.75"));
        FLAT_RATES.put("Large Flat Rate Box", new BigDecimal("19.30"));
        for (String city : new String[]{"BOSTON MA 02108-02137", "NEW YORK NY 10001-10282", "CHICAGO IL 60601-60661",
                "DENVER CO 80202-80239", "AUSTIN TX 78701-78759", "SEATTLE WA 98101-98199", "MIAMI FL 33101-33199",
                "PORTLAND OR 97201-97236", "COLUMBUS OH 43201-43235"}) {
            CITY_ZIPS.put(city.substring(0, city.length() - 12), city.substring(city.length() - 11));
        }
    }

    /** Postage purchases are declined unless a test's own call sets this. */
    public volatile boolean acceptPurchases = false;

    private final String name;
    private final Map<String, Account> accounts = new HashMap<>();
    /** StampsTxID → indicium. */
    private final Map<String, Indicium> indicia = new LinkedHashMap<>();
    private final Map<Integer, Purchase> purchases = new HashMap<>();
    private long sequence;

    public StampsServer(String name) {
        this.name = name;
    }

    /**
     * A refusal: its message is the SOAP fault string.
     */
    public static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    public static class Address {
        public String fullName;
        public String company;
        public String address1;
        public String address2;
        public String city;
        public String state;
        public String zipCode;
        public String zipCodeAddOn;
        public String province;
        public String postalCode;
        public String country;
        public String phoneNumber;
        public String cleanseHash;
        public String overrideHash;

        boolean isDomestic() {
            return country == null || country.isEmpty() || country.equals("US");
        }

        String[] lines() {
            return new String[]{fullName, company, address1, address2, join(" ", city, state, zipCode, province, postalCode),
                    isDomestic() ? null : country};
        }
    }

    public static class Rate {
        public String fromZipCode;
        public String toZipCode;
        public String toCountry;
        public String serviceType;
        public String packageType;
        public String printLayout;
        public double weightOz;
        public Double length;
        public Double width;
        public Double height;
        public BigDecimal insuredValue;
        public boolean cubicPricing;
        /** Filled in by the server. */
        public BigDecimal amount;
        public String deliverDays;
        public Integer zone;
        /** Add-on type → price; the rates offer every add-on of the service, an indicium asks for the chosen ones. */
        public Map<String, BigDecimal> addOns = new LinkedHashMap<>();

        Rate copy() {
            Rate r = new Rate();
            r.fromZipCode = fromZipCode;
            r.toZipCode = toZipCode;
            r.toCountry = toCountry;
            r.serviceType = serviceType;
            r.packageType = packageType;
            r.printLayout = printLayout;
            r.weightOz = weightOz;
            r.length = length;
            r.width = width;
            r.height = height;
            r.insuredValue = insuredValue;
            r.cubicPricing = cubicPricing;
            return r;
        }
    }

    public static class CustomsLine {
        public String description;
        public double quantity;
        public BigDecimal value;
        public double weightOz;
        public String countryOfOrigin;
    }

    public static class Customs {
        public String contentType;
        public String otherDescribe;
        public List<CustomsLine> lines = new ArrayList<>();
    }

    public static class Balance {
        public final BigDecimal availablePostage;
        public final BigDecimal controlTotal;

        Balance(Account account) {
            availablePostage = account.purchased.subtract(account.printed);
            controlTotal = account.printed;
        }
    }

    public static class Registration {
        public final String status;
        public final String suggestedUsername;
        public final int userId;

        Registration(String status, String suggestedUsername, int userId) {
            this.status = status;
            this.suggestedUsername = suggestedUsername;
            this.userId = userId;
        }
    }

    public static class AccountInfo {
        public final int meterNumber;
        public final Balance balance;

        AccountInfo(Account account) {
            meterNumber = account.meterNumber;
            balance = new Balance(account);
        }
    }

    public static class Purchase {
        public final int transactionId;
        public final String status;
        public final String rejectionReason;
        public final Balance balance;

        Purchase(int transactionId, String status, String rejectionReason, Balance balance) {
            this.transactionId = transactionId;
            this.status = status;
            this.rejectionReason = rejectionReason;
            this.balance = balance;
        }
    }

    public static class Cleansing {
        public final Address address;
        public final boolean addressMatch;
        public final boolean cityStateZipOk;

        Cleansing(Address address, boolean addressMatch, boolean cityStateZipOk) {
            this.address = address;
            this.addressMatch = addressMatch;
            this.cityStateZipOk = cityStateZipOk;
        }
    }

    public static class Indicium {
        public String trackingNumber;
        public String stampsTxId;
        /** Space-separated download URLs: the label, then the customs form. */
        public String urls;
        public Balance balance;
        String username;
        BigDecimal cost;
        boolean sample;
        boolean cancelled;
        String scanFormId;
    }

    public static class ScanForm {
        public final String id;
        public final String url;

        ScanForm(String id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    public static class TrackingEvent {
        public final String event;
        public final Calendar timestamp;
        public final String city;
        public final String state;
        public final String zip;

        TrackingEvent(Object[] event) {
            this.event = (String) event[0];
            this.timestamp = GregorianCalendar.from(((LocalDateTime) event[1]).atZone(ZoneId.systemDefault()));
            this.city = (String) event[2];
            this.state = (String) event[3];
            this.zip = (String) event[4];
        }
    }

    private static class Account {
        String password;
        int meterNumber;
        BigDecimal purchased = new BigDecimal("0.00");
        BigDecimal printed = new BigDecimal("0.00");
    }

    /**
     * Opens an account; a taken username gets status "Fail" and a free username to suggest.
     */
    public synchronized Registration register(String integrationId, String username, String password, String email,
                                              String cardNumber, Calendar cardExpiration) throws Fault {
        checkIntegrationId(integrationId);
        if (username == null || !username.matches("[A-Za-z0-9._-]{4,40}")) {
            throw new Fault("The username must have 4 to 40 letters, digits, dots, dashes or underscores.");
        } else if (password == null || password.length() < 6) {
            throw new Fault("The password must have at least 6 characters.");
        } else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fault("The email address " + email + " is not valid.");
        } else if (cardNumber == null || !luhn(cardNumber)) {
            throw new Fault("The credit card number is not valid.");
        } else if (cardExpiration == null || cardExpiration.before(new GregorianCalendar(
                Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), 1))) {
            throw new Fault("The credit card has expired.");
        }
        if (accounts.containsKey(username.toLowerCase(Locale.US))) {
            int n = 2;
            while (accounts.containsKey((username + n).toLowerCase(Locale.US))) {
                n++;
            }
            return new Registration("Fail", username + n, 0);
        }
        Account account = new Account();
        account.password = password;
        account.meterNumber = 4810000 + accounts.size() + 1;
        accounts.put(username.toLowerCase(Locale.US), account);
        return new Registration("Success", null, 1000 + accounts.size());
    }

    /**
     * Opens an account whose payment another party has taken (Express 1's sign-up pages); an open one is kept.
     */
    public synchronized void open(String username, String password) {
        if (!accounts.containsKey(username.toLowerCase(Locale.US))) {
            Account account = new Account();
            account.password = password;
            account.meterNumber = 4810000 + accounts.size() + 1;
            accounts.put(username.toLowerCase(Locale.US), account);
        }
    }

    public synchronized AccountInfo accountInfo(String integrationId, String username, String password) throws Fault {
        return new AccountInfo(authenticate(integrationId, username, password));
    }

    /**
     * Buys postage for whole dollars; the control total must be the account's, and the purchase is declined unless
     * acceptPurchases is set.
     */
    public synchronized Purchase purchase(String integrationId, String username, String password, BigDecimal amount,
                                          BigDecimal controlTotal) throws Fault {
        Account account = authenticate(integrationId, username, password);
        if (amount == null || amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 0) {
            throw new Fault("The purchase amount must be a positive number of dollars.");
        }
        String rejection = null;
        if (controlTotal == null || controlTotal.compareTo(account.printed) != 0) {
            rejection = "The control total " + controlTotal + " is not the account's " + account.printed + "; get the account information again.";
        } else if (!acceptPurchases) {
            rejection = "The purchase of " + amount + " USD of postage was declined.";
        } else {
            account.purchased = account.purchased.add(amount);
        }
        int transactionId = 7000 + purchases.size() + 1;
        Purchase purchase = new Purchase(transactionId, rejection == null ? "Success" : "Rejected", rejection, new Balance(account));
        purchases.put(transactionId, purchase);
        return purchase;
    }

    public synchronized Purchase purchaseStatus(String integrationId, String username, String password, int transactionId) throws Fault {
        authenticate(integrationId, username, password);
        Purchase purchase = purchases.get(transactionId);
        if (purchase == null) {
            throw new Fault("0x00450501 Invalid transaction ID " + transactionId + ".");
        }
        return purchase;
    }

    /**
     * @return the rate of each service that takes the package, or of the requested service only
     */
    public synchronized List<Rate> rates(String integrationId, String username, String password, Rate request) throws Fault {
        authenticate(integrationId, username, password);
        return rates(request);
    }

    private static List<Rate> rates(Rate request) throws Fault {
        boolean domestic = request.toCountry == null || request.toCountry.isEmpty() || request.toCountry.equals("US");
        if (request.fromZipCode == null || !request.fromZipCode.matches("\\d{5}(-\\d{4})?")) {
            throw new Fault("The value '" + request.fromZipCode + "' is invalid for FromZIPCode.");
        } else if (domestic && (request.toZipCode == null || !request.toZipCode.matches("\\d{5}(-\\d{4})?"))) {
            throw new Fault("The value '" + request.toZipCode + "' is invalid for ToZIPCode.");
        } else if (request.weightOz <= 0) {
            throw new Fault("Must specify a non-zero WeightLb or WeightOz");
        }
        String packageType = request.packageType == null ? "Package" : request.packageType;
        int zone = 9;
        if (domestic) {
            zone = Math.min(8, 1 + Math.abs(request.fromZipCode.charAt(0) - request.toZipCode.charAt(0)));
        }
        List<Rate> rates = new ArrayList<>();
        for (Map.Entry<String, Object[]> service : SERVICES.entrySet()) {
            String code = service.getKey();
            if (request.serviceType != null && !request.serviceType.equals(code) || INTERNATIONAL.contains(code) == domestic) {
                continue;
            }
            String refusal = null;
            if (request.weightOz > (Double) service.getValue()[1]) {
                refusal = "Mailpiece is over maximum weight for " + service.getValue()[3] + ".";
            } else if (PRIORITY_ONLY.contains(packageType) && !code.equals("US-PM") && !code.equals("US-PMI")
                    || FLAT_RATES.containsKey(packageType) && (code.equals("US-FC") || code.equals("US-FCI"))) {
                refusal = "Invalid rate. " + service.getValue()[3] + " cannot be used with package type " + packageType + ".";
            }
            if (refusal != null && request.serviceType != null) {
                throw new Fault(refusal);
            } else if (refusal != null) {
                continue;
            }
            Rate rate = request.copy();
            rate.serviceType = code;
            rate.packageType = packageType;
            rate.zone = zone;
            rate.deliverDays = (String) service.getValue()[2];
            rate.amount = price(code, packageType, request, zone);
            if (domestic) {
                rate.addOns.put("US-A-DC", new BigDecimal("0.00"));
                rate.addOns.put(code.equals("US-XM") ? "US-A-SR" : "US-A-SC", new BigDecimal("2.90"));
                rate.addOns.put("SC-A-HP", new BigDecimal("0.00"));
            }
            if (request.insuredValue != null && request.insuredValue.signum() > 0) {
                rate.addOns.put("SC-A-INS", new BigDecimal("1.65").add(request.insuredValue.movePointLeft(2)).setScale(2, RoundingMode.HALF_UP));
            }
            rates.add(rate);
        }
        if (rates.isEmpty() && request.serviceType != null) {
            throw new Fault("Invalid rate. The service " + request.serviceType + " is not available to " + (domestic ? "US" : request.toCountry) + ".");
        }
        return rates;
    }

    /**
     * factor × (2.00 + 0.35 × pounds × zone); flat rate packages at their price (× 2.5 abroad, × 3.5 Express); cubic
     * Priority Mail at 2.50 + 6.00 × cubic feet (tenths, at most 0.5) × zone.
     */
    private static BigDecimal price(String code, String packageType, Rate request, int zone) throws Fault {
        Object[] service = SERVICES.get(code);
        if (request.cubicPricing) {
            if (!code.equals("US-PM") || !"Package".equals(packageType) || request.length == null || request.width == null || request.height == null) {
                throw new Fault("Cubic pricing needs Priority Mail, the package type Package and the package's dimensions.");
            }
            double cubicFeet = Math.ceil(request.length * request.width * request.height / 1728 * 10) / 10;
            if (cubicFeet > 0.5) {
                throw new Fault("The specified mail class PRIORITY is not available: Not available..");
            } else if (request.weightOz > 320) {
                throw new Fault("Mailpiece is over maximum weight for cubic pricing (20 lbs).");
            }
            return BigDecimal.valueOf(2.50 + 6.00 * cubicFeet * zone).setScale(2, RoundingMode.HALF_UP);
        } else if (FLAT_RATES.containsKey(packageType)) {
            BigDecimal flat = FLAT_RATES.get(packageType);
            double factor = code.contains("X") || code.equals("US-EMI") ? 3.5 : 1;
            return flat.multiply(BigDecimal.valueOf(INTERNATIONAL.contains(code) ? factor * 2.5 : factor)).setScale(2, RoundingMode.HALF_UP);
        }
        double pounds = Math.max(1, Math.ceil(request.weightOz / 16));
        return BigDecimal.valueOf((Double) service[0] * (2.00 + 0.35 * pounds * zone)).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Cleanses a US address: upper case, street suffixes abbreviated, a ZIP code outside a known city's corrected, a ZIP
     * code outside the state's ZIP area refused; it matches when the street address starts with a house number.
     * Addresses abroad come back as they are. Either way the reply carries the hash a label needs.
     */
    public synchronized Cleansing cleanse(String integrationId, String username, String password, Address request) throws Fault {
        authenticate(integrationId, username, password);
        Address a = new Address();
        a.fullName = upper(request.fullName);
        a.company = upper(request.company);
        a.address1 = street(request.address1);
        a.address2 = street(request.address2);
        a.city = upper(request.city);
        a.state = upper(request.state);
        a.zipCode = request.zipCode;
        a.zipCodeAddOn = request.zipCodeAddOn;
        a.province = request.province;
        a.postalCode = request.postalCode;
        a.country = request.country;
        a.phoneNumber = request.phoneNumber;
        a.overrideHash = hash(request);
        if (!request.isDomestic()) {
            a.cleanseHash = hash(a);
            return new Cleansing(a, true, true);
        }
        boolean cityStateZipOk = true;
        String known = CITY_ZIPS.get(a.city + " " + a.state);
        if (known != null) {
            if (a.zipCode == null || !a.zipCode.matches("\\d{5}") || a.zipCode.compareTo(known.substring(0, 5)) < 0
                    || a.zipCode.compareTo(known.substring(6)) > 0) { // not one of the city's ZIP codes
                a.zipCode = known.substring(0, 5);
                a.zipCodeAddOn = null;
            }
        } else {
            cityStateZipOk = a.state != null && UspsHandler.zipAreaError(a.state, a.zipCode) == null;
        }
        boolean match = cityStateZipOk && a.address1 != null && a.address1.matches("\\d+\\w* .*");
        if (match) {
            a.cleanseHash = hash(a);
        }
        return new Cleansing(a, match, cityStateZipOk);
    }

    /**
     * Makes an indicium: the rate is priced again and must match, with the chosen add-ons; the To address must carry
     * a cleansing hash, mail abroad needs customs lines that weigh no more than the package. Unless it is a sample,
     * the label is paid from the balance.
     *
     * @param host scheme and host of the download URLs
     */
    public synchronized Indicium createIndicium(String integrationId, String username, String password, String integratorTxId,
                                                Rate rate, Address from, Address to, Customs customs, boolean sampleOnly,
                                                boolean pdf, String host) throws Fault {
        Account account = authenticate(integrationId, username, password);
        if (rate == null || rate.serviceType == null) {
            throw new Fault("The rate needs a service type.");
        }
        Rate priced = rates(rate).get(0);
        if (rate.amount == null || rate.amount.compareTo(priced.amount) != 0) {
            throw new Fault("Invalid rate: the amount " + rate.amount + " is not the rate's " + priced.amount + ".");
        }
        BigDecimal cost = priced.amount;
        for (String addOn : rate.addOns.keySet()) {
            if (!priced.addOns.containsKey(addOn)) {
                throw new Fault("The add-on " + addOn + " is not available in this configuration.");
            }
            cost = cost.add(priced.addOns.get(addOn));
        }
        if (to == null || empty(to.cleanseHash) && empty(to.overrideHash)) {
            throw new Fault("The To address has not been cleansed.");
        }
        boolean abroad = !to.isDomestic();
        if (abroad && (customs == null || customs.lines.isEmpty())) {
            throw new Fault("0x0045011D Customs lines are required for international mail.");
        } else if (abroad) {
            double ounces = 0;
            for (CustomsLine line : customs.lines) {
                ounces += line.weightOz;
            }
            if (ounces > rate.weightOz + 0.5) {
                throw new Fault("0x00450111 The customs lines weigh " + ounces + " oz, more than the package's " + rate.weightOz + " oz.");
            }
        }
        if (!sampleOnly && account.purchased.subtract(account.printed).compareTo(cost) < 0) {
            throw new Fault("0x80040414 Insufficient postage: the label costs " + cost + " USD, the available postage is "
                    + account.purchased.subtract(account.printed) + " USD.");
        }
        if (!sampleOnly) {
            account.printed = account.printed.add(cost);
        }
        Indicium indicium = new Indicium();
        indicium.username = username.toLowerCase(Locale.US);
        indicium.cost = cost;
        indicium.sample = sampleOnly;
        sequence++;
        if (abroad) {
            indicium.trackingNumber = UspsHandler.s10(rate.serviceType.equals("US-FCI") ? "LX" : rate.serviceType.equals("US-EMI") ? "EC" : "CP", sequence);
        } else {
            indicium.trackingNumber = UspsHandler.withCheckDigit("9400111" + String.format("%07d", account.meterNumber % 10000000) + String.format("%07d", sequence));
        }
        indicium.stampsTxId = UUID.nameUUIDFromBytes((name + " " + integratorTxId + " " + sequence).getBytes(StandardCharsets.UTF_8)).toString();
        UspsHandler.labelMade(indicium.trackingNumber, from.city, from.state, from.zipCode);
        Map<String, String> query = new LinkedHashMap<>();
        query.put("tn", indicium.trackingNumber);
        query.put("service", (sampleOnly ? "SAMPLE " : "") + ((String) SERVICES.get(rate.serviceType)[3]).replace("International", "Intl"));
        query.put("from", join("\n", from.lines()));
        query.put("to", join("\n", to.lines()));
        query.put("layout", rate.printLayout);
        StringBuilder urls = new StringBuilder(url(host, "/swsim/labels/" + indicium.stampsTxId + (pdf ? ".pdf" : ".png"), query));
        if (abroad && !pdf && !"NormalCN22".equals(rate.printLayout) && !"Normal6X4CN22".equals(rate.printLayout)) {
            List<String> lines = new ArrayList<>();
            for (CustomsLine line : customs.lines) {
                lines.add(join(";", line.description, String.valueOf(line.quantity), String.valueOf(line.value), String.valueOf(line.weightOz), line.countryOfOrigin));
            }
            query.put("content", customs.otherDescribe != null ? customs.contentType + ": " + customs.otherDescribe : customs.contentType);
            query.put("lines", String.join("\n", lines));
            urls.append(' ').append(url(host, "/swsim/customs/" + indicium.stampsTxId + ".pdf", query));
        }
        indicium.urls = urls.toString();
        indicium.balance = new Balance(account);
        indicia.put(indicium.stampsTxId, indicium);
        return indicium;
    }

    /**
     * Cancels a label and refunds its postage; samples, labels on a SCAN form and cancelled ones are refused.
     */
    public synchronized void cancelIndicium(String integrationId, String username, String password, String stampsTxId) throws Fault {
        authenticate(integrationId, username, password);
        Indicium indicium = indicium(username, stampsTxId);
        if (indicium.sample) {
            throw new Fault("0x00450202 The label " + indicium.trackingNumber + " is a sample; there is no postage to refund.");
        } else if (indicium.cancelled) {
            throw new Fault("The label " + indicium.trackingNumber + " has already been cancelled.");
        } else if (indicium.scanFormId != null) {
            throw new Fault("The label " + indicium.trackingNumber + " is on SCAN form " + indicium.scanFormId + " and can no longer be cancelled.");
        }
        indicium.cancelled = true;
        Account account = accounts.get(indicium.username);
        account.printed = account.printed.subtract(indicium.cost);
    }

    /**
     * Puts labels of the account on a new SCAN form, served as PDF from the stand-in server.
     */
    public synchronized ScanForm createScanForm(String integrationId, String username, String password, String[] stampsTxIds,
                                                Address from, String host) throws Fault {
        Account account = authenticate(integrationId, username, password);
        if (stampsTxIds == null || stampsTxIds.length == 0) {
            throw new Fault("There are no labels for the SCAN form.");
        }
        List<String> numbers = new ArrayList<>();
        for (String stampsTxId : stampsTxIds) {
            Indicium indicium = indicium(username, stampsTxId);
            if (indicium.cancelled) {
                throw new Fault("The label " + indicium.trackingNumber + " has been cancelled.");
            } else if (indicium.scanFormId != null) {
                throw new Fault("The label " + indicium.trackingNumber + " is already on SCAN form " + indicium.scanFormId + ".");
            }
            numbers.add(indicium.trackingNumber);
        }
        String id = String.format("%d%06d", account.meterNumber, ++sequence);
        for (String stampsTxId : stampsTxIds) {
            indicia.get(stampsTxId).scanFormId = id;
        }
        Map<String, String> query = new LinkedHashMap<>();
        query.put("from", join("\n", from.lines()));
        query.put("tn", String.join(",", numbers));
        return new ScanForm(id, url(host, "/swsim/scanforms/" + id + ".pdf", query));
    }

    /**
     * @return the events of a label of the account, one more each day since it was made
     */
    public synchronized List<TrackingEvent> track(String integrationId, String username, String password, String trackingNumber) throws Fault {
        authenticate(integrationId, username, password);
        for (Indicium indicium : indicia.values()) {
            if (indicium.trackingNumber.equals(trackingNumber) && indicium.username.equals(username.toLowerCase(Locale.US))) {
                List<TrackingEvent> events = new ArrayList<>();
                for (Object[] event : UspsHandler.events(trackingNumber)) {
                    events.add(new TrackingEvent(event));
                }
                return events;
            }
        }
        throw new Fault("0x8004C80A No record of that item: " + trackingNumber + ".");
    }

    private Indicium indicium(String username, String stampsTxId) throws Fault {
        Indicium indicium = indicia.get(stampsTxId);
        if (indicium == null || !indicium.username.equals(username.toLowerCase(Locale.US))) {
            throw new Fault("0x00450501 Invalid transaction ID " + stampsTxId + ".");
        }
        return indicium;
    }

    private Account authenticate(String integrationId, String username, String password) throws Fault {
        checkIntegrationId(integrationId);
        Account account = username == null ? null : accounts.get(username.toLowerCase(Locale.US));
        if (account == null || !account.password.equals(password)) {
            throw new Fault("Authentication failed. Invalid username or password.");
        }
        return account;
    }

    private static void checkIntegrationId(String integrationId) throws Fault {
        if (empty(integrationId)) {
            throw new Fault("Invalid integration ID.");
        }
    }

    private static boolean luhn(String number) {
        String digits = number.replaceAll("[ -]", "");
        if (!digits.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }

    private static String street(String line) {
        String s = upper(line);
        if (s == null) {
            return null;
        }
        for (String[] suffix : SUFFIXES) {
            s = s.replaceAll("\\b" + suffix[0] + "\\b", suffix[1]);
        }
        return s.replaceAll("[.,]", "").replaceAll("\\s+", " ").trim();
    }

    private static String upper(String s) {
        return s == null ? null : s.trim().toUpperCase(Locale.US);
    }

    private static String hash(Address a) {
        return Integer.toHexString(Arrays.hashCode(a.lines())).toUpperCase(Locale.US);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String join(String delimiter, String... parts) {
        StringBuilder s = new StringBuilder();
        for (String part : parts) {
            if (!empty(part)) {
                s.append(s.length() > 0 ? delimiter : "").append(part.trim());
            }
        }
        return s.toString();
    }

    private static String url(String host, String path, Map<String, String> query) {
        StringBuilder url = new StringBuilder(host).append(path);
        char separator = '?';
        try {
            for (Map.Entry<String, String> parameter : query.entrySet()) {
                if (parameter.getValue() != null) {
                    url.append(separator).append(parameter.getKey()).append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }
}
