/*
 * Requests a SCAN form covering a set of already labelled shipments. The XML is not assembled here
 * but obtained from EndiciaService.getScanFormRequestXml for the given tracking numbers and sender
 * address. It is then validated and posted to the registration endpoint, with the operation chosen
 * by a method parameter on the URL.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.EndiciaAccount;
import com.selsavio.cordage.endicia.EndiciaRequest;
import com.selsavio.cordage.xml.XMLUtility;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class EndiciaScanFormRequest extends EndiciaRequest {
    private static Logger log = Logger.getLogger(EndiciaScanFormRequest.class);
    private final boolean isTestMode;
    private final String[]      trackingNumbers;
    private final OrderAddress  fromAddress;
    private final EndiciaService service;

    /**
     * The account is typed as EndiciaAccount, which provides both the credentials passed to the
     * base request and the test-mode flag stored here.
     */
    public EndiciaScanFormRequest(String[] trackingNumbers, OrderAddress fromAddress, @NotNull EndiciaAccount account, @NotNull EndiciaService service) {
        super(account.getUsername(), account.getPassword(), account.isTestEnvironment());
        isTestMode = account.isTestMode();
        this.trackingNumbers = trackingNumbers;
        this.fromAddress = fromAddress;
        this.service = service;
    }

    @Override
    public String getUrl() {
        return getRegistrationUrl();
    }

    @Override
    public String postWebString(String URL, String post) throws IOException {
        // The operation is selected by the method query parameter added after "&", and the XML
        // travels URL-encoded in the XMLInput form field.
        return super.postWebString(URL + "&method=SCANRequest", "XMLInput=" + URLEncoder.encode(post, "UTF-8"));
    }

    @Override
    public String generateQuery() {
        // Delegates XML construction to the service, so the request content depends on that
        // service and this class only validates and returns it.
        final String finalQuery = service.getScanFormRequestXml(trackingNumbers, fromAddress).asXML();  
        if (!XMLUtility.isValidXml(finalQuery)) {
            log.error("Generated incorrect XML.");
            throw new AssertionError("Code generated malformed XML.");
        }
        return finalQuery;
    }

    /**
     * Emits the sender fields with the length limits passed to makeTag: 50 for name and city, 100
     * for the first address line and 2 for the state abbreviation. The zip is the five-digit zip
     * joined to zip4 with a hyphen when zip4 is present, such as 12345 and 6789 giving 12345-6789,
     * and otherwise the five-digit zip alone.
     */
    private static String generateAddress(OrderAddress address) {
        StringBuilder query = new StringBuilder();
        query.append(makeTag("FromName", address.getName(), 50));
        query.append(makeTag("FromAddress", address.getAddress1(), 100));
        query.append(makeTag("FromCity", address.getCity(), 50));
        query.append(makeTag("FromState", OrderAddressService.getStateAbbreviated(address), 2));
        query.append(makeTag("FromZipCode", address.getZip4().isNotEmpty() ? address.getZip5().join(address.getZip4(), "-") : address.getZip5()));
        return query.toString();
    }
}
