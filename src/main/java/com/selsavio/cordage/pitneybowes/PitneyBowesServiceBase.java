/*
 * Holds a bearer token got with the client-credentials grant and renews it only when it has
 * expired. It also builds every endpoint from one host and looks up a merchant by email under the
 * developer id. The host comes from a setting when one is set, and otherwise from the sandbox flag
 * given at construction. Subclasses take the Authorization value from getAuthTokenValue and their
 * URLs from the endpoint getters. A non-200 status, a transport error or unreadable JSON surfaces
 * as PitneyBowesException.
 */
package com.selsavio.cordage.pitneybowes;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.pitneybowes.model.MerchantInformation;
import com.selsavio.cordage.util.dbtypes.DBDate;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * The Pitney Bowes Shipping API's hosts, endpoints, OAuth token and merchant lookup.
 * The "pitney-bowes-url" setting, when set, replaces the scheme and host of every URL here.
 * The developer key, secret and id come with the Pitney Bowes developer account; the values here are placeholders.
 */
public abstract class PitneyBowesServiceBase {

    private static final Logger log = Logger.getLogger(PitneyBowesServiceBase.class);

    private static final String SANDBOX_HOST = "https://api-sandbox.pitneybowes.com";
    private static final String PRODUCTION_HOST = "https://api.pitneybowes.com";
    private static final String API_KEY = "YOUR_DEVELOPER_API_KEY";
    private static final String API_SECRET = "YOUR_DEVELOPER_API_SECRET";
    private static final String DEVELOPER_ID = "YOUR_DEVELOPER_ID";
    // the merchant sign-up pages come with the developer account too: placeholders like the key
    private static final String SANDBOX_SIGN_UP_LINK = "https://developer.pitneybowes.com/sandbox/merchant-signup?developerId=" + DEVELOPER_ID;
    private static final String PRODUCTION_SIGN_UP_LINK = "https://developer.pitneybowes.com/merchant-signup?developerId=" + DEVELOPER_ID;

    /**
     * Fixed at construction. It selects the built-in host whenever the URL setting is empty.
     */
    private final boolean isTestEnvironment;
    /**
     * Together with authTokenExpiry, this is written only inside the synchronized authenticate.
     */
    @Nullable
    private String authToken;
    /**
     * Epoch milliseconds after which authenticate requests a new token.
     */
    private long authTokenExpiry;

    protected PitneyBowesServiceBase(boolean isTestEnvironment) {
        this.isTestEnvironment = isTestEnvironment;
    }

    public boolean isSandboxAccount() {
        return isTestEnvironment;
    }

    @NotNull
    public static String getSignUpLink(boolean isTestEnvironment) {
        // Static, so the link can be had without a service object.
        return isTestEnvironment ? SANDBOX_SIGN_UP_LINK : PRODUCTION_SIGN_UP_LINK;
    }

    /**
     * Gets a new OAuth token unless the current one is still valid.
     */
    protected synchronized void authenticate() throws PitneyBowesException, BadResponseException {
        // A token is reused until its expiry time; before the first success, authToken is null and
        // a request is made.
        if (authToken != null && System.currentTimeMillis() < authTokenExpiry) {
            return;
        }
        try {
            // The key and secret go as HTTP Basic credentials, and the grant type as a
            // form-encoded body.
            HttpResponse<JsonNode> response = Unirest.post(getHost() + "/oauth/token")
                    .basicAuth(API_KEY, API_SECRET)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .body("grant_type=client_credentials")
                    .asJson();
            if (response.getStatus() != 200) {
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }
            JSONObject token = response.getBody().getObject();
            if (!token.has("access_token")) {
                throw new BadResponseException("Pitney Bowes answered without an access token.");
            }
            // With expiresIn 3600 the token serves for 3540 seconds. A missing expiresIn reads as
            // 0 and sets the expiry a minute in the past, so the next call requests a token again.
            authToken = token.getString("access_token");
            // a minute early, so that a request never carries a token about to expire
            authTokenExpiry = System.currentTimeMillis() + (token.optLong("expiresIn", 0) - 60) * 1000;
        } catch (UnirestException e) {
            // Transport failures carry only their message into the exception, with no HTTP status.
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }

    /**
     * @return the Authorization header's value, with a token got when there is none or it has expired
     */
    @NotNull
    protected String getAuthTokenValue() throws PitneyBowesException, BadResponseException {
        // authenticate is synchronized, so concurrent callers wait for a single renewal instead of
        // each requesting a token.
        authenticate();
        return "Bearer " + authToken;
    }

    @NotNull
    public MerchantInformation getRegisteredMerchant(@NotNull String emailId) throws BadResponseException, PitneyBowesException {
        try {
            // The developer id and the email fill the braced path segments. Getting the header
            // value may first request a token.
            HttpResponse<JsonNode> response = Unirest.get(getBaseUrl() + "/v1/developers/{developerId}/merchants/emails/{emailId}/")
                    .header("Authorization", getAuthTokenValue())
                    .routeParam("developerId", DEVELOPER_ID)
                    .routeParam("emailId", emailId)
                    .asJson();
            if (response.getStatus() != 200) {
                throw new PitneyBowesException(response.getStatus(), response.getBody().toString());
            }
            // Gson maps the body onto MerchantInformation and reads DBDate fields as ISO date
            // text. Malformed JSON is caught below and rethrown as PitneyBowesException.
            return new GsonBuilder()
                    .registerTypeAdapter(DBDate.class, DBDate.jsonDeserializerFromIsoDateText)
                    .create()
                    .fromJson(response.getBody().getObject().toString(), MerchantInformation.class);
        } catch (UnirestException | JsonSyntaxException e) {
            log.error(e.getMessage(), e);
            throw new PitneyBowesException(e.getMessage());
        }
    }

    @NotNull
    private String getHost() {
        // Read on every call, so a changed setting applies to the next request. The value must be
        // a String, and empty selects the built-in host.
        String url = (String) Preferences.get(RegistryKey.PITNEY_BOWES_URL);
        return url.isEmpty() ? (isTestEnvironment ? SANDBOX_HOST : PRODUCTION_HOST) : url;
    }

    @NotNull
    private String getBaseUrl() {
        // Each endpoint below appends its path to this base; the rates endpoint, for example, is
        // the host followed by /shippingservices/v1/rates.
        return getHost() + "/shippingservices";
    }

    @NotNull
    protected String getAddressValidationEndPoint() {
        return getBaseUrl() + "/v1/addresses/verify";
    }

    @NotNull
    protected String getRatesEndPoint() {
        return getBaseUrl() + "/v1/rates";
    }

    @NotNull
    protected String getShipmentsEndPoint() {
        return getBaseUrl() + "/v1/shipments";
    }

    @NotNull
    protected String getSingleShipmentEndPoint() {
        // Braced segments such as {shipmentId} are route parameters, to be replaced with real
        // values before a request is sent.
        return getBaseUrl() + "/v1/shipments/{shipmentId}";
    }

    @NotNull
    protected String getTrackingEndPoint() {
        return getBaseUrl() + "/v1/tracking/{trackingNumber}";
    }

    @NotNull
    protected String getManifestsEndPoint() {
        return getBaseUrl() + "/v1/manifests";
    }

    @NotNull
    protected String getSupportedCountriesEndPoint() {
        return getBaseUrl() + "/v1/countries";
    }

    @NotNull
    protected String getAccountBalanceEndPoint() {
        return getBaseUrl() + "/v1/ledger/accounts/{accountNumber}/balance";
    }
}
