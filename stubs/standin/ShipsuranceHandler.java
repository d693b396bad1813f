/*
 * Stand-in for the ShipSurance (DSI) insurance API, not the vendor's code: written from the project's callers
 * (com.selsavio.cordage.shipsurance: RatesRequest, RecordShipmentRequest, VoidShipmentRequest and the responses
 * they parse). Forms come in; the policy rates come back as XML, recording and voiding as "1,code[,id]" or
 * "2,error" text. Rates come from this stand-in's own table; recorded shipments are kept in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ShipsuranceHandler implements HttpHandler {

    /** carrier id (the callers' 1-based position in their carrier list), name, premium per $100 domestic, international */
    private static final String[][] RATES = {
            {"1", "USPS", "0.75", "1.60"},
            {"2", "FedEx", "0.55", "1.20"},
            {"3", "UPS", "0.55", "1.20"},
            {"4", "DHL", "0.60", "1.25"},
            {"5", "Canada Post", "0.90", "1.80"},
    };
    private static final List<String> RECORD_KEYS = Arrays.asList("extPersonSourceId", "sourceUsername",
            "sourcePassword", "extPolicyId", "personEmail", "extShipmentTypeId", "extCarrierId", "carrierServiceName",
            "shipmentDate", "declaredValue", "packageDescription");
    private static final List<String> ACCOUNT_KEYS = Arrays.asList("extPersonSourceId", "sourceUsername",
            "sourcePassword", "extPolicyId", "personEmail");

    private final AtomicInteger nextId = new AtomicInteger(5001);
    /** recorded shipment id → policy it was recorded under; voided ones are removed */
    private final Map<String, String> recorded = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        switch (page) {
            case "dsi_xml_policyRates.aspx":
                StandInServer.reply(exchange, 200, "text/xml", rates(form).getBytes(StandardCharsets.UTF_8));
                break;
            case "dsi_recordShipment.aspx":
                StandInServer.reply(exchange, 200, "text/plain", record(form).getBytes(StandardCharsets.UTF_8));
                break;
            case "dsi_voidRecordShipment.aspx":
                StandInServer.reply(exchange, 200, "text/plain", voidRecord(form).getBytes(StandardCharsets.UTF_8));
                break;
            default:
                StandInServer.reply(exchange, 404, "text/plain", ("No page " + page).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String rates(Map<String, String> form) {
        String error = missing(form, ACCOUNT_KEYS);
        if (error == null && !form.get("personEmail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error = "No policy holder with email " + form.get("personEmail");
        }
        if (error != null) {
            return "<errorResponse><responseError>" + error + "</responseError></errorResponse>";
        }
        StringBuilder xml = new StringBuilder("<rateRequest><coverages>");
        for (String[] carrier : RATES) {
            xml.append(coverage(carrier, carrier[2], "DOM")).append(coverage(carrier, carrier[3], "INTL"));
        }
        return xml.append("</coverages></rateRequest>").toString();
    }

    private static String coverage(String[] carrier, String premium, String destination) {
        return "<coverageDetail><extCarrierId>" + carrier[0] + "</extCarrierId><carrierName>" + carrier[1]
                + "</carrierName><premium>" + premium + "</premium><carrierServiceDestination>" + destination
                + "</carrierServiceDestination></coverageDetail>";
    }

    private String record(Map<String, String> form) {
        String error = missing(form, RECORD_KEYS);
        if (error != null) {
            return "2," + error;
        }
        if (!form.get("extCarrierId").matches("[1-9]\\d*") || Integer.parseInt(form.get("extCarrierId")) > RATES.length) {
            return "2,Unknown carrier " + form.get("extCarrierId");
        }
        if (!form.get("declaredValue").matches("\\d+(\\.\\d+)?") || Double.parseDouble(form.get("declaredValue")) <= 0) {
            return "2,Invalid declared value " + form.get("declaredValue");
        }
        String id = String.valueOf(nextId.getAndIncrement());
        recorded.put(id, form.get("extPolicyId"));
        return "1,Recorded," + id;
    }

    private String voidRecord(Map<String, String> form) {
        String error = missing(form, Arrays.asList("extPersonSourceId", "sourceUsername", "sourcePassword",
                "extPolicyId", "personEmail", "recordedShipmentId", "extRSVoidReasonId"));
        if (error != null) {
            return "2," + error;
        }
        if (!form.get("extRSVoidReasonId").matches("[12]")) {
            return "2,Invalid void reason " + form.get("extRSVoidReasonId");
        }
        if (!recorded.remove(form.get("recordedShipmentId"), form.get("extPolicyId"))) {
            return "2,No recorded shipment " + form.get("recordedShipmentId") + " under policy " + form.get("extPolicyId");
        }
        return "1,Voided";
    }

    private static String missing(Map<String, String> form, List<String> keys) {
        for (String key : keys) {
            if (form.getOrDefault(key, "").isEmpty()) {
                return "Missing " + key;
            }
        }
        return null;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (!pair.isEmpty()) {
                String[] keyValue = pair.split("=", 2);
                form.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
            }
        }
        return form;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}
