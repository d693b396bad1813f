/*
 * Stand-in for ReadyCloud's exchange rates endpoint, not ReadyCloud's code: written from the project's callers
 * (ReadyCloudCurrencyService, CurrencyRatesServiceImpl). GET /api/v1/exchange_rates/?format=json&bearer_token=T
 * answers {"quotes":{"USDEUR":0.92,...}}, US dollar quotes from this handler's own table; HTTP 401 without a token.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReadyCloudRatesHandler implements HttpHandler {

    /** Units of each currency per US dollar. */
    private static final Map<String, BigDecimal> PER_DOLLAR = new LinkedHashMap<>();

    static {
        PER_DOLLAR.put("EUR", new BigDecimal("0.92"));
        PER_DOLLAR.put("GBP", new BigDecimal("0.79"));
        PER_DOLLAR.put("CAD", new BigDecimal("1.37"));
        PER_DOLLAR.put("MXN", new BigDecimal("17.05"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().close();
        String token = GoogleCurrencyHandler.query(exchange).get("bearer_token");
        if (token == null || token.isEmpty()) {
            StandInServer.reply(exchange, 401, "application/json",
                    new JSONObject().put("detail", "Authentication credentials were not provided.").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject quotes = new JSONObject();
        for (Map.Entry<String, BigDecimal> rate : PER_DOLLAR.entrySet()) {
            quotes.put("USD" + rate.getKey(), rate.getValue());
        }
        StandInServer.reply(exchange, 200, "application/json",
                new JSONObject().put("quotes", quotes).toString().getBytes(StandardCharsets.UTF_8));
    }
}
