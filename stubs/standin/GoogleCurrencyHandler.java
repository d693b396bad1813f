/*
 * Stand-in for Google's currency converter page, not Google's code: written from the project's caller
 * (GoogleCurrencyService). GET /finance/converter?a=AMOUNT&from=X&to=Y answers a page whose
 * <div id=currency_converter_result> holds the amount converted through this handler's own table of US dollar
 * rates; an unknown currency gets the page without a result.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GoogleCurrencyHandler implements HttpHandler {

    /** Units of each currency per US dollar. */
    private static final Map<String, BigDecimal> PER_DOLLAR = new HashMap<>();

    static {
        PER_DOLLAR.put("USD", BigDecimal.ONE);
        PER_DOLLAR.put("EUR", new BigDecimal("0.93"));
        PER_DOLLAR.put("GBP", new BigDecimal("0.80"));
        PER_DOLLAR.put("CAD", new BigDecimal("1.36"));
        PER_DOLLAR.put("CHF", new BigDecimal("0.90"));
        PER_DOLLAR.put("JPY", new BigDecimal("151.20"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().close();
        Map<String, String> query = query(exchange);
        String amount = query.get("a");
        BigDecimal from = PER_DOLLAR.get(query.get("from"));
        BigDecimal to = PER_DOLLAR.get(query.get("to"));
        String result = "";
        if (amount != null && from != null && to != null) {
            BigDecimal converted = new BigDecimal(amount).multiply(to).divide(from, 4, RoundingMode.HALF_UP);
            result = amount + " " + query.get("from") + " = <span class=bld>" + converted.toPlainString() + " "
                    + query.get("to") + "</span>";
        }
        String page = "<html><body><div id=currency_converter_result>" + result + "</div></body></html>";
        StandInServer.reply(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the parameters of the request's query string
     */
    static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return parameters;
    }
}
