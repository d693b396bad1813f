/*
 * Builds the XML body for a postage rate lookup for one box and posts it as a form field to the
 * rate calculation endpoint. The constructor only stores the box, the sender and recipient
 * addresses and the account credentials. generateQuery later assembles the request from them,
 * using inherited helpers for weight, shape, services, the machinable flag and postal codes. It
 * then checks that the result parses as XML before returning it.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.EndiciaOrderBox;
import com.selsavio.cordage.endicia.EndiciaRequest;
import com.selsavio.cordage.endicia.EndiciaShipModule;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.xml.XMLUtility;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class EndiciaRatesRequest extends EndiciaRequest {
    private static Logger log = Logger.getLogger(EndiciaRatesRequest.class);
    private final OrderAddress targetOrderFromAddress;
    private final OrderAddress targetOrderToAddress;
    private final OrderBox     targetBox;

    /**
     * The account supplies the username, password and test-environment flag to the base request.
     * The box and both addresses are only stored here and are first read when generateQuery runs.
     */
    public EndiciaRatesRequest(OrderBox b, @NotNull ShipperAccount account, OrderAddress fromAddress, OrderAddress toAddress) {
        super(account.getUsername(), account.getPassword(), account.isTestEnvironment());
        targetOrderFromAddress = fromAddress;
        targetOrderToAddress = toAddress;
        targetBox = b;
    }

    @Override
    public String getUrl() {
        return getLabelUrl() + "/CalculatePostageRatesXML";
    }

    @Override
    public String postWebString(String URL, String post) throws IOException {
        // The endpoint expects a form field rather than raw XML, so the XML is URL-encoded as
        // UTF-8 and placed after the field name; for example "<A>" is sent as
        // "postageRatesRequestXML=%3CA%3E".
        return super.postWebString(URL, "postageRatesRequestXML=" + URLEncoder.encode(post, "UTF-8"));
    }

    @Override
    public String generateQuery() {
        // Fails fast with IllegalStateException when no box was given or the module has no
        // settings, before any XML is built.
        if (targetBox == null) {
            throw new IllegalStateException("No target has been specified.");
        }
        if (!EndiciaShipModule.instance().isConfigured()) {
            throw new IllegalStateException("No account settings have been provided.");
        }

        final StringBuilder query = new StringBuilder(500);
        query.append("<PostageRatesRequest>\n");
        query.append(makeTag("RequesterID", getPartnerId()));
        query.append("<CertifiedIntermediary>\n");
        // accountNumber and passPhrase are fields inherited from EndiciaRequest, filled by the
        // base constructor.
        query.append(makeTag("AccountID", accountNumber));
        query.append(makeTag("PassPhrase", passPhrase));
        query.append("</CertifiedIntermediary>\n");

        // Domestic or International
        final boolean isInternational = targetOrderFromAddress.isNotEmpty() &&
                                        !OrderAddressService.getCountry(targetOrderFromAddress).equals(OrderAddressService.getCountry(targetOrderToAddress));
        // International only when the sender address is non-empty and its country differs from the
        // recipient's, so an empty sender address always yields Domestic, whatever the
        // destination.
        query.append(makeTag("MailClass", isInternational ? "International" : "Domestic"));
        query.append(makeTag("DateAdvance", "0"));

        query.append(generateWeightOz(targetBox));
        query.append(generateMailpieceShape(targetBox, getEffectiveEndiciaMailpieceShape(targetBox)));
        query.append(generateServices(targetBox));

        // Insurance Value.
        final EndiciaOrderBox endiciaOrderBox = new EndiciaOrderBox(targetBox);
        // Only add this if Endicia insurance is selected.
        if (endiciaOrderBox.isEndiciaInsurance()) {
            query.append(makeTag("InsuredValue", CoreOrderBoxService.getEffectiveInsuredValue(targetBox).getAmountString()));
        }
        // Reuses the same EndiciaOrderBox wrapper for the machinable check, which appends to the
        // query only when the box is not machinable.
        addMachinableIfFalse(endiciaOrderBox, query);

        // Add From and To Postal Codes for Rates.
        query.append(generatePostalCodesForRates(targetOrderFromAddress, targetOrderToAddress));

        query.append("</PostageRatesRequest>");

        final String finalQuery = query.toString();
        if (!XMLUtility.isValidXml(finalQuery)) {
            // The PassPhrase element is swapped for one holding asterisks before logging, so the
            // logged XML does not carry the passphrase.
            log.error("Generated incorrect XML: " + finalQuery.replace(makeTag("PassPhrase", passPhrase), makeTag("PassPhrase", "****")));
            // AssertionError is an Error, so callers that catch only Exception will not intercept
            // it.
            throw new AssertionError("Code generated malformed XML.");
        }
        return query.toString();
    }
}
