/*
 * Stand-in for the Pitney Bowes Shipping API, not Pitney Bowes' code: written from the project's callers
 * (pitneybowes.PitneyBowesServiceBase, PitneyBowesService and the model classes they read with Gson).
 * POST /oauth/token issues a bearer token for any non-empty developer key and secret; every /shippingservices
 * request needs a valid token. The merchant lookup derives the merchant's numbers from the email; address
 * verification normalises the address; rates come from one formula (weight, a zone from the ZIP codes, a factor per
 * service); a shipment gets a tracking number with its check digit and a 4x6 PNG label drawn from the request, and
 * debits the merchant's balance; cancel refunds it; tracking events follow the days since the ship date; manifests
 * take the numbers of open shipments made here and come with a PDF SCAN form that lists them. Errors come in the
 * callers' three error formats.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.lowagie.text.DocumentException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PitneyBowesHandler implements HttpHandler {

    private static final long TOKEN_SECONDS = 36000;
    /**
     * Every merchant account starts here with a fixed 100.00 USD balance, kept only in this
     * handler's memory. The real Shipping API reports the merchant's actual funded postage balance
     * instead.
     */
    private static final BigDecimal STARTING_BALANCE = new BigDecimal("100.00");

    /** USPS services: name, price factor, days to deliver (0: no commitment), most ounces. */
    private static final Map<String, Object[]> SERVICES = new HashMap<>();
    /** Parcel types and the services that take them. */
    private static final Map<String, List<String>> PARCEL_SERVICES = new HashMap<>();

    static {
        SERVICES.put("FCM", new Object[]{"First-Class Mail", 0.9, 3, 15.99});
        SERVICES.put("PM", new Object[]{"Priority Mail", 1.6, 2, 1120.0});
        SERVICES.put("EM", new Object[]{"Priority Mail Express", 3.8, 1, 1120.0});
        SERVICES.put("STDPOST", new Object[]{"Standard Post", 1.3, 5, 1120.0});
        SERVICES.put("PRCLSEL", new Object[]{"Parcel Select", 1.2, 5, 1120.0});
        SERVICES.put("MEDIA", new Object[]{"Media Mail", 0.8, 6, 1120.0});
        SERVICES.put("LIB", new Object[]{"Library Mail", 0.75, 6, 1120.0});
        SERVICES.put("FCMI", new Object[]{"First-Class Mail International", 2.0, 0, 15.99});
        SERVICES.put("FCPIS", new Object[]{"First-Class Package International", 2.6, 0, 64.0});
        SERVICES.put("PMI", new Object[]{"Priority Mail International", 4.6, 0, 1120.0});
        SERVICES.put("EMI", new Object[]{"Priority Mail Express International", 6.8, 0, 1120.0});
        PARCEL_SERVICES.put("PKG", Arrays.asList("FCM", "PM", "EM", "STDPOST", "PRCLSEL", "MEDIA", "LIB", "FCPIS", "PMI", "EMI"));
        PARCEL_SERVICES.put("LP", Arrays.asList("FCM", "EM", "PRCLSEL"));
        PARCEL_SERVICES.put("VLP", Arrays.asList("STDPOST"));
        PARCEL_SERVICES.put("LGENV", Arrays.asList("FCM", "PM", "EM", "MEDIA", "FCMI"));
        PARCEL_SERVICES.put("LTR", Arrays.asList("FCMI"));
        PARCEL_SERVICES.put("FRE", Arrays.asList("PM", "EM", "PMI", "EMI"));
        PARCEL_SERVICES.put("PFRENV", Arrays.asList("PM", "EM", "PMI", "EMI"));
        PARCEL_SERVICES.put("LGLFRENV", Arrays.asList("PM", "EM", "PMI", "EMI"));
        PARCEL_SERVICES.put("FRB", Arrays.asList("PM", "PMI"));
        PARCEL_SERVICES.put("LFRB", Arrays.asList("PM", "PMI"));
        PARCEL_SERVICES.put("SFRB", Arrays.asList("PM"));
        PARCEL_SERVICES.put("MLFRB", Arrays.asList("PM"));
        PARCEL_SERVICES.put("RBA", Arrays.asList("PM"));
        PARCEL_SERVICES.put("RBB", Arrays.asList("PM"));
    }

    /** token → expiry, in milliseconds */
    private final Map<String, Long> tokens = new HashMap<>();
    /** merchant id (postal reporting number) → payment account number */
    private final Map<String, String> merchantAccounts = new HashMap<>();
    private final Map<String, String> registeredDates = new HashMap<>();
    private final Map<String, BigDecimal> balances = new HashMap<>();
    /** shipment id → the shipment as answered, with the stand-in's own fields under "_" */
    private final Map<String, JSONObject> shipments = new HashMap<>();
    private final Map<String, String> shipmentsByTransaction = new HashMap<>();
    private final Map<String, String> shipmentsByTrackingNumber = new HashMap<>();
    private long sequence;

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        try {
            if (path.equals("/oauth/token")) {
                token(exchange, body);
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Long expiry = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
            if (expiry == null || expiry < System.currentTimeMillis()) {
                reply(exchange, 401, new JSONObject().put("errors", new JSONArray().put(new JSONObject()
                        .put("errorCode", "UNAUTHORIZED")
                        .put("errorDescription", "The access token is missing, unknown or expired."))));
                return;
            }
            String[] parts = path.replaceFirst("^/shippingservices/v1/", "").split("/");
            if (parts[0].equals("developers") && parts.length >= 5 && method.equals("GET")) {
                merchant(exchange, parts[1], parts[4]);
            } else if (path.endsWith("/v1/addresses/verify") && method.equals("POST")) {
                verify(exchange, new JSONObject(body), "true".equals(query.get("minimalAddressValidation")));
            } else if (path.endsWith("/v1/rates") && method.equals("POST")) {
                rates(exchange, new JSONObject(body), "true".equals(query.get("includeDeliveryCommitment")));
            } else if (path.endsWith("/v1/shipments") && method.equals("POST")) {
                ship(exchange, new JSONObject(body), exchange.getRequestHeaders().getFirst("x-pb-transactionid"));
            } else if (path.endsWith("/v1/shipments") && method.equals("GET")) {
                shipment(exchange, shipmentsByTransaction.get(query.get("originalTransactionId")));
            } else if (parts[0].equals("shipments") && parts.length == 2 && method.equals("GET")) {
                shipment(exchange, parts[1]);
            } else if (parts[0].equals("shipments") && parts.length == 2 && method.equals("DELETE")) {
                cancel(exchange, parts[1]);
            } else if (parts[0].equals("tracking") && parts.length == 2 && method.equals("GET")) {
                track(exchange, parts[1]);
            } else if (path.endsWith("/v1/manifests") && method.equals("POST")) {
                manifest(exchange, new JSONObject(body));
            } else if (parts[0].equals("ledger") && parts.length == 4 && method.equals("GET")) {
                balance(exchange, parts[2]);
            } else {
                error(exchange, 404, "NOT_FOUND", method + " " + path + " is not a Pitney Bowes resource.", null);
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "BAD_REQUEST", "The request could not be read: " + e.getMessage(), null);
        }
    }

    /**
     * The real token endpoint checks the developer key and secret against registered credentials.
     * This stub only checks that both are non-empty and that the body names the client_credentials
     * grant, so any such pair gets a token.
     */
    private void token(HttpExchange exchange, String body) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] keyAndSecret = authorization == null || !authorization.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        if (keyAndSecret.length < 2 || keyAndSecret[0].isEmpty() || keyAndSecret[1].isEmpty()
                || !body.contains("grant_type=client_credentials")) {
            reply(exchange, 401, new JSONObject().put("errors", new JSONArray().put(new JSONObject()
                    .put("errorCode", "INVALID_CLIENT")
                    .put("errorDescription", "A developer key and secret and grant_type=client_credentials are required."))));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        reply(exchange, 200, new JSONObject().put("access_token", token).put("tokenType", "BearerToken")
                .put("issuedAt", System.currentTimeMillis()).put("expiresIn", TOKEN_SECONDS));
    }

    private void merchant(HttpExchange exchange, String developerId, String email) throws IOException {
        int at = email.indexOf('@');
        // RFC 2606 keeps ".invalid" for names that belong to no one: no merchant signed up with such an email
        if (developerId.isEmpty() || at <= 0 || email.indexOf('.', at) < 0 || email.toLowerCase().endsWith(".invalid")) {
            error(exchange, 404, "MERCHANT_NOT_FOUND",
                    "No merchant with the email " + email + " has signed up under developer " + developerId + ".", "email");
            return;
        }
        // This stub invents the merchant's reporting and account numbers from a hash of the
        // lower-cased email, so any well-formed address outside .invalid seems to be a signed-up
        // merchant. The real API looks up merchants actually registered under the developer and
        // gives an error for the rest.
        long hash = Math.abs((long) email.toLowerCase().hashCode());
        String merchantId = String.format("%07d", hash % 10000000L);
        String accountNumber = "75" + String.format("%08d", (hash * 31) % 100000000L);
        merchantAccounts.put(merchantId, accountNumber);
        if (!balances.containsKey(accountNumber)) {
            balances.put(accountNumber, STARTING_BALANCE);
            registeredDates.put(accountNumber, LocalDate.now().toString());
        }
        String name = email.substring(0, at);
        reply(exchange, 200, new JSONObject()
                .put("postalReportingNumber", merchantId)
                .put("paymentAccountNumber", accountNumber)
                .put("merchantStatus", "ACTIVE")
                .put("registeredDate", registeredDates.get(accountNumber))
                .put("fullName", name.substring(0, 1).toUpperCase() + name.substring(1))
                .put("email", email));
    }

    /**
     * This stub does not check the address against USPS data: it only trims, upper-cases and
     * shortens a few street suffixes. The ZIP+4 it adds comes from a hash of the first street
     * line, not from a postal database. The real service can also reject undeliverable addresses,
     * which this stub never does.
     */
    private void verify(HttpExchange exchange, JSONObject address, boolean minimal) throws IOException {
        JSONArray errors = missingFields(address);
        if (errors.length() > 0) {
            reply(exchange, 400, errors);
            return;
        }
        JSONObject verified = new JSONObject(address.toString());
        JSONArray lines = new JSONArray();
        for (Object line : address.getJSONArray("addressLines")) {
            lines.put(minimal ? line : line.toString().trim().replaceAll("\\s+", " ").toUpperCase()
                    .replaceAll("\\bSTREET$", "ST").replaceAll("\\bAVENUE$", "AVE").replaceAll("\\bROAD$", "RD"));
        }
        verified.put("addressLines", lines);
        verified.put("cityTown", address.getString("cityTown").trim().toUpperCase());
        verified.put("stateProvince", address.optString("stateProvince").trim().toUpperCase());
        String zip = address.getString("postalCode").trim();
        if (!minimal && isDomestic(address) && zip.matches("\\d{5}")) {
            zip = zip + "-" + String.format("%04d", Math.abs(lines.optString(0).hashCode()) % 10000);
        }
        verified.put("postalCode", zip);
        verified.put("status", verified.similar(address) ? "VALIDATED_AND_NOT_CHANGED" : "VALIDATED_CHANGED");
        reply(exchange, 200, verified);
    }

    /**
     * These prices come from the formula in rate and this stub's own factor table. The real API
     * prices from USPS rate tables, so amounts and which services are offered will differ from
     * what production returns.
     */
    private void rates(HttpExchange exchange, JSONObject shipment, boolean deliveryCommitment) throws IOException {
        JSONArray errors = missingFields(shipment.optJSONObject("toAddress"));
        JSONObject request = shipment.getJSONArray("rates").getJSONObject(0);
        List<String> services = PARCEL_SERVICES.get(request.optString("parcelType"));
        if (services == null) {
            errors.put(errorItem("INVALID_PARCEL_TYPE", "Unknown parcel type " + request.optString("parcelType") + ".", "parcelType"));
        }
        if (errors.length() > 0) {
            reply(exchange, 400, errors);
            return;
        }
        JSONArray rates = new JSONArray();
        boolean domestic = isDomestic(shipment.getJSONObject("toAddress"));
        for (String service : services) {
            if (request.has("serviceId") ? service.equals(request.getString("serviceId"))
                    : domestic == ((Integer) SERVICES.get(service)[2] > 0) && ounces(shipment) <= (Double) SERVICES.get(service)[3]) {
                rates.put(rate(shipment, service, deliveryCommitment));
            }
        }
        if (rates.length() == 0) {
            error(exchange, 400, "NO_RATES", "No service takes a " + request.optString("parcelType") + " of "
                    + ounces(shipment) + " oz to " + shipment.getJSONObject("toAddress").optString("countryCode") + ".", "rates");
            return;
        }
        reply(exchange, 200, new JSONObject().put("fromAddress", shipment.opt("fromAddress"))
                .put("toAddress", shipment.get("toAddress")).put("parcel", shipment.get("parcel")).put("rates", rates));
    }

    private void ship(HttpExchange exchange, JSONObject shipment, String transactionId) throws IOException {
        JSONArray errors = missingFields(shipment.optJSONObject("toAddress"));
        JSONObject request = shipment.getJSONArray("rates").getJSONObject(0);
        String service = request.optString("serviceId");
        String merchantId = option(shipment, "SHIPPER_ID");
        if (transactionId == null || transactionId.isEmpty() || shipmentsByTransaction.containsKey(transactionId)) {
            errors.put(errorItem("INVALID_TRANSACTION_ID", "Each shipment needs a new x-pb-transactionid.", "x-pb-transactionid"));
        }
        if (merchantId == null || !merchantAccounts.containsKey(merchantId)) {
            errors.put(errorItem("INVALID_SHIPPER_ID", "The shipper id " + merchantId + " is no merchant of this developer.", "SHIPPER_ID"));
        }
        List<String> services = PARCEL_SERVICES.get(request.optString("parcelType"));
        if (!SERVICES.containsKey(service) || services == null || !services.contains(service)) {
            errors.put(errorItem("INVALID_SERVICE", "Service " + service + " does not take parcel type "
                    + request.optString("parcelType") + ".", "serviceId"));
        } else if (ounces(shipment) > (Double) SERVICES.get(service)[3] || ounces(shipment) <= 0) {
            errors.put(errorItem("INVALID_WEIGHT", SERVICES.get(service)[0] + " does not take " + ounces(shipment) + " oz.", "weight"));
        }
        if (errors.length() > 0) {
            reply(exchange, 400, errors);
            return;
        }
        JSONObject rate = rate(shipment, service, false);
        BigDecimal cost = rate.getBigDecimal("totalCarrierCharge");
        String accountNumber = merchantAccounts.get(merchantId);
        if (balances.get(accountNumber).compareTo(cost) < 0) {
            error(exchange, 400, "INSUFFICIENT_FUNDS", "The balance " + balances.get(accountNumber) + " does not cover "
                    + cost + ".", null);
            return;
        }
        balances.put(accountNumber, balances.get(accountNumber).subtract(cost));
        sequence++;
        String shipmentId = "USPS2200" + String.format("%012d", sequence);
        String trackingNumber = trackingNumber(merchantId, sequence);
        JSONObject document = new JSONObject(shipment.getJSONArray("documents").getJSONObject(0).toString());
        document.put("pages", new JSONArray().put(new JSONObject().put("contents",
                label(shipment, (String) SERVICES.get(service)[0], trackingNumber))));
        JSONObject answer = new JSONObject()
                .put("shipmentId", shipmentId)
                .put("parcelTrackingNumber", trackingNumber)
                .put("fromAddress", shipment.opt("fromAddress"))
                .put("toAddress", shipment.get("toAddress"))
                .put("parcel", shipment.get("parcel"))
                .put("rates", new JSONArray().put(rate))
                .put("documents", new JSONArray().put(document))
                .put("shipmentOptions", shipment.opt("shipmentOptions"))
                .put("_", new JSONObject().put("accountNumber", accountNumber).put("shipDate", shipDate(shipment).toString())
                        .put("days", SERVICES.get(service)[2]).put("cancelled", false));
        shipments.put(shipmentId, answer);
        shipmentsByTransaction.put(transactionId, shipmentId);
        shipmentsByTrackingNumber.put(trackingNumber, shipmentId);
        reply(exchange, 201, withoutOwnFields(answer));
    }

    private void shipment(HttpExchange exchange, String shipmentId) throws IOException {
        JSONObject shipment = shipmentId == null ? null : shipments.get(shipmentId);
        if (shipment == null) {
            error(exchange, 404, "SHIPMENT_NOT_FOUND", "No shipment " + shipmentId + ".", null);
            return;
        }
        reply(exchange, 200, withoutOwnFields(shipment));
    }

    private void cancel(HttpExchange exchange, String shipmentId) throws IOException {
        JSONObject shipment = shipments.get(shipmentId);
        if (shipment == null) {
            error(exchange, 404, "SHIPMENT_NOT_FOUND", "No shipment " + shipmentId + ".", null);
            return;
        }
        JSONObject own = shipment.getJSONObject("_");
        if (own.getBoolean("cancelled")) {
            error(exchange, 400, "ALREADY_CANCELLED", "Shipment " + shipmentId + " has already been cancelled.", null);
            return;
        }
        own.put("cancelled", true);
        BigDecimal cost = shipment.getJSONArray("rates").getJSONObject(0).getBigDecimal("totalCarrierCharge");
        balances.put(own.getString("accountNumber"), balances.get(own.getString("accountNumber")).add(cost));
        reply(exchange, 200, new JSONObject().put("carrier", "USPS").put("parcelTrackingNumber", shipment.get("parcelTrackingNumber"))
                .put("totalCarrierCharge", cost).put("status", "INITIATED"));
    }

    /**
     * Events by the days since the ship date: label created, accepted, in transit, delivered after the service's days.
     */
    private void track(HttpExchange exchange, String trackingNumber) throws IOException {
        // The real tracking endpoint returns actual carrier scans. This stub builds its events
        // from the days elapsed since the stored ship date, so a shipment shows as delivered once
        // the service's days, or 7 for international services, have passed, whether or not
        // anything was mailed.
        JSONObject shipment = shipmentsByTrackingNumber.containsKey(trackingNumber)
                ? shipments.get(shipmentsByTrackingNumber.get(trackingNumber)) : null;
        if (shipment == null || shipment.getJSONObject("_").getBoolean("cancelled")) {
            error(exchange, 404, "TRACKING_NOT_FOUND", "No tracking information for " + trackingNumber + ".", "trackingNumber");
            return;
        }
        JSONObject own = shipment.getJSONObject("_");
        LocalDate shipDate = LocalDate.parse(own.getString("shipDate"));
        int days = own.getInt("days") > 0 ? own.getInt("days") : 7; // international services: a week
        long elapsed = ChronoUnit.DAYS.between(shipDate, LocalDate.now());
        JSONObject from = shipment.optJSONObject("fromAddress") == null ? new JSONObject() : shipment.getJSONObject("fromAddress");
        JSONObject to = shipment.getJSONObject("toAddress");
        JSONArray scans = new JSONArray();
        scans.put(scan(shipDate, "Shipping Label Created, USPS Awaiting Item", "Manifest", from));
        if (elapsed >= 1) {
            scans.put(scan(shipDate.plusDays(1), "Accepted at USPS Origin Facility", "InTransit", from));
        }
        if (elapsed >= 2 && elapsed < days) {
            scans.put(scan(LocalDate.now(), "In Transit to Next Facility", "InTransit", to));
        }
        if (elapsed >= days) {
            scans.put(scan(shipDate.plusDays(days), "Delivered", "Delivered", to));
        }
        JSONObject last = scans.getJSONObject(scans.length() - 1);
        JSONObject answer = new JSONObject()
                .put("packageCount", "1").put("carrier", "USPS").put("trackingNumber", trackingNumber)
                .put("status", last.getString("packageStatus"))
                .put("updatedDate", last.getString("eventDate")).put("updatedTime", last.getString("eventTime"))
                .put("shipDate", shipDate.toString())
                .put("estimatedDeliveryDate", shipDate.plusDays(days).toString())
                .put("senderAddress", from).put("destinationAddress", to)
                .put("scanDetailsList", scans);
        if (elapsed >= days) {
            answer.put("deliveryDate", last.getString("eventDate")).put("deliveryTime", last.getString("eventTime"));
        }
        reply(exchange, 200, answer);
    }

    private void manifest(HttpExchange exchange, JSONObject request) throws IOException {
        JSONArray errors = new JSONArray();
        JSONArray numbers = request.optJSONArray("parcelTrackingNumbers");
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            String shipmentId = shipmentsByTrackingNumber.get(numbers.getString(i));
            if (shipmentId == null || shipments.get(shipmentId).getJSONObject("_").getBoolean("cancelled")) {
                errors.put(errorItem("INVALID_TRACKING_NUMBER", "No open shipment has the tracking number " + numbers.getString(i) + ".",
                        "parcelTrackingNumbers"));
            }
        }
        if (numbers == null || numbers.length() == 0) {
            errors.put(errorItem("NO_TRACKING_NUMBERS", "A manifest needs the tracking numbers of its parcels.", "parcelTrackingNumbers"));
        }
        if (errors.length() > 0) {
            reply(exchange, 400, errors);
            return;
        }
        // This stub derives the manifest tracking number from a hash of the submitted numbers, and
        // the SCAN form it returns is a plain PDF text list. The real service issues the USPS form
        // and its own numbers.
        String manifestTrackingNumber = "M" + String.format("%09d", Math.abs((long) numbers.toString().hashCode()) % 1000000000L);
        JSONObject from = request.optJSONObject("fromAddress") == null ? new JSONObject() : request.getJSONObject("fromAddress");
        JSONArray street = from.optJSONArray("addressLines") == null ? new JSONArray() : from.getJSONArray("addressLines");
        List<String> lines = new ArrayList<>(Arrays.asList("USPS SCAN form " + manifestTrackingNumber + ", " + LocalDate.now(),
                from.optString("company", from.optString("name")) + ", " + street.optString(0) + ", " + from.optString("cityTown")
                        + " " + from.optString("stateProvince") + " " + from.optString("postalCode"), numbers.length() + " parcel(s):"));
        for (Object number : numbers) {
            lines.add(number.toString());
        }
        try {
            reply(exchange, 201, new JSONObject().put("manifestId", UUID.randomUUID().toString())
                    .put("manifestTrackingNumber", manifestTrackingNumber)
                    .put("Documents", new JSONArray().put(new JSONObject().put("contents",
                            Base64.getEncoder().encodeToString(StampsHandler.pdf(lines))))));
        } catch (DocumentException e) {
            error(exchange, 500, "INTERNAL_ERROR", e.getMessage(), null);
        }
    }

    private void balance(HttpExchange exchange, String accountNumber) throws IOException {
        if (!balances.containsKey(accountNumber)) {
            error(exchange, 404, "ACCOUNT_NOT_FOUND", "No account " + accountNumber + ".", "accountNumber");
            return;
        }
        reply(exchange, 200, new JSONObject().put("accountNumber", accountNumber).put("balance", balances.get(accountNumber))
                .put("currencyCode", "USD"));
    }

    /**
     * One rate: factor × (2.00 + 0.35 × pounds × zone); the zone is 1 + the difference of the ZIP codes' first
     * digits at home, 9 abroad. Special services add their fees.
     */
    private JSONObject rate(JSONObject shipment, String service, boolean deliveryCommitment) {
        JSONObject request = shipment.getJSONArray("rates").getJSONObject(0);
        Object[] serviceInfo = SERVICES.get(service);
        JSONObject to = shipment.getJSONObject("toAddress");
        JSONObject from = shipment.optJSONObject("fromAddress");
        String fromZip = from != null && !from.optString("postalCode").isEmpty() ? from.optString("postalCode") : request.optString("inductionPostalCode");
        int zone = 9;
        if (isDomestic(to)) {
            // The real USPS zone depends on the distance between three-digit ZIP prefixes. This
            // stub uses only the first digits, e.g. 1 + |0 − 9| = 10, capped at 8. International
            // destinations always get zone 9.
            zone = Math.min(8, 1 + Math.abs(digit(fromZip) - digit(to.optString("postalCode"))));
        }
        double pounds = Math.max(1, Math.ceil(ounces(shipment) / 16));
        BigDecimal base = BigDecimal.valueOf((Double) serviceInfo[1] * (2.00 + 0.35 * pounds * zone)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal total = base;
        JSONArray specialServices = new JSONArray();
        JSONArray requested = request.optJSONArray("specialServices");
        for (int i = 0; requested != null && i < requested.length(); i++) {
            JSONObject special = new JSONObject(requested.getJSONObject(i).toString());
            BigDecimal fee = fee(special);
            special.put("fee", fee);
            specialServices.put(special);
            total = total.add(fee);
        }
        JSONObject rate = new JSONObject()
                .put("carrier", "USPS")
                .put("parcelType", request.getString("parcelType"))
                .put("serviceId", service)
                .put("inductionPostalCode", fromZip)
                .put("specialServices", specialServices)
                .put("baseCharge", base)
                .put("totalCarrierCharge", total)
                .put("currencyCode", "USD")
                .put("destinationZone", String.valueOf(zone));
        int days = (Integer) serviceInfo[2];
        if (deliveryCommitment && days > 0) {
            rate.put("deliveryCommitment", new JSONObject()
                    .put("minEstimatedNumberOfDays", String.valueOf(days))
                    .put("maxEstimatedNumberOfDays", String.valueOf(days + 1))
                    .put("estimatedDeliveryDateTime", shipDate(shipment).plusDays(days).toString())
                    .put("guarantee", service.equals("EM") ? "FULL" : "NONE"));
        }
        return rate;
    }

    private static BigDecimal fee(JSONObject special) {
        String id = special.optString("specialServiceId");
        if (id.equals("DelCon")) {
            return new BigDecimal("0.00");
        } else if (id.startsWith("Sig")) {
            return new BigDecimal("2.90");
        } else if (id.startsWith("Ins")) {
            JSONArray parameters = special.optJSONArray("inputParameters");
            BigDecimal value = parameters == null ? BigDecimal.ZERO : new BigDecimal(parameters.getJSONObject(0).optString("value", "0"));
            return new BigDecimal("2.20").add(value.movePointLeft(2)).setScale(2, RoundingMode.HALF_UP);
        }
        return new BigDecimal("3.00");
    }

    /**
     * USPS tracking number: 9405, the merchant id, the sequence, and the mod 10 check digit (weights 3 and 1 from the right).
     */
    private static String trackingNumber(String merchantId, long sequence) {
        String digits = "9405" + merchantId + String.format("%010d", sequence);
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            sum += (digits.charAt(digits.length() - 1 - i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        return digits + (10 - sum % 10) % 10;
    }

    /**
     * A 4x6 label at 203 dpi: service, sender, recipient, and the tracking number as text and Code 128 barcode.
     */
    private static String label(JSONObject shipment, String serviceName, String trackingNumber) throws IOException {
        // This stub draws its own simple 4x6 image: a title, the addresses, and a Code 128 barcode
        // of the tracking number. The real API returns a USPS-approved label, so this image is not
        // a valid postage label.
        BufferedImage image = new BufferedImage(812, 1218, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        String title = "USPS " + serviceName.toUpperCase();
        int size = 44;
        while (g.getFontMetrics(new Font(Font.SANS_SERIF, Font.BOLD, size)).stringWidth(title) > image.getWidth() - 60) {
            size -= 2;
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        g.drawString(title, 30, 70);
        g.fillRect(0, 95, image.getWidth(), 6);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 26));
        int y = drawAddress(g, shipment.optJSONObject("fromAddress"), 30, 150);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
        g.drawString("SHIP TO:", 30, Math.max(y, 330) + 40);
        drawAddress(g, shipment.getJSONObject("toAddress"), 80, Math.max(y, 330) + 100);
        g.fillRect(0, 760, image.getWidth(), 6);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        g.drawString("USPS TRACKING # " + trackingNumber, 30, 810);
        BitMatrix bars = new Code128Writer().encode(trackingNumber, BarcodeFormat.CODE_128, 740, 260);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int row = 0; row < bars.getHeight(); row++) {
                if (bars.get(x, row)) {
                    image.setRGB(36 + x, 850 + row, 0);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /**
     * @return the baseline below the last line drawn
     */
    private static int drawAddress(Graphics2D g, JSONObject address, int x, int y) {
        if (address == null) {
            return y;
        }
        List<String> lines = new ArrayList<>();
        lines.add(address.optString("name"));
        lines.add(address.optString("company"));
        JSONArray addressLines = address.optJSONArray("addressLines");
        for (int i = 0; addressLines != null && i < addressLines.length(); i++) {
            lines.add(addressLines.getString(i));
        }
        lines.add((address.optString("cityTown") + " " + address.optString("stateProvince") + " " + address.optString("postalCode")).trim());
        lines.add(isDomestic(address) ? "" : address.optString("countryCode"));
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                g.drawString(line.toUpperCase(), x, y);
                y += g.getFontMetrics().getHeight();
            }
        }
        return y;
    }

    private static JSONObject scan(LocalDate date, String description, String status, JSONObject place) {
        return new JSONObject()
                .put("eventDate", date.toString())
                .put("eventTime", date.equals(LocalDate.now()) ? LocalTime.now().withNano(0).toString() : "09:00:00")
                .put("eventCity", place.optString("cityTown"))
                .put("eventStateorProvince", place.optString("stateProvince"))
                .put("postalCode", place.optString("postalCode"))
                .put("Country", place.optString("countryCode"))
                .put("scanType", status)
                .put("ScanDescription", description)
                .put("packageStatus", status);
    }

    /**
     * @return format 1 errors for the address fields a label needs
     */
    private static JSONArray missingFields(JSONObject address) {
        JSONArray errors = new JSONArray();
        if (address == null) {
            return errors.put(errorItem("MISSING_ADDRESS", "The address is missing.", "toAddress"));
        }
        JSONArray lines = address.optJSONArray("addressLines");
        if (lines == null || lines.length() == 0 || lines.optString(0).trim().isEmpty()) {
            errors.put(errorItem("MISSING_FIELD", "The address needs a street line.", "addressLines"));
        }
        if (address.optString("cityTown").trim().isEmpty()) {
            errors.put(errorItem("MISSING_FIELD", "The address needs a city.", "cityTown"));
        }
        if (isDomestic(address) && address.optString("stateProvince").trim().isEmpty()) {
            errors.put(errorItem("MISSING_FIELD", "The address needs a state.", "stateProvince"));
        }
        if (isDomestic(address) && address.optString("postalCode").trim().isEmpty()) {
            errors.put(errorItem("MISSING_FIELD", "The address needs a ZIP code.", "postalCode"));
        }
        return errors;
    }

    private static boolean isDomestic(JSONObject address) {
        String country = address.optString("countryCode");
        return country.isEmpty() || country.equalsIgnoreCase("US");
    }

    private static double ounces(JSONObject shipment) {
        JSONObject weight = shipment.getJSONObject("parcel").getJSONObject("weight");
        return weight.optDouble("weight", 0) * ("LB".equalsIgnoreCase(weight.optString("unitOfMeasurement")) ? 16 : 1);
    }

    private static int digit(String zip) {
        return zip.isEmpty() || !Character.isDigit(zip.charAt(0)) ? 0 : zip.charAt(0) - '0';
    }

    private static String option(JSONObject shipment, String name) {
        JSONArray options = shipment.optJSONArray("shipmentOptions");
        for (int i = 0; options != null && i < options.length(); i++) {
            if (name.equals(options.getJSONObject(i).optString("name"))) {
                return options.getJSONObject(i).optString("value");
            }
        }
        return null;
    }

    /**
     * @return the FUTURE_SHIPMENT_DATE option's day, or today
     */
    private static LocalDate shipDate(JSONObject shipment) {
        String date = option(shipment, "FUTURE_SHIPMENT_DATE");
        return date == null || date.isEmpty() ? LocalDate.now()
                : LocalDateTime.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).toLocalDate();
    }

    private static JSONObject withoutOwnFields(JSONObject shipment) {
        JSONObject copy = new JSONObject(shipment.toString());
        copy.remove("_");
        return copy;
    }

    private static JSONObject errorItem(String code, String message, String parameter) {
        return new JSONObject().put("errorCode", code).put("message", message).putOpt("parameter", parameter);
    }

    private static void error(HttpExchange exchange, int status, String code, String message, String parameter) throws IOException {
        reply(exchange, status, new JSONArray().put(errorItem(code, message, parameter)));
    }

    private static void reply(HttpExchange exchange, int status, Object json) throws IOException {
        StandInServer.reply(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return parameters;
    }
}
