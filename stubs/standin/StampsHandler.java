/*
 * Stand-in for the Stamps.com download server of labels, customs forms and SCAN forms, not Stamps.com's code: written
 * from the project's callers (stamps.StampsShipModule.downloadLabel, stamps.ws.ScanForm). The Stamps.com stand-in
 * (StampsServer) puts what a document shows into its URL, so this handler draws each document from the URL alone:
 * /swsim/labels/ID.png a 4x6 PNG label (a larger image with the label where the callers crop a CN22 layout, 6x4 for
 * the rotated CN22 layout), /swsim/labels/ID.pdf the same as PDF, /swsim/customs/ID.pdf a CP72 customs declaration,
 * /swsim/scanforms/ID.pdf a USPS SCAN form listing the tracking numbers.
 */
package standin;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StampsHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().close();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = UspsHandler.query(exchange.getRequestURI().getRawQuery());
        // Every document is drawn from the query alone, so any ID yields a document. The ID shows
        // only as text on the SCAN form. The real server serves only documents it issued.
        String id = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.\\w+$", "");
        String tn = query.getOrDefault("tn", "");
        String[] from = query.getOrDefault("from", "").split("\n");
        String[] to = query.getOrDefault("to", "").split("\n");
        try {
            if (path.startsWith("/swsim/labels/") && path.endsWith(".png")) {
                StandInServer.reply(exchange, 200, "image/png", label(query.getOrDefault("service", ""), from, to, tn, query.get("layout")));
            } else if (path.startsWith("/swsim/labels/") && path.endsWith(".pdf")) {
                List<String> lines = new ArrayList<>(Arrays.asList(query.getOrDefault("service", "").toUpperCase(), "FROM:"));
                lines.addAll(Arrays.asList(from));
                lines.add("SHIP TO:");
                lines.addAll(Arrays.asList(to));
                lines.add("TRACKING # " + tn);
                StandInServer.reply(exchange, 200, "application/pdf", pdf(lines));
            } else if (path.startsWith("/swsim/customs/")) {
                List<String> lines = new ArrayList<>(Arrays.asList("CUSTOMS DECLARATION CP 72 for " + tn, "Contents: " + query.getOrDefault("content", ""),
                        "From: " + String.join(", ", from), "To: " + String.join(", ", to), "Description; quantity; value (USD); weight (oz); origin"));
                lines.addAll(Arrays.asList(query.getOrDefault("lines", "").split("\n")));
                StandInServer.reply(exchange, 200, "application/pdf", pdf(lines));
            } else if (path.startsWith("/swsim/scanforms/")) {
                String[] numbers = tn.split(",");
                List<String> lines = new ArrayList<>(Arrays.asList("USPS SCAN form " + id + ", " + LocalDate.now(), String.join(", ", from),
                        numbers.length + " package(s):"));
                lines.addAll(Arrays.asList(numbers));
                StandInServer.reply(exchange, 200, "application/pdf", pdf(lines));
            } else {
                StandInServer.reply(exchange, 404, "text/plain", ("No document " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (DocumentException e) {
            StandInServer.reply(exchange, 500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A 4x6 label at 203 dpi; the CN22 layout is cropped by the callers at (0, 242) 1550x934, the rotated CN22 layout
     * is 6x4.
     */
    private static byte[] label(String service, String[] from, String[] to, String tn, String layout) throws IOException {
        BufferedImage image;
        if ("NormalCN22".equals(layout)) {
            image = new BufferedImage(1600, 1200, BufferedImage.TYPE_BYTE_GRAY);
            UspsHandler.drawLabel(image, 0, 242, 1550, 934, service + " - CN 22", from, to, tn);
        } else if ("Normal6X4CN22".equals(layout)) {
            image = new BufferedImage(1218, 812, BufferedImage.TYPE_BYTE_GRAY);
            UspsHandler.drawLabel(image, 0, 0, 1218, 812, service + " - CN 22", from, to, tn);
        } else {
            image = new BufferedImage(812, 1218, BufferedImage.TYPE_BYTE_GRAY);
            UspsHandler.drawLabel(image, 0, 0, 812, 1218, service, from, to, tn);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static byte[] pdf(List<String> lines) throws DocumentException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, pdf);
        document.open();
        for (String line : lines) {
            document.add(new Paragraph(line));
        }
        document.close();
        return pdf.toByteArray();
    }
}
