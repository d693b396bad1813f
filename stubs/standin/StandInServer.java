/*
 * Stand-in server, not the vendors' code: one HTTP server on 127.0.0.1 with one handler per backend that the
 * program reaches over HTTP. The program reaches each backend through its setting (e.g. "key-service-url"), which
 * replaces the scheme and host of that backend's URLs with this server's address.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class StandInServer {

    private final HttpServer server;

    /**
     * Starts the server on the loopback address; port 0 picks a free port.
     */
    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpHandler keyService = new KeyServiceHandler();
        // checkip: the caller's own address, as the external IP lookup reads it
        server.createContext("/", exchange -> reply(exchange, 200, "text/plain",
                (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/api/v1/", keyService);
        server.createContext("/verifier/", keyService);
        server.createContext("/reporter/", keyService);
        server.createContext("/api/v1/exchange_rates/", new ReadyCloudRatesHandler());
        server.createContext("/finance/converter", new GoogleCurrencyHandler());
        server.createContext("/api.net/", new ShipsuranceHandler());
        HttpHandler pitneyBowes = new PitneyBowesHandler(); // the token is on the host's root, the API under /shippingservices
        server.createContext("/oauth/token", pitneyBowes);
        server.createContext("/shippingservices/", pitneyBowes);
        HttpHandler endicia = new EndiciaHandler(); // the label server and the ELS services
        server.createContext("/LabelService/", endicia);
        server.createContext("/ELS/", endicia);
        server.createContext("/ShippingAPI.dll", new UspsHandler());
        HttpHandler ups = new UpsHandler(); // the XML tools and the registration web service
        server.createContext("/ups.app/xml/", ups);
        server.createContext("/webservices/Registration", ups);
        server.createContext("/keys/dunstrack.php", new DunsHandler());
        server.createContext("/swsim/", new StampsHandler()); // Stamps.com label, customs and SCAN form downloads
        HttpHandler express1 = new Express1Handler(); // Express 1's sign-up pages and the maker's insurance-rate file
        server.createContext("/CustomerWeb/", express1);
        server.createContext("/api/ex1_insurance_rates", express1);
        server.start();
    }

    /**
     * @return scheme, host and port of this server, the value for a backend's setting
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The licence key service: it refuses every request, whatever key it carries.
     */
    static class KeyServiceHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            exchange.getRequestBody().close();
            String message = "The key service refused " + exchange.getRequestMethod() + " "
                    + exchange.getRequestURI().getPath() + ": this key is not registered.";
            reply(exchange, 403, "application/json",
                    new JSONObject().put("message", message).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Runs the server until the process is stopped: {@code StandInServer [PORT]}.
     */
    public static void main(String[] args) throws IOException {
        StandInServer standIn = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(standIn.getUrl());
    }
}
