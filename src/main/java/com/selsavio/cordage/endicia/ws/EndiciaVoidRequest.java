/*
 * Asks Endicia to refund a label. The constructor takes the user name, password and test flag from
 * the shipper account. generateQuery has the EndiciaService build the refund document for the
 * tracking number and checks that it is well-formed. postWebString sends it URL-encoded as the
 * XMLInput form field to the void URL with method=RefundRequest.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.EndiciaRequest;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.xml.XMLUtility;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Asks Endicia for the refund of a label, by its PIC number.
 */
public class EndiciaVoidRequest extends EndiciaRequest {
    private static Logger log = Logger.getLogger(EndiciaVoidRequest.class);
    private final String trackNumber;
    private final EndiciaService service;

    public EndiciaVoidRequest(String trackNumber, @NotNull ShipperAccount account, @NotNull EndiciaService service) {
        // The request runs with the account's credentials and in the account's environment, test
        // or live.
        super(account.getUsername(), account.getPassword(), account.isTestEnvironment());
        this.trackNumber = trackNumber;
        this.service = service;
    }

    @Override
    public String getUrl() {
        return getVoidUrl();
    }

    @Override
    public String postWebString(String URL, String post) throws IOException {
        // The method is appended with "&", so the void URL must already carry a query string.
        return super.postWebString(URL + "&method=RefundRequest", "XMLInput=" + URLEncoder.encode(post, "UTF-8"));
    }

    @Override
    public String generateQuery() {
        // The service builds the document, and asXML turns it into the string that is checked and
        // posted.
        final String finalQuery = service.getVoidRequestXml(trackNumber).asXML();
        if (!XMLUtility.isValidXml(finalQuery)) {
            // the query holds the pass phrase, so it is not logged
            log.error("Generated incorrect XML.");
            // AssertionError is an Error, so callers that catch Exception do not catch it.
            throw new AssertionError("Code generated malformed XML.");
        }
        return finalQuery;
    }
}
