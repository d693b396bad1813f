/*
 * Stand-in for USPS Web Tools (ShippingAPI.dll?API=...&XML=...), not the Postal Service's code: written from the
 * project's callers (usps.USPSRequest, USPSShipper, TrackResponse and TrackInfo). DeliveryConfirmationV3 and
 * SignatureConfirmationV3 answer a confirmation number with the USPS check digit and a TIF label, ExpressMailLabel
 * an Express Mail number with its S10 check digit and a GIF label; the images are drawn from the request where the
 * callers' cutter crops them, and the To address comes back standardized (upper case). A ZIP code outside its
 * state's ZIP area is refused. TrackV2 reports the latest event of each label made here or by the Endicia or
 * Stamps.com stand-in, from the days since it was made.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UspsHandler implements HttpHandler {

    /** The states of each ZIP code first digit's area. */
    private static final String[] ZIP_AREAS = {
            "CT MA ME NH NJ PR RI VT VI", "DE NY PA", "DC MD NC SC VA WV", "AL FL GA MS TN", "IN KY MI OH",
            "IA MN MT ND SD WI", "IL KS MO NE", "AR LA OK TX", "AZ CO ID NM NV UT WY", "AK AS CA GU HI OR WA"};
    private static final String[] EVENTS = {"Shipping Label Created", "Accepted at USPS Origin Facility", "In Transit to Destination"};
    private static final List<String> SERVICE_TYPES = Arrays.asList("Priority", "First Class", "Parcel Post", "Media Mail", "Library Mail");

    /** Labels made by this stand-in and the Endicia and Stamps.com ones: number → origin city, state, ZIP code and when it was made. */
    private static final Map<String, Object[]> LABELS = new ConcurrentHashMap<>();

    private long sequence;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().close();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Element request;
        try {
            request = DocumentHelper.parseText(query.getOrDefault("XML", "")).getRootElement();
        } catch (DocumentException e) {
            reply(exchange, error("XML syntax error: " + e.getMessage()));
            return;
        }
        String api = query.getOrDefault("API", "");
        if (request.attributeValue("USERID", "").isEmpty()) {
            reply(exchange, error("Authorization failure: no USERID."));
        } else if (api.equals("TrackV2")) {
            reply(exchange, track(request));
        } else if (api.equals("DeliveryConfirmationV3") || api.equals("SignatureConfirmationV3") || api.equals("ExpressMailLabel")) {
            reply(exchange, label(api, request));
        } else {
            reply(exchange, error("API " + api + " is not available."));
        }
    }

    private synchronized Document label(String api, Element request) throws IOException {
        boolean express = api.equals("ExpressMailLabel");
        String toState = request.elementTextTrim("ToState");
        String toZip = request.elementTextTrim("ToZip5");
        if (!express && !SERVICE_TYPES.contains(request.elementTextTrim("ServiceType"))) {
            return error("Invalid ServiceType " + request.elementTextTrim("ServiceType") + ".");
        }
        if (parse(request.elementTextTrim("WeightInOunces")) <= 0) {
            return error("Please enter the package weight.");
        }
        String area = zipAreaError(toState, toZip);
        if (area != null) {
            return error(area);
        }
        String number;
        if (express) {
            number = s10("EM", ++sequence);
        } else {
            number = withCheckDigit((api.startsWith("Signature") ? "9102" : "9101") + "0100" + String.format("%013d", ++sequence));
        }
        LABELS.put(number, new Object[]{request.elementTextTrim("FromCity"), request.elementTextTrim("FromState"),
                request.elementTextTrim("FromZip5"), LocalDateTime.now()});
        String toName = express ? request.elementTextTrim("ToFirstName") + " " + request.elementTextTrim("ToLastName")
                : request.elementTextTrim("ToName");
        String fromName = express ? request.elementTextTrim("FromFirstName") + " " + request.elementTextTrim("FromLastName")
                : request.elementTextTrim("FromName");
        String[] from = {fromName, request.elementTextTrim("FromFirm"), request.elementTextTrim("FromAddress1"),
                request.elementTextTrim("FromAddress2"), request.elementTextTrim("FromCity") + " " + request.elementTextTrim("FromState")
                + " " + request.elementTextTrim("FromZip5")};
        String[] to = {toName, request.elementTextTrim("ToFirm"), request.elementTextTrim("ToAddress1"), request.elementTextTrim("ToAddress2"),
                request.elementTextTrim("ToCity") + " " + toState + " " + toZip};
        // the callers crop 1200x800 at (143,118), or (148,134) for Express Mail
        BufferedImage image = new BufferedImage(1400, 1000, BufferedImage.TYPE_BYTE_GRAY);
        drawLabel(image, express ? 148 : 143, express ? 134 : 118, 1200, 800,
                express ? "EXPRESS MAIL - NO POSTAGE" : request.elementTextTrim("ServiceType").toUpperCase() + " - NO POSTAGE", from, to, number);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, express ? "gif" : "tiff", bytes);

        String root = request.getName().replaceFirst("Request$", "Response");
        Document reply = DocumentHelper.createDocument();
        Element response = reply.addElement(root);
        response.addElement(express ? "EMConfirmationNumber" : api.startsWith("Signature") ? "SignatureConfirmationNumber" : "DeliveryConfirmationNumber")
                .addText(number);
        response.addElement(express ? "EMLabel" : api.startsWith("Signature") ? "SignatureConfirmationLabel" : "DeliveryConfirmationLabel")
                .addText(Base64.getEncoder().encodeToString(bytes.toByteArray()));
        for (String field : express ? new String[]{"ToFirstName", "ToLastName", "ToFirm", "ToAddress1", "ToAddress2", "ToCity", "ToState", "ToZip5", "ToZip4"}
                : new String[]{"ToName", "ToFirm", "ToAddress1", "ToAddress2", "ToCity", "ToState", "ToZip5", "ToZip4"}) {
            response.addElement(field).addText(request.elementTextTrim(field) == null ? "" : request.elementTextTrim(field).toUpperCase(Locale.US));
        }
        return reply;
    }

    private static Document track(Element request) {
        Document reply = DocumentHelper.createDocument();
        Element response = reply.addElement("TrackResponse");
        for (Object o : request.elements("TrackID")) {
            String id = ((Element) o).attributeValue("ID");
            Element info = response.addElement("TrackInfo").addAttribute("ID", id);
            List<Object[]> events = events(id);
            if (events == null) {
                info.addElement("Error").addElement("Description").addText("No record of tracking number " + id + ".");
                continue;
            }
            Object[] latest = events.get(events.size() - 1);
            LocalDateTime when = (LocalDateTime) latest[1];
            Element summary = info.addElement("TrackSummary");
            summary.addElement("EventTime").addText(when.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)).toLowerCase(Locale.US));
            summary.addElement("EventDate").addText(when.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)));
            summary.addElement("Event").addText((String) latest[0]);
            summary.addElement("EventCity").addText(String.valueOf(latest[2]).toUpperCase(Locale.US));
            summary.addElement("EventState").addText(String.valueOf(latest[3]));
            summary.addElement("EventZIPCode").addText(String.valueOf(latest[4]));
            summary.addElement("EventCountry");
        }
        return reply;
    }

    /**
     * @return the events of a label made here or told by another stand-in, oldest first, one more each day since it
     * was made: {event, time, origin city, state, ZIP code}; null when the number is unknown
     */
    static List<Object[]> events(String number) {
        Object[] label = LABELS.get(number);
        if (label == null) {
            return null;
        }
        LocalDateTime made = (LocalDateTime) label[3];
        int days = (int) Math.min(EVENTS.length - 1, ChronoUnit.DAYS.between(made.toLocalDate(), LocalDateTime.now().toLocalDate()));
        List<Object[]> events = new ArrayList<>();
        for (int day = 0; day <= days; day++) {
            events.add(new Object[]{EVENTS[day], day == 0 ? made : made.toLocalDate().plusDays(day).atTime(9, 0), label[0], label[1], label[2]});
        }
        return events;
    }

    /**
     * Tells the tracking stand-in of a label made elsewhere (the Endicia and Stamps.com stand-ins).
     */
    static void labelMade(String number, String city, String state, String zip) {
        LABELS.put(number, new Object[]{city, state, zip, LocalDateTime.now()});
    }

    /**
     * @return why the ZIP code is not in the state's ZIP area, or null when it is or the state is not known here
     */
    static String zipAreaError(String state, String zip) {
        if (zip == null || !zip.matches("\\d{5}")) {
            return "Please enter a valid 5-digit ZIP code.";
        }
        String code = String.valueOf(state).toUpperCase(Locale.US);
        boolean known = false;
        for (String area : ZIP_AREAS) {
            known |= Arrays.asList(area.split(" ")).contains(code);
        }
        if (known && !Arrays.asList(ZIP_AREAS[zip.charAt(0) - '0'].split(" ")).contains(code)) {
            return "Address not found: ZIP code " + zip + " is not in " + state + ".";
        }
        return null;
    }

    /**
     * @return the digits followed by the USPS mod 10 check digit (weights 3 and 1 from the right)
     */
    static String withCheckDigit(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            sum += (digits.charAt(digits.length() - 1 - i) - '0') * (i % 2 == 0 ? 3 : 1);
        }
        return digits + (10 - sum % 10) % 10;
    }

    /**
     * @return an S10 number: prefix, 8 digits, the mod 11 check digit, US
     */
    static String s10(String prefix, long serial) {
        String digits = String.format("%08d", serial % 100000000);
        int[] weights = {8, 6, 4, 2, 3, 5, 9, 7};
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += (digits.charAt(i) - '0') * weights[i];
        }
        int check = 11 - sum % 11;
        return prefix + digits + (check == 10 ? 0 : check == 11 ? 5 : check) + "US";
    }

    /**
     * Draws a label into the box (x, y, width, height): service, sender, recipient, and the number as text and
     * Code 128 barcode.
     */
    static void drawLabel(BufferedImage image, int x, int y, int width, int height, String service, String[] from, String[] to, String number) {
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString(service, x + 30, y + 60);
        g.fillRect(x, y + 80, width, 5);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
        int line = y + 120;
        for (String text : from) {
            if (text != null && !text.trim().isEmpty()) {
                g.drawString(text.trim().toUpperCase(Locale.US), x + 30, line);
                line += 28;
            }
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        line += 30;
        g.drawString("SHIP TO:", x + 30, line);
        for (String text : to) {
            if (text != null && !text.trim().isEmpty()) {
                line += 36;
                g.drawString(text.trim().toUpperCase(Locale.US), x + 90, line);
            }
        }
        int barHeight = height / 6;
        int barTop = y + height - barHeight - 70;
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        g.drawString("TRACKING # " + number, x + 30, barTop - 20);
        BitMatrix bars = new Code128Writer().encode(number, BarcodeFormat.CODE_128, width - 80, barHeight);
        for (int bx = 0; bx < bars.getWidth(); bx++) {
            for (int by = 0; by < bars.getHeight(); by++) {
                if (bars.get(bx, by)) {
                    image.setRGB(x + 40 + bx, barTop + by, 0);
                }
            }
        }
        g.dispose();
    }

    static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            parameters.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return parameters;
    }

    private static Document error(String description) {
        Document reply = DocumentHelper.createDocument();
        Element error = reply.addElement("Error");
        error.addElement("Description").addText(description);
        return reply;
    }

    static void reply(HttpExchange exchange, Document reply) throws IOException {
        StandInServer.reply(exchange, 200, "text/xml", reply.asXML().getBytes(StandardCharsets.UTF_8));
    }
}
