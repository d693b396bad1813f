/*
 * Builds requests for the Endicia label web service and is the shared base for concrete request
 * types. The environment flag picks test or live endpoints and partner id, and the "endicia-url"
 * setting can redirect the endpoint host. Static helpers turn an order box and its addresses into
 * XML fragments: mail class, weight, shape with dimensions, service options and postal codes.
 * Subclasses supply getUrl and the query. send() dumps the generated query, posts through the
 * inherited makeQueryPost to getUrl, dumps the response and returns it. postWebString does the
 * HTTP exchange as a form-encoded POST.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.cordage.xml.XMLRequest;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

public abstract class EndiciaRequest extends XMLRequest {
    /**
     * Test endpoints; in each environment the registration and void services share one URL, and
     * the label service has its own.
     */
    private static final String TEST_URL = "http://elstestserver.endicia.com/LabelService/EwsLabelService.asmx";
    private static final String TEST_REGISTRATION_URL = "http://elstestserver.endicia.com/ELS/ELSServices.cfc?wsdl";
    private static final String TEST_VOID_URL = "http://elstestserver.endicia.com/ELS/ELSServices.cfc?wsdl";
    private static final String TEST_PARTNER_ID = "lxxx";

    private static final String LIVE_URL = "https://LabelServer.Endicia.com/LabelService/EwsLabelService.asmx";
    private static final String LIVE_REGISTRATION_URL = "https://www.endicia.com/ELS/ELSServices.cfc?wsdl";
    private static final String LIVE_VOID_URL = "https://www.endicia.com/ELS/ELSServices.cfc?wsdl";
    private static final String LIVE_PARTNER_ID = "ltsp";

    /**
     * Fixed at construction; it alone chooses between the test and live values for every URL
     * getter and for getPartnerId.
     */
    protected final boolean isTestEnvironment;
    protected final String accountNumber;
    /**
     * Null when the two-argument constructor is used, so subclasses reading it must allow for a
     * missing pass phrase.
     */
    protected final String passPhrase;

    protected EndiciaRequest(String accountNumber, String passPhrase, boolean testEnvironment) {
        this.accountNumber = accountNumber;
        this.passPhrase = passPhrase;
        this.isTestEnvironment = testEnvironment;
    }

    /**
     * For requests that need only the account number; passPhrase is left null.
     */
    protected EndiciaRequest(@NotNull String accountNumber, boolean testEnvironment) {
        this.accountNumber = accountNumber;
        this.isTestEnvironment = testEnvironment;
        this.passPhrase = null;
    }

    public @NotNull String getLabelUrl() {
        return withUrlSetting(isTestEnvironment ? TEST_URL : LIVE_URL);
    }

    public String getRegistrationUrl() {
        return withUrlSetting(isTestEnvironment ? TEST_REGISTRATION_URL : LIVE_REGISTRATION_URL);
    }

    public String getPartnerId() {
        return isTestEnvironment ? TEST_PARTNER_ID : LIVE_PARTNER_ID;
    }

    public String getVoidUrl() {
        return withUrlSetting(isTestEnvironment ? TEST_VOID_URL : LIVE_VOID_URL);
    }

    /**
     * @return the URL; the "endicia-url" setting, when set, replaces its scheme and host
     */
    private static String withUrlSetting(String url) {
        String host = (String) Preferences.get(RegistryKey.ENDICIA_URL);
        return host.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    /**
     * Posts the given form-encoded body to the URL and returns the response as a UTF-8 string.
     */
    @Override
    public String postWebString(String urlString, String post) throws IOException {
        URL url = new URL(urlString);

        HttpURLConnection urlC = (HttpURLConnection) url.openConnection();

        // Connect and read each wait at most 60 seconds; a timeout surfaces as an IOException to
        // the caller.
        urlC.setConnectTimeout(60000);
        urlC.setReadTimeout(60000);

        // Output must be enabled before getOutputStream can send a request body; caching is off so
        // each call reaches the server.
        urlC.setDoOutput(true);
        urlC.setDoInput(true);
        urlC.setUseCaches(false);

        urlC.setRequestMethod("POST");
        urlC.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        urlC.setRequestProperty("Content-Length", String.valueOf(post.length()));

        OutputStreamWriter wr = new OutputStreamWriter(urlC.getOutputStream());

        wr.write(post);

        // Closing the writer completes the body before the response is read. getInputStream then
        // throws IOException on an HTTP error status.
        wr.flush();
        wr.close();

        InputStream in = urlC.getInputStream();

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] bytes = new byte[512];
        int count;

        // Copies the response in 512-byte chunks until read returns -1 at end of stream.
        while ((count = in.read(bytes, 0, bytes.length)) != -1) {
            bout.write(bytes, 0, count);
        }

        in.close();

        // Decoded as UTF-8 whatever charset the response headers declare.
        return bout.toString("UTF-8");
    }


    /**
     * Returns the MailClass tag. International first-class letters and flats are sent as
     * "FirstClassMailInternational"; everything else uses the ship type's identifier.
     */
    protected String generateMailClass(EndiciaShipType shipType, EndiciaMailpieceShape packageType){
        StringBuilder query = new StringBuilder();
        // The override applies only to the international first-class ship type with a Letter or
        // Flat shape. A Parcel of that type, or any other ship type, gets shipType.identifier.
        if ((shipType == EndiciaShipType.FIRST_CLASS_PACKAGE_INTL_SERVICE)
                && ((packageType == EndiciaMailpieceShape.Letter) || (packageType == EndiciaMailpieceShape.Flat))) {
            query.append(makeTag("MailClass", "FirstClassMailInternational"));
        } else {
            query.append(makeTag("MailClass", shipType.identifier));
        }

        return query.toString();
    }

    /**
     * Generate the WeightOz XML tag from the given box.
     */
    protected static String generateWeightOz(OrderBox targetBox){
        try {
            // The effective weight is written in ounces with one decimal, so a one-pound box gives
            // 16 ounces. An unset weight becomes an unchecked IllegalStateException, so a box must
            // have a weight before this is called.
            return makeTag("WeightOz", CoreOrderBoxService.getEffectiveWeight(targetBox).toStringWithDecimals(DBWeight.Unit.OZ, 1) );
        } catch (DBUnsetException e) {
            throw new IllegalStateException("Box has no weight specified.");
        }
    }

    /**
     * Returns zero for an empty collection or when no item has a weight set.
     */
    public static BigDecimal getItemsTotalWeight(Collection<OrderItem> items) {
        BigDecimal totalWeight = new BigDecimal(0.0);

        for (OrderItem item : items) {
            try {
                // Each item is converted to ounces at one decimal before it is added, so rounding
                // happens per item rather than on the total.
                totalWeight = totalWeight.add(item.getTotalEffectiveWeight().toBigDecimal(DBWeight.Unit.OZ, 1));
            } catch(DBUnsetException ec) {
                // items without a weight are skipped
            }
        }

        return totalWeight;
    }
    
    /**
     * Returns the best matching EndiciaMailpieceShape for the box's package type.
     * If no EndiciaMailpieceShape is found, then Parcel is returned.
     *
     * @return the matching mailpiece shape.
     */
    @NotNull
    protected static EndiciaMailpieceShape getEffectiveEndiciaMailpieceShape(OrderBox targetBox){
        // The box's shipping package type string is matched to a shape; a null match falls back to
        // Parcel, so the result is never null.
        EndiciaMailpieceShape mailpieceShape = EndiciaMailpieceShape.match(
                        EndiciaShipModule.instance().getShippingPackageType(targetBox).getString() );
        if (mailpieceShape == null) {
            mailpieceShape = EndiciaMailpieceShape.Parcel;
        }

        return mailpieceShape;
    }

    /**
     * Generates the MailpieceShape tag with dimensions; parcels also get sort type, entry facility and PO zip code.
     */
    protected static String generateMailpieceShape(OrderBox targetBox, EndiciaMailpieceShape mailpieceShape){
        StringBuilder query = new StringBuilder();

        query.append(makeTag("MailpieceShape", mailpieceShape.getCode()));
        query.append( generateMailpieceDimensions(targetBox, mailpieceShape) );

        // Only Parcel adds SortType, EntryFacility and POZipCode, each taken from the effective
        // values of the box's order.
        if( mailpieceShape == EndiciaMailpieceShape.Parcel ){
            query.append(makeTag("SortType", CoreOrderService.getEffectiveSortType( targetBox.getOrder() )));
            query.append( makeTag("EntryFacility", CoreOrderService.getEffectiveEntryFacility(targetBox.getOrder() )) );
            query.append(makeTag( "POZipCode", CoreOrderService.getEffectivePoZipCode(targetBox.getOrder()) ));
        }

        return query.toString();
    }

    /**
     * Generate the dimensions for the mailpieceDimension element of the specified box.
     */
    protected static String generateMailpieceDimensions(OrderBox targetBox, EndiciaMailpieceShape mailpieceShape){
        // All three container dimensions are converted to inches; any of them may be unset.
        final DBDecimal length = CoreOrderBoxService.getEffectiveContainerLength(targetBox).asDBDecimal(DBLength.Unit.IN);
        final DBDecimal width = CoreOrderBoxService.getEffectiveContainerWidth(targetBox).asDBDecimal(DBLength.Unit.IN);
        final DBDecimal height = CoreOrderBoxService.getEffectiveContainerHeight(targetBox).asDBDecimal(DBLength.Unit.IN);

        StringBuilder query = new StringBuilder();

        // The MailpieceDimensions element is written only when length, width and height are all
        // set and the shape is neither a flat-rate box nor a flat-rate envelope. Otherwise an
        // empty string is returned and the element is left out.
        if (length.isSet() && width.isSet() && height.isSet() && !mailpieceShape.isFlatRateBox() && !mailpieceShape.isFlatRateEnvelope()) {
            query.append("<MailpieceDimensions>\n");
            // Each dimension is written with three decimals.
            query.append(makeTag("Length", length.toStringWithDecimals(3)));
            query.append(makeTag("Width", width.toStringWithDecimals(3)));
            query.append(makeTag("Height", height.toStringWithDecimals(3)));
            query.append("</MailpieceDimensions>\n");
        }

        return query.toString();
    }

    /**
     * Generates the Service tag for the given Box
     */
    protected static String generateServices(OrderBox targetBox){
        // The box is wrapped in an EndiciaOrderBox so its service options can be read.
        EndiciaOrderBox endiciaOrderBox = new EndiciaOrderBox(targetBox);

        StringBuilder query = new StringBuilder();

        query.append("<Services");
        // Each attribute is written as ON or OFF, except InsuredMail, which is "Endicia" or "OFF".
        query.append(" ElectronicReturnReceipt=\"" + (endiciaOrderBox.isElectronicReturnReceiptOptionValid() ? "ON" : "OFF") + "\"");
        query.append(" InsuredMail=\"" + (endiciaOrderBox.isEndiciaInsurance() ? "Endicia" : "OFF") + "\"");
        query.append(" SignatureConfirmation=\"" + (endiciaOrderBox.isSignatureRequired() ? "ON" : "OFF") + "\"");
        query.append(" DeliveryConfirmation=\"" + (endiciaOrderBox.isDeliveryConfirmationRequired() ? "ON" : "OFF") + "\"");
        query.append(" AdultSignature=\"" + (endiciaOrderBox.isAdultSignatureRequired() ? "ON" : "OFF") + "\"");
        query.append("/>\n");

        return query.toString();
    }

    /**
     * Generate XML postal codes info for a given address pair.
     */
    protected static String generatePostalCodesForRates(OrderAddress fromAddress, OrderAddress toAddress){
        boolean isInternational;
        StringBuilder query = new StringBuilder();
        query.append(makeTag("FromPostalCode", fromAddress.getZip5(), 5));
        // international when the sender and recipient countries differ
        isInternational = fromAddress.isNotEmpty() && !OrderAddressService.getCountry(fromAddress).equals( OrderAddressService.getCountry(toAddress) );
        // International destinations send the full postal code, while domestic ones send the
        // five-digit form.
        query.append(makeTag("ToPostalCode", (isInternational ? toAddress.getZip() : toAddress.getZip5()) ));
        query.append(makeTag("ToCountry", OrderAddressService.getCountry(toAddress).getEnglish(), 50));
        // ToCountry is always written, but ToCountryCode only when the destination country is
        // known.
        if (OrderAddressService.getCountry(toAddress).isKnown()) { // don't expect a country code unless we have a valid country identifier.
            query.append(makeTag("ToCountryCode", OrderAddressService.getCountry(toAddress).getIsoIdentifier()) );
        }

        return query.toString();
    }



    /**
     * Returns the service URL for this request; subclasses must override it.
     */
    public String getUrl() {
        // This default always throws, so send() fails on any subclass that does not override
        // getUrl.
        throw new UnsupportedOperationException("Please define an URL for this request");
    }

    /**
     * Sends this request to the web service.
     */
    public XMLResponseDocument send() throws IOException, SAXException {
        // Dump names come from the runtime class. For example, a class named RateRequest writes
        // RateRequest.xml and its reply goes to RateResponse.xml.
        CoreUtil.dump( getRequestName()+".xml", generateQuery() );
        XMLResponseDocument result = makeQueryPost(getUrl());
        CoreUtil.dump( getResponseName()+".xml", result );
        return result;
    }

    private String getRequestName() {
        return getClass().getSimpleName();
    }

    private String getResponseName() {
        // Every occurrence of "Request" in the simple name is replaced, not just a suffix.
        return getClass().getSimpleName().replace("Request","Response");
    }

    public void addMachinableIfFalse(EndiciaOrderBox endiciaOrderBox, StringBuilder query) {
        // Machinable is written only as FALSE for non-machinable boxes; otherwise the element is
        // omitted.
        if (endiciaOrderBox.isNonMachinable()) {
            query.append(makeTag("Machinable", "FALSE"));
        }
    }
}
