/*
 * Builds a SOAP envelope that registers a customer's UPS online username and links a shipper
 * account to it, sends it through the base request class, and reads back the result.
 * getRegisterAccountRequestXml checks the constructor inputs, then joins the security header, the
 * address block and the shipper-account block; generateQuery hands that string to the base class.
 * Once send gets a response, parseResponse first collects fault errors, then records each returned
 * shipper account status and sets the registered or authenticated flag. Callers set notifyMe
 * before send and read the flags and status description after it.
 */
package com.selsavio.cordage.upsonline.ws.registration;

import com.selsavio.cordage.upsonline.UPSAccount;
import com.selsavio.cordage.upsonline.UPSException;
import com.selsavio.cordage.upsonline.ws.BaseUpsRequest;
import com.selsavio.cordage.upsonline.ws.UPSCredentials;
import com.selsavio.cordage.util.InternetConnectionException;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.cordage.xml.XMLResponseSubDocument;
import com.selsavio.orders.OrderAddressService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class RegisterRequest extends BaseUpsRequest {
    private static Logger log = Logger.getLogger(RegisterRequest.class);

    /**
     * Holds one ErrorDetail element from a SOAP fault, with each field read from a path relative
     * to the node passed in.
     */
    public static class ErrorDetail {
        public @Nullable String severity;
        public String primaryErrorCode;
        public String primaryErrorDescription;

        public ErrorDetail(XMLResponseSubDocument xmlNode) {
            severity = xmlNode.getOne("Severity").toString(null);
            primaryErrorCode = xmlNode.getOne("PrimaryErrorCode/Code").toString(null);
            primaryErrorDescription = xmlNode.getOne("PrimaryErrorCode/Description").toString(null);
        }
    }

    /**
     * One ShipperAccountStatus element from the response; parseShipperAccountStatuses compares its
     * code against "010" and "040".
     */
    public static class ShipperAccountStatus {
        public String code;
        public String description;

        public ShipperAccountStatus(XMLResponseSubDocument xmlNode) {
            code = xmlNode.getOne("Code").toString(null);
            description = xmlNode.getOne("Description").toString(null);
        }
    }

    /**
     * Sent as NotificationCode, where true gives "01" and false gives "00", so it must be set
     * before the query is generated.
     */
    public boolean notifyMe = false;
    protected final UPSCredentials credentials;
    protected final UPSAccount.UPSAccountAddress address;
    protected final String customerUsername;
    protected final String customerPassword;
    protected final String accountNumber;
    protected final String accountPostalCode;
    protected final String accountCountryCode;
    protected final String accountName;
    protected final UPSAccount.InvoiceData invoiceInfo;
    /**
     * Both lists are filled by parseResponse and never cleared, so a second send appends to the
     * results of the first.
     */
    protected List<ShipperAccountStatus> shipperAccountStatuses = new ArrayList<>();
    protected List<ErrorDetail> errors = new ArrayList<>();
    /**
     * These flags are only ever set to true, from status codes in the response, and stay false
     * until a response with the matching code is parsed.
     */
    private boolean registered;
    private boolean authenticated;

    /**
     * Leaves every field null, so getRegisterAccountRequestXml would throw a NullPointerException
     * on credentials.username before any of its own checks run.
     */
    protected RegisterRequest() {
        this(null, null, null, null, null, null, null, null, null);
    }

    public RegisterRequest(UPSCredentials credentials,
                           UPSAccount.UPSAccountAddress address,
                           String customerUsername,
                           String customerPassword,
                           String accountNumber,
                           String accountPostalCode,
                           String accountCountryCode,
                           String accountName,
                           UPSAccount.InvoiceData invoiceData) {
        this.credentials = credentials;
        this.address = address;
        this.customerUsername = customerUsername;
        this.customerPassword = customerPassword;
        this.accountNumber = accountNumber;
        this.accountPostalCode = accountPostalCode;
        this.accountCountryCode = accountCountryCode;
        this.accountName = accountName;
        this.invoiceInfo = invoiceData;
    }

    /**
     * Errors become UPSException: a SAXException is logged and reported with a generic message,
     * while an IOException is wrapped in InternetConnectionException only to reuse its message.
     * isTestEnvironment is passed to getUrl to pick the endpoint.
     */
    public void send() throws UPSException {
        try {
            XMLResponseDocument response = makeQueryPost(getUrl(isTestEnvironment), "application/x-www-form-urlencoded");
            parseResponse(response);
        } catch (SAXException e) {
            log.error(e);
            throw new UPSException("Unable to register. Please consult log for details.");
        } catch (IOException e) {
            throw new UPSException(new InternetConnectionException("UPS", e).getMessage());
        }
    }

    /**
     * Base-class hook for the request body; validation runs again on every call, so it throws
     * IllegalStateException whenever a required input is missing.
     */
    @Override
    public String generateQuery() {
        return getRegisterAccountRequestXml();
    }

    /**
     * Prefix for all success-path lookups; fault errors are read from a separate
     * /Envelope/Body/Fault path instead.
     */
    protected String getResponseRootPath() {
        return "/Envelope/Body/RegisterResponse";
    }

    /**
     * Errors are collected first and statuses second, and neither step stops the other, so a
     * response can fill both lists.
     */
    protected void parseResponse(XMLResponseDocument response) {
        parseResponseStatus(response);
        parseShipperAccountStatuses(response);
    }

    private void parseShipperAccountStatuses(XMLResponseDocument response) {
        for(XMLResponseSubDocument each : response.getSubList(getResponseRootPath() + "/ShipperAccountStatus")) {
            ShipperAccountStatus shipperAccountStatus = new ShipperAccountStatus(each);
            shipperAccountStatuses.add(shipperAccountStatus);
            // Only "010" sets registered and only "040" sets authenticated, while every status is
            // still stored in the list; for example, statuses "010" then "040" set both flags.
            if("010".equals(shipperAccountStatus.code)) {
                registered = true;
            } else if ("040".equals(shipperAccountStatus.code)) {
                authenticated = true;
            }
        }
    }

    private void parseResponseStatus(XMLResponseDocument response) {
        // Any status code other than "1" counts as failure and triggers collection of the fault
        // ErrorDetail elements; when the code is "1", errors is left untouched.
        String responseStatusCode = response.getOne(getResponseRootPath() + "/Response/ResponseStatus/Code").toString(null);
        if(! "1".equals(responseStatusCode)) {
            XMLResponseSubDocument[] xmlErrors = response.getSubList("/Envelope/Body/Fault/detail/Errors/ErrorDetail");
            for(XMLResponseSubDocument xmlError : xmlErrors) {
                errors.add(new ErrorDetail(xmlError));
            }
        }
    }

    public boolean isAccountRegistered() {
        return registered;
    }

    public boolean isAccountAuthenticated() {
        return authenticated;
    }

    /**
     * Returns the description of the last status parsed, so statuses "010" then "040" yield the
     * "040" description; before send, or when none came back, the fixed message is returned.
     */
    public String getShipperAccountStatusDescription() {
        if(shipperAccountStatuses.size() > 0) {
            return shipperAccountStatuses.get(shipperAccountStatuses.size() -1).description;
        }
        return "Account status has not been updated.";
    }

    /**
     * The checks run in this order, so the exception names the first missing item; the address
     * must be non-null and not isEmpty.
     */
    public String getRegisterAccountRequestXml() {
        if(credentials.username == null) throw new IllegalStateException("Missing Username.");
        if(credentials.password == null) throw new IllegalStateException("Missing Password.");
        if(customerUsername == null) throw new IllegalStateException("Missing Customer's Username.");
        if(customerPassword == null) throw new IllegalStateException("Missing Customer's Password.");
        if(address == null || address.isEmpty()) throw new IllegalStateException("Missing Address Information.");

        StringBuilder xml = new StringBuilder();
        // The header opens the envelope and only this method closes it, so getRequestHeaderXml
        // output on its own is not well-formed XML.
        xml.append(getRequestHeaderXml()).append("<soapenv:Body>\n");
        xml.append("  <RegisterRequest>\n");
        // The common:Request element is written empty.
        xml.append("    <common:Request>\n");
        xml.append("    </common:Request>\n");
        xml.append("    ").append(makeTag("Username", customerUsername));
        xml.append("    ").append(makeTag("Password", customerPassword));
        xml.append("    ").append(makeTag("CompanyName", address.getCompany()));
        xml.append("    ").append(makeTag("CustomerName", address.getName()));
        // Title is optional and left out when empty; getTitle must not return null here, since
        // isEmpty is called on it directly.
        if(! address.getTitle().isEmpty()) xml.append("    ").append(makeTag("Title", address.getTitle()));
        // Passing 4 places Address at 6 spaces and its children at 8, because getAddressRequestXml
        // adds 2 and 4 to the prefix.
        xml.append(getAddressRequestXml(4));
        xml.append("    ").append(makeTag("PhoneNumber", address.getPhone()));
        xml.append("    ").append(makeTag("EmailAddress", address.getEmail()));
        xml.append("    ").append(makeTag("NotificationCode", notifyMe ? "01" : "00"));
        xml.append(getShipperAccountRequestXml(4));
        // SuggestUsernameIndicator is always sent as Y.
        xml.append("    ").append(makeTag("SuggestUsernameIndicator", "Y"));
        xml.append("  </RegisterRequest>\n");
        xml.append("</soapenv:Body>\n</soapenv:Envelope>");

        return xml.toString();
    }

    /**
     * Puts the integration credentials, not the customer's, into the UPSSecurity header, with
     * accesskey going into the service access token.
     */
    public String getRequestHeaderXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:upss=\"http://www.ups.com/XMLSchema/XOLTWS/UPSS/v1.0\" " +
                    "xmlns=\"http://www.ups.com/XMLSchema/XOLTWS/Registration/v1.0\" " +
                    "xmlns:common=\"http://www.ups.com/XMLSchema/XOLTWS/Common/v1.0\">\n");
        xml.append("<soapenv:Header>\n");
        xml.append("  <upss:UPSSecurity>\n");
        xml.append("    <upss:UsernameToken>\n");
        xml.append("      ").append(makeTag("upss:Username", credentials.username));
        xml.append("      ").append(makeTag("upss:Password", credentials.password));
        xml.append("    </upss:UsernameToken>\n");
        xml.append("    <upss:ServiceAccessToken>\n");
        xml.append("      ").append(makeTag("upss:AccessLicenseNumber", credentials.accesskey));
        xml.append("    </upss:ServiceAccessToken>\n");
        xml.append("  </upss:UPSSecurity>\n");
        xml.append("</soapenv:Header>\n");
        return xml.toString();
    }

    /**
     * Indentation is relative to spacePrefix: ShipperAccount sits at the prefix, its fields at +2
     * and invoice fields at +4, so a prefix of 4 gives 4, 6 and 8. AccountName, InvoiceInfo and
     * ControlID appear only when present, while account number, postal code and country code are
     * always written.
     */
    public String getShipperAccountRequestXml(int spacePrefix) {
        StringBuilder xml = new StringBuilder();
        xml.append(getSpaces(spacePrefix)).append("<ShipperAccount>\n");                            //  4 ShipperAccount
        if(accountName != null && ! accountName.isEmpty()) {
            xml.append(getSpaces(spacePrefix+2)).append(makeTag("AccountName", accountName));
        }
        xml.append(getSpaces(spacePrefix+2)).append(makeTag("AccountNumber", accountNumber));
        xml.append(getSpaces(spacePrefix+2)).append(makeTag("PostalCode", accountPostalCode));
        xml.append(getSpaces(spacePrefix+2)).append(makeTag("CountryCode", accountCountryCode));
        if(invoiceInfo != null && ! invoiceInfo.isEmpty()) {
            xml.append(getSpaces(spacePrefix+2)).append("<InvoiceInfo>\n");                         //  6 InvoiceInfo
            xml.append(getSpaces(spacePrefix+4)).append(makeTag("InvoiceNumber", invoiceInfo.number));
            xml.append(getSpaces(spacePrefix+4)).append(makeTag("InvoiceDate", invoiceInfo.date));
            xml.append(getSpaces(spacePrefix+4)).append(makeTag("CurrencyCode", invoiceInfo.currencyCode));
            xml.append(getSpaces(spacePrefix+4)).append(makeTag("InvoiceAmount", invoiceInfo.amount));
            if(invoiceInfo.controlID != null) {
                xml.append(getSpaces(spacePrefix+4)).append(makeTag("ControlID", invoiceInfo.controlID));
            }
            xml.append(getSpaces(spacePrefix+2)).append("</InvoiceInfo>\n");                        //  6 InvoiceInfo
        }
        xml.append(getSpaces(spacePrefix)).append("</ShipperAccount>\n");                           //  4 ShipperAccount

        return xml.toString();
    }

    /**
     * Reads the first address line, city and zip directly, and gets the state abbreviation and ISO
     * country identifier through OrderAddressService.
     */
    public String getAddressRequestXml(int spacePrefix) {
        StringBuilder xml = new StringBuilder();
        xml.append(getSpaces(spacePrefix+2)).append("<Address>\n");
        xml.append(getSpaces(spacePrefix+4)).append(makeTag("AddressLine", address.getAddress1()));
        xml.append(getSpaces(spacePrefix+4)).append(makeTag("City", address.getCity()));
        xml.append(getSpaces(spacePrefix+4)).append(makeTag("StateProvinceCode", OrderAddressService.getStateAbbreviated(address)));
        xml.append(getSpaces(spacePrefix+4)).append(makeTag("PostalCode", address.getZip()));
        xml.append(getSpaces(spacePrefix+4)).append(makeTag("CountryCode", OrderAddressService.getCountry(address).getIsoIdentifier()));
        xml.append(getSpaces(spacePrefix+2)).append("</Address>\n");

        return xml.toString();
    }

    /**
     * Builds a run of spaces by repeated concatenation: getSpaces(3) gives three spaces, and zero
     * or a negative count gives an empty string.
     */
    public String getSpaces(int times) {
        String ret = "";
        while(times-- > 0) {
            ret += " ";
        }
        return ret;
    }

    /**
     * getLiveUrl and getTestUrl supply the production and test registration endpoints to the base
     * class.
     */
    @Override
    public String getLiveUrl() {
        return "https://onlinetools.ups.com/webservices/Registration";
    }

    @Override
    public String getTestUrl() {
        return "https://wwwcie.ups.com/webservices/Registration";
    }
}
