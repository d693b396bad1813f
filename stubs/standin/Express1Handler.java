/*
 * Stand-in for Express 1's customer sign-up pages and for the maker's file of Express 1 insurance rates, not their
 * code: written from the project's callers (express1.ws.CustomerWebSignup, express1.SelsaVioExpress1RatesDownloader).
 * /CustomerWeb/Gateway.aspx?app=API-KEY&info=CUSTOMER-INFO shows the sign-up form (e-mail address and password;
 * payment is taken later, by Express 1); posting it checks both and sends the browser to
 * /CustomerWeb/Account.aspx?s=1, the page that confirms the sign-up and that the program waits for. Nothing is kept:
 * the credentials come from Express 1's customer service. /api/ex1_insurance_rates answers the insurance rates per
 * 100 USD of each carrier, from its own table, as JSON.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class Express1Handler implements HttpHandler {

    /** Carrier → domestic, domestic without tracking, international, international without tracking rate. */
    private static final String[][] RATES = {{"USPS", "0.80", "1.30", "1.60", "2.40"}, {"UPS", "0.55", "0.55", "1.10", "1.10"},
            {"FedEx", "0.55", "0.55", "1.10", "1.10"}, {"DHL", "0.90", "0.90", "1.20", "1.20"}};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = UspsHandler.query(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = UspsHandler.query(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
        if (path.equals("/api/ex1_insurance_rates")) {
            JSONObject rates = new JSONObject();
            for (String[] carrier : RATES) {
                rates.put(carrier[0], new JSONObject().put("domestic", carrier[1]).put("domestic_no_tracking", carrier[2])
                        .put("international", carrier[3]).put("international_no_tracking", carrier[4]));
            }
            StandInServer.reply(exchange, 200, "application/json", rates.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/CustomerWeb/Account.aspx")) {
            page(exchange, 200, "1".equals(query.get("s")) ? "Your Express 1 account is ready. You can return to the program."
                    : "Your Express 1 account.");
        } else if (!path.equals("/CustomerWeb/Gateway.aspx")) {
            page(exchange, 404, "No page " + path);
        } else if (query.getOrDefault("app", "").isEmpty() || query.getOrDefault("info", "").isEmpty()) {
            page(exchange, 400, "The sign-up link lacks the application or the customer information.");
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            page(exchange, 200, "Sign up with Express 1<form method=\"post\">E-mail <input name=\"email\"> Password "
                    + "<input name=\"password\" type=\"password\"> <input type=\"submit\"></form>");
        } else if (!form.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            page(exchange, 200, "The e-mail address " + form.getOrDefault("email", "") + " is not valid.");
        } else if (form.getOrDefault("password", "").length() < 6) {
            page(exchange, 200, "The password must have at least 6 characters.");
        } else {
            exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/CustomerWeb/Account.aspx?s=1");
            StandInServer.reply(exchange, 302, "text/plain", new byte[0]);
        }
    }

    private static void page(HttpExchange exchange, int status, String body) throws IOException {
        StandInServer.reply(exchange, status, "text/html", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
