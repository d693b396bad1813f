/*
 * Stand-in for the DUNS range service (POST /keys/dunstrack.php), not the vendor's code: written from the project's
 * caller, data.DunsTransactionNumberFactory, which posts the form field duns=<identifier> and reads two lines, the
 * low and the high end (exclusive) of a range of numbers, "-1" for an identifier the service does not know. Each
 * call for an identifier (a USPS mailer ID of nine digits, "M" and one for SmartPost manifests) gets the next fresh
 * range of RANGE_SIZE numbers; ranges start at 1 when the stand-in starts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

public class DunsHandler implements HttpHandler {
    static final long RANGE_SIZE = 100;

    private final Map<String, Long> nextLow = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String form;
        try (InputStream in = exchange.getRequestBody()) {
            form = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        String identifier = "";
        for (String field : form.split("&")) {
            if (field.startsWith("duns=")) {
                identifier = URLDecoder.decode(field.substring(5), "UTF-8");
            }
        }
        String answer;
        if (!"POST".equals(exchange.getRequestMethod()) || !identifier.matches("M?\\d{9}")) {
            answer = "-1\n-1\n";
        } else {
            long low = nextLow.merge(identifier, RANGE_SIZE, Long::sum) - RANGE_SIZE + 1;
            answer = low + "\n" + (low + RANGE_SIZE) + "\n";
        }
        StandInServer.reply(exchange, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
    }
}
