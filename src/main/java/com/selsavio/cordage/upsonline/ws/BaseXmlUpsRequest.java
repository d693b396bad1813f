/*
 * Shared base for UPS requests sent as XML over an HTTP POST. It builds the AccessRequest
 * credential block from the UPSOnlineShipModule settings, posts a request body, and reads the
 * whole reply back as a string. send picks the test or live URL from the isTestEnvironment field
 * and hands it to makeQueryPost. The trace logger records each outgoing body.
 */
package com.selsavio.cordage.upsonline.ws;

import com.selsavio.cordage.upsonline.UPSOnlineShipModule;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.orders.OrderAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

public abstract class BaseXmlUpsRequest extends BaseUpsRequest {

    /**
     * Logger named "trace"; postWebString writes the full post body to it at debug level.
     */
    protected static final Logger trace = Logger.getLogger("trace");

    /**
     * Throws IllegalStateException when any of the three credentials is null or no shipper address
     * is configured. The address is only checked and is not written into the XML. Each tag is
     * followed by a newline inside an element marked xml:lang="en-US".
     */
    @NotNull
    protected String generateAccessRequest() {
        UPSOnlineShipModule m = UPSOnlineShipModule.instance();

        //Insert customer Information to AccessRequest
        String userKey = m.getAccessKey();
        String userId = m.getUserName();
        String userPass = m.getPassword();

        if (userKey == null || userId == null || userPass == null) {
            throw new IllegalStateException("No UPS account configured.");
        }
        OrderAddress upsAccountAddress = m.getShipperAddress();

        if (upsAccountAddress == null) {
            throw new IllegalStateException("UPS account misconfiguration.");
        }

        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\"?>\n");
        xml.append("<AccessRequest xml:lang=\"en-US\">\n");
        xml.append("  ").append(makeTag("AccessLicenseNumber", userKey)).append("\n");
        xml.append("  ").append(makeTag("UserId", userId)).append("\n");
        xml.append("  ").append(makeTag("Password", userPass)).append("\n");
        xml.append("</AccessRequest>\n");
        return xml.toString();
    }

    /**
     * Opens the connection with 60-second connect and read timeouts and writes the body with
     * String.getBytes, which uses the platform default charset. It then reads the reply in
     * 512-byte chunks until end of stream. HttpURLConnection.getInputStream throws IOException for
     * error statuses, so such replies surface as exceptions rather than as text.
     */
    @Override
    public String postWebString(String urlString, String post) throws IOException {
        URL url = new URL(urlString);
        trace.debug("Prepared post data: " + post);
        HttpURLConnection wr = (HttpURLConnection) url.openConnection();
        wr.setConnectTimeout(60000);
        wr.setReadTimeout(60000);
        // doOutput must be set before getOutputStream; with a body written, HttpURLConnection
        // sends the request as a POST.
        wr.setDoOutput(true);
        
        OutputStream out = wr.getOutputStream();
        out.write(post.getBytes());
        InputStream in = wr.getInputStream();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] bytes = new byte[512];
        int count;
        while ((count = in.read(bytes, 0, bytes.length)) != -1) {
            bout.write(bytes, 0, count);
        }
        out.close();
        in.close();
        return bout.toString();        
    }    
    
    /**
     * Chooses between getTestUrl and getLiveUrl through getUrl using the isTestEnvironment field,
     * then delegates the exchange to makeQueryPost.
     */
    public final XMLResponseDocument send() throws SAXException, IOException {
        return makeQueryPost(getUrl(isTestEnvironment));
    }
}
