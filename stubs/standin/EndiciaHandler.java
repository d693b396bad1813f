/*
 * Stand-in for Endicia's label server (/LabelService/EwsLabelService.asmx/<Op>XML, the XML in a form field) and its
 * ELS services (/ELS/ELSServices.cfc?wsdl&method=<Op>, the XML in XMLInput), not Endicia's code: written from the
 * project's callers (endicia.EndiciaRequest and the endicia.ws requests and parsers). A sign-up opens an account
 * whose number is also the confirmation number (the real service mails the number); card data is never kept. Each
 * account keeps its pass phrase and balance; postage purchases are declined unless a test sets acceptPurchases.
 * Rates come from one formula (weight, a zone from the ZIP codes, a factor per mail class, fees per service); the
 * international classes include the International Consolidator's (IPA, ISAL, CommercialePacket, CONSINTL). A
 * label gets a PIC with the USPS check digit and a 4x6 PNG drawn from the request; it debits the balance unless
 * Test="YES", and is refused when address validation is asked for and the ZIP code is outside the state's ZIP area.
 * Refunds credit a label's postage back; SCAN forms are PDFs listing the PICs. Labels are told to the USPS stand-in
 * so they can be tracked. The Cubic mail piece shape (Express 1's Flat Rate Select) is Priority Mail priced by the
 * cubic feet of its dimensions (at most 0.5). Express 1's Endicia-style port asks an instance of its own (answer).
 */
package standin;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class EndiciaHandler implements HttpHandler {

    /** Postage purchases are declined unless a test's own call sets this. */
    public static volatile boolean acceptPurchases = false;

    /** Mail class → price factor, most ounces, name. */
    private static final Map<String, Object[]> MAIL_CLASSES = new HashMap<>();
    private static final String[] DOMESTIC = {"First", "Priority", "PriorityExpress", "ParcelSelect", "MediaMail", "LibraryMail"};
    private static final String[] INTERNATIONAL = {"FirstClassPackageInternationalService", "PriorityMailInternational",
            "PriorityMailExpressInternational", "GXG", "IPA", "ISAL", "CommercialePacket", "CONSINTL"};

    static {
        MAIL_CLASSES.put("First", new Object[]{0.9, 15.99, "First-Class Mail"});
        MAIL_CLASSES.put("Priority", new Object[]{1.6, 1120.0, "Priority Mail"});
        MAIL_CLASSES.put("PriorityExpress", new Object[]{4.0, 1120.0, "Priority Mail Express"});
        MAIL_CLASSES.put("ParcelSelect", new Object[]{1.2, 1120.0, "Parcel Select"});
        MAIL_CLASSES.put("MediaMail", new Object[]{0.8, 1120.0, "Media Mail"});
        MAIL_CLASSES.put("LibraryMail", new Object[]{0.75, 1120.0, "Library Mail"});
        MAIL_CLASSES.put("FirstClassPackageInternationalService", new Object[]{2.5, 64.0, "First-Class Package International Service"});
        MAIL_CLASSES.put("PriorityMailInternational", new Object[]{4.5, 1120.0, "Priority Mail International"});
        MAIL_CLASSES.put("PriorityMailExpressInternational", new Object[]{6.0, 1120.0, "Priority Mail Express International"});
        MAIL_CLASSES.put("GXG", new Object[]{9.0, 1120.0, "Global Express Guaranteed"});
        MAIL_CLASSES.put("IPA", new Object[]{3.0, 64.0, "International Priority Airmail"});
        MAIL_CLASSES.put("ISAL", new Object[]{2.0, 64.0, "International Surface Air Lift"});
        MAIL_CLASSES.put("CommercialePacket", new Object[]{2.2, 70.4, "ePacket"});
        MAIL_CLASSES.put("CONSINTL", new Object[]{3.5, 1120.0, "Consolidator International"});
    }

    private static class Account {
        String passPhrase;
        BigDecimal balance = new BigDecimal("0.00");
    }

    private static class Label {
        String account;
        BigDecimal postage;
        boolean sample;
        boolean refunded;
        String scanForm;
    }

    /**
     * Accounts and labels live only in this object's memory and are lost with it, whereas the real
     * service keeps them on its side.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Label> labels = new HashMap<>();
    private long sequence;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = UspsHandler.query(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
        Element request;
        try {
            request = DocumentHelper.parseText(form.isEmpty() ? "" : form.values().iterator().next()).getRootElement();
        } catch (org.dom4j.DocumentException e) {
            StandInServer.reply(exchange, 400, "text/plain", ("Not XML: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String op = path.startsWith("/ELS/") ? UspsHandler.query(exchange.getRequestURI().getRawQuery()).getOrDefault("method", "")
                : path.substring(path.lastIndexOf('/') + 1);
        Document reply = answer(op, request);
        if (reply == null) {
            StandInServer.reply(exchange, 404, "text/plain", ("No operation " + op).getBytes(StandardCharsets.UTF_8));
            return;
        }
        UspsHandler.reply(exchange, reply);
    }

    /**
     * @return the reply to an operation's request, null for an unknown operation; Express 1's Endicia-style port
     * answers from an instance of its own
     */
    public synchronized Document answer(String op, Element request) throws IOException {
        switch (op) {
            case "UserSignup":
                return signUp(request);
            case "ChangePassPhraseXML":
                return changePassPhrase(request);
            case "GetAccountStatusXML":
                return accountStatus(request);
            case "BuyPostageXML":
                return buyPostage(request);
            case "CalculatePostageRatesXML":
                return rates(request);
            case "GetPostageLabelXML":
                return label(request);
            case "RefundRequest":
                return refund(request);
            case "SCANRequest":
                return scanForm(request);
            default:
                return null;
        }
    }

    /**
     * Opens an account whose payment another party has taken (Express 1's sign-up pages); an open one is kept.
     */
    public synchronized void open(String accountId, String passPhrase) {
        if (!accounts.containsKey(accountId)) {
            Account account = new Account();
            account.passPhrase = passPhrase;
            accounts.put(accountId, account);
        }
    }

    private Document signUp(Element request) {
        for (String field : new String[]{"EmailAddress", "WebPassword", "PassPhrase", "PhysicalZipCode"}) {
            if (text(request, field).isEmpty()) {
                return elsError("UserSignupResponse", field + " is required.");
            }
        }
        String accountNumber = String.valueOf(2500001 + accounts.size());
        Account account = new Account();
        account.passPhrase = text(request, "PassPhrase");
        accounts.put(accountNumber, account);
        Document reply = DocumentHelper.createDocument();
        reply.addElement("UserSignupResponse").addElement("ConfirmationNumber").addText(accountNumber);
        return reply;
    }

    private Document changePassPhrase(Element request) {
        Element intermediary = request.element("CertifiedIntermediary");
        Document error = authError("ChangePassPhraseRequestResponse", text(intermediary, "AccountID"), text(intermediary, "PassPhrase"));
        if (error != null) {
            return error;
        }
        if (text(request, "NewPassPhrase").length() < 5) {
            return labelServerError("ChangePassPhraseRequestResponse", "1001", "The new pass phrase needs at least 5 characters.");
        }
        accounts.get(text(intermediary, "AccountID")).passPhrase = text(request, "NewPassPhrase");
        return ok("ChangePassPhraseRequestResponse");
    }

    private Document accountStatus(Element request) {
        Element intermediary = request.element("CertifiedIntermediary");
        Document error = authError("AccountStatusResponse", text(intermediary, "AccountID"), text(intermediary, "PassPhrase"));
        return error != null ? error : withBalance(ok("AccountStatusResponse"), text(intermediary, "AccountID"));
    }

    private Document buyPostage(Element request) {
        Element intermediary = request.element("CertifiedIntermediary");
        String accountId = text(intermediary, "AccountID");
        Document error = authError("RecreditRequestResponse", accountId, text(intermediary, "PassPhrase"));
        if (error != null) {
            return error;
        }
        BigDecimal amount = new BigDecimal(UspsHandler.parse(text(request, "RecreditAmount")));
        if (amount.signum() <= 0) {
            return withBalance(labelServerError("RecreditRequestResponse", "1001", "The amount must be a positive number of dollars."), accountId);
        }
        // Every purchase is declined by default, whereas the real service charges the account's
        // payment method and credits the balance.
        if (!acceptPurchases) {
            return withBalance(labelServerError("RecreditRequestResponse", "1002",
                    "The purchase of " + amount + " USD of postage was declined."), accountId);
        }
        Account account = accounts.get(accountId);
        account.balance = account.balance.add(amount).setScale(2, RoundingMode.HALF_UP);
        return withBalance(ok("RecreditRequestResponse"), accountId);
    }

    private Document rates(Element request) {
        Element intermediary = request.element("CertifiedIntermediary");
        Document error = authError("PostageRatesResponse", text(intermediary, "AccountID"), text(intermediary, "PassPhrase"));
        if (error != null) {
            return error;
        }
        double ounces = UspsHandler.parse(text(request, "WeightOz"));
        if (ounces <= 0 || ounces > 1120) {
            return labelServerError("PostageRatesResponse", "1001", "WeightOz must be more than 0 and at most 1120.");
        } else if (cubicError(request) != null) {
            return labelServerError("PostageRatesResponse", "1001", cubicError(request));
        }
        Document reply = ok("PostageRatesResponse");
        for (String mailClass : "International".equals(text(request, "MailClass")) ? INTERNATIONAL : DOMESTIC) {
            if (ounces <= (Double) MAIL_CLASSES.get(mailClass)[1] && (!"Cubic".equals(text(request, "MailpieceShape")) || mailClass.equals("Priority"))) {
                BigDecimal postage = postage(mailClass, ounces, request);
                BigDecimal fees = fees(request.element("Services"), text(request, "InsuredValue"));
                Element price = reply.getRootElement().addElement("PostagePrice").addAttribute("TotalAmount", postage.add(fees).toString());
                price.addElement("MailClass").addText(mailClass);
                price.addElement("Postage").addAttribute("TotalAmount", postage.toString())
                        .addElement("MailService").addText((String) MAIL_CLASSES.get(mailClass)[2]);
                price.addElement("Fees").addAttribute("TotalAmount", fees.toString());
            }
        }
        return reply;
    }

    private Document label(Element request) throws IOException {
        String accountId = text(request, "AccountID");
        Document error = authError("LabelRequestResponse", accountId, text(request, "PassPhrase"));
        if (error != null) {
            return error;
        }
        String mailClass = text(request, "MailClass");
        double ounces = UspsHandler.parse(text(request, "WeightOz"));
        if (!MAIL_CLASSES.containsKey(mailClass)) {
            return labelServerError("LabelRequestResponse", "1001", "MailClass " + mailClass + " is not available.");
        }
        if (ounces <= 0 || ounces > (Double) MAIL_CLASSES.get(mailClass)[1]) {
            return labelServerError("LabelRequestResponse", "1001", "WeightOz " + text(request, "WeightOz") + " is not allowed for " + mailClass + ".");
        } else if (cubicError(request) != null) {
            return labelServerError("LabelRequestResponse", "1001", cubicError(request));
        }
        boolean domestic = text(request, "ToCountryCode").isEmpty() || text(request, "ToCountryCode").equals("US");
        if (domestic && "true".equalsIgnoreCase(text(request, "ValidateAddress"))) {
            // Only the ZIP code is checked against the state's ZIP area here, whereas real address
            // validation matches the whole address against USPS address data.
            String area = UspsHandler.zipAreaError(text(request, "ToState"), text(request, "ToPostalCode"));
            if (area != null) {
                return labelServerError("LabelRequestResponse", "1001", area);
            }
        }
        Label label = new Label();
        label.account = accountId;
        label.sample = "YES".equalsIgnoreCase(request.attributeValue("Test"));
        label.postage = postage(mailClass, ounces, request).add(fees(request.element("Services"), text(request, "InsuredValue")));
        Account account = accounts.get(accountId);
        if (!label.sample && account.balance.compareTo(label.postage) < 0) {
            return labelServerError("LabelRequestResponse", "12503", "Insufficient postage: the label costs " + label.postage
                    + " USD, the balance is " + account.balance + " USD.");
        }
        if (!label.sample) {
            account.balance = account.balance.subtract(label.postage);
        }
        String pic = UspsHandler.withCheckDigit("940011" + String.format("%07d", Long.parseLong(accountId) % 10000000) + String.format("%08d", ++sequence));
        labels.put(pic, label);
        UspsHandler.labelMade(pic, text(request, "FromCity"), text(request, "FromState"), text(request, "FromPostalCode"));

        BufferedImage image = new BufferedImage(812, 1218, BufferedImage.TYPE_BYTE_GRAY);
        UspsHandler.drawLabel(image, 0, 0, 812, 1218, (label.sample ? "SAMPLE - " : "") + MAIL_CLASSES.get(mailClass)[2].toString().toUpperCase(),
                new String[]{text(request, "FromName"), text(request, "FromCompany"), text(request, "ReturnAddress1"),
                        text(request, "FromCity") + " " + text(request, "FromState") + " " + text(request, "FromPostalCode")},
                new String[]{text(request, "ToName"), text(request, "ToCompany"), text(request, "ToAddress1"), text(request, "ToAddress2"),
                        text(request, "ToCity") + " " + text(request, "ToState") + " " + text(request, "ToPostalCode"),
                        domestic ? "" : text(request, "ToCountry")},
                pic);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        Document reply = ok("LabelRequestResponse");
        Element response = reply.getRootElement();
        response.addElement("Base64LabelImage").addText(Base64.getEncoder().encodeToString(png.toByteArray()));
        response.addElement("PIC").addText(pic);
        response.addElement("TrackingNumber").addText(pic);
        response.addElement("FinalPostage").addText(label.postage.toString());
        response.addElement("PostmarkDate").addText(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        response.addElement("PostageBalance").addText(account.balance.toString());
        return reply;
    }

    private Document refund(Element request) {
        String accountId = text(request, "AccountID");
        Document error = authError("RefundResponse", accountId, text(request, "PassPhrase"));
        if (error != null) {
            return error;
        }
        List<String> pics = pics(request.element("RefundList"));
        for (String pic : pics) {
            Label label = labels.get(pic);
            if (label == null || !label.account.equals(accountId)) {
                return elsError("RefundResponse", "PIC " + pic + " was not printed by account " + accountId + ".");
            } else if (label.refunded) {
                return elsError("RefundResponse", "PIC " + pic + " has already been refunded.");
            }
        }
        for (String pic : pics) {
            Label label = labels.get(pic);
            label.refunded = true;
            if (!label.sample) {
                Account account = accounts.get(accountId);
                // The postage is credited back at once here, whereas a real refund is reviewed and
                // credited only after some days.
                account.balance = account.balance.add(label.postage);
            }
        }
        Document reply = DocumentHelper.createDocument();
        reply.addElement("RefundResponse");
        return reply;
    }

    private Document scanForm(Element request) {
        String accountId = text(request, "AccountID");
        Document error = authError("SCANResponse", accountId, text(request, "PassPhrase"));
        if (error != null) {
            return error;
        }
        List<String> pics = pics(request.element("SCANList"));
        if (pics.isEmpty()) {
            return elsError("SCANResponse", "There are no PIC numbers for the SCAN form.");
        }
        for (String pic : pics) {
            Label label = labels.get(pic);
            if (label == null || !label.account.equals(accountId) || label.refunded) {
                return elsError("SCANResponse", "PIC " + pic + " is not a label of account " + accountId + " that can be mailed.");
            } else if (label.scanForm != null) {
                return elsError("SCANResponse", "PIC " + pic + " is already on SCAN form " + label.scanForm + ".");
            }
        }
        String formId = String.format("%s%06d", accountId, ++sequence);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        com.lowagie.text.Document document = new com.lowagie.text.Document();
        try {
            PdfWriter.getInstance(document, pdf);
            document.open();
            // The PDF holds plain text lines only, without the barcode that the carrier scans on a
            // real SCAN form.
            document.add(new Paragraph("USPS PS Form " + text(request, "FormType") + " SCAN form " + formId));
            document.add(new Paragraph(text(request, "FromName") + ", " + text(request, "FromAddress") + ", " + text(request, "FromCity")
                    + " " + text(request, "FromState") + " " + text(request, "FromZipCode")));
            document.add(new Paragraph(pics.size() + " package(s), " + LocalDate.now()));
            for (String pic : pics) {
                document.add(new Paragraph(pic));
                labels.get(pic).scanForm = formId;
            }
            document.close();
        } catch (DocumentException e) {
            return elsError("SCANResponse", e.getMessage());
        }
        Document reply = DocumentHelper.createDocument();
        Element response = reply.addElement("SCANResponse");
        response.addElement("SCANForm").addText(Base64.getEncoder().encodeToString(pdf.toByteArray()));
        response.addElement("SubmissionID").addText(formId);
        return reply;
    }

    /**
     * factor × (2.00 + 0.35 × pounds × zone); the zone is 1 + the difference of the ZIP codes' first digits at home,
     * 9 abroad.
     */
    private static BigDecimal postage(String mailClass, double ounces, Element request) {
        String from = text(request, "FromPostalCode");
        String to = text(request, "ToPostalCode");
        int zone = 9;
        if (!from.isEmpty() && !to.isEmpty() && (text(request, "ToCountryCode").isEmpty() || text(request, "ToCountryCode").equals("US"))) {
            // Zones here come from the first ZIP digit and are capped at 8, whereas real zones
            // come from the USPS zone chart keyed by three-digit ZIP prefixes.
            zone = Math.min(8, 1 + Math.abs(from.charAt(0) - to.charAt(0)));
        }
        if ("Cubic".equals(text(request, "MailpieceShape"))) {
            // Cubic postage here grows linearly with cubic feet and zone, whereas USPS cubic
            // prices are fixed per tier of tenths of a cubic foot and per zone.
            return BigDecimal.valueOf(2.50 + 6.00 * cubicFeet(request) * zone).setScale(2, RoundingMode.HALF_UP);
        }
        double pounds = Math.max(1, Math.ceil(ounces / 16));
        // Real postage comes from USPS price tables by weight and zone, not from this formula.
        return BigDecimal.valueOf((Double) MAIL_CLASSES.get(mailClass)[0] * (2.00 + 0.35 * pounds * zone)).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * @return the cubic feet of the mail piece's dimensions, up to tenths
     */
    private static double cubicFeet(Element request) {
        Element dimensions = request.element("MailpieceDimensions");
        return Math.ceil(UspsHandler.parse(text(dimensions, "Length")) * UspsHandler.parse(text(dimensions, "Width"))
                * UspsHandler.parse(text(dimensions, "Height")) / 1728 * 10) / 10;
    }

    /**
     * @return why a Cubic mail piece (Express 1's Flat Rate Select: Priority Mail priced by cubic feet) can't be
     * priced, null when it can or the piece is not cubic
     */
    private static String cubicError(Element request) {
        if (!"Cubic".equals(text(request, "MailpieceShape"))) {
            return null;
        } else if (cubicFeet(request) <= 0) {
            return "The Cubic mail piece shape needs the MailpieceDimensions.";
        } else if (cubicFeet(request) > 0.5 || UspsHandler.parse(text(request, "WeightOz")) > 320) {
            return "Cubic pricing takes at most 0.5 cubic feet and 20 lbs; the mail piece has " + cubicFeet(request) + " cubic feet.";
        }
        return null;
    }

    private static BigDecimal fees(Element services, String insuredValue) {
        BigDecimal fees = new BigDecimal("0.00");
        if (services != null) {
            if ("ON".equals(services.attributeValue("SignatureConfirmation"))) {
                fees = fees.add(new BigDecimal("2.90"));
            }
            if ("ON".equals(services.attributeValue("AdultSignature"))) {
                fees = fees.add(new BigDecimal("5.50"));
            }
            if ("ON".equals(services.attributeValue("ElectronicReturnReceipt"))) {
                fees = fees.add(new BigDecimal("1.50"));
            }
            if ("Endicia".equals(services.attributeValue("InsuredMail"))) {
                // Insurance here costs 2.20 plus 1% of the insured value, whereas the real
                // insurance fee follows a schedule by value band.
                fees = fees.add(new BigDecimal("2.20")).add(BigDecimal.valueOf(UspsHandler.parse(insuredValue)).movePointLeft(2));
            }
        }
        return fees.setScale(2, RoundingMode.HALF_UP);
    }

    private static List<String> pics(Element list) {
        List<String> pics = new ArrayList<>();
        for (Object pic : list == null ? new ArrayList<>() : list.elements("PICNumber")) {
            pics.add(((Element) pic).getTextTrim());
        }
        return pics;
    }

    /**
     * @return the error reply when the account is unknown or the pass phrase is wrong, else null
     */
    private Document authError(String root, String accountId, String passPhrase) {
        Account account = accounts.get(accountId);
        boolean els = root.equals("RefundResponse") || root.equals("SCANResponse");
        if (account == null) {
            return els ? elsError(root, "Invalid account number " + accountId + ".") : labelServerError(root, "12101", "Invalid account number.");
        } else if (!account.passPhrase.equals(passPhrase)) {
            return els ? elsError(root, "Invalid pass phrase.") : labelServerError(root, "12507", "Invalid pass phrase.");
        }
        return null;
    }

    private Document withBalance(Document reply, String accountId) {
        Element intermediary = reply.getRootElement().addElement("CertifiedIntermediary");
        intermediary.addElement("AccountID").addText(accountId);
        intermediary.addElement("PostageBalance").addText(accounts.get(accountId).balance.toString());
        return reply;
    }

    private static Document ok(String root) {
        Document reply = DocumentHelper.createDocument();
        reply.addElement(root).addElement("Status").addText("0");
        return reply;
    }

    private static Document labelServerError(String root, String status, String message) {
        Document reply = DocumentHelper.createDocument();
        Element response = reply.addElement(root);
        response.addElement("Status").addText(status);
        response.addElement("ErrorMessage").addText(message);
        return reply;
    }

    private static Document elsError(String root, String message) {
        Document reply = DocumentHelper.createDocument();
        reply.addElement(root).addElement("ErrorMsg").addText(message);
        return reply;
    }

    private static String text(Element parent, String name) {
        String text = parent == null ? null : parent.elementTextTrim(name);
        return text == null ? "" : text;
    }
}
