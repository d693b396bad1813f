package com.selsavio.cordage.registration.truekey;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.registration.KeyHandlerProvider;
import com.selsavio.cordage.util.CoreUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.axis.types.URI;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the key service's REST API. Every call builds its own HttpClient and shuts it down
 * afterwards. Authenticated calls send basic auth with an empty user name and the current key as
 * the password. A successful response body is handed to a callback that builds the result.
 */
public class TrueKeyService {

    private static final Logger log = Logger.getLogger(TrueKeyService.class);
    private static final Logger trace = Logger.getLogger("trace");
    /**
     * Default scheme and host, used when the KEY_SERVICE_URL preference is empty.
     */
    private static final String host = "https://key.vendor.example";
    // provides access to the key service's api/v1 path
    static final String baseURL = "/api/v1";

    /**
     * setupHttpRequest maps any value it has no case for to GET.
     */
    private enum RequestMethod {GET, POST, PATCH, PUT}

    /**
     * Gets the whole response body, and only when the status is below 400. Anything it throws is
     * passed to the caller after the request is aborted.
     */
    private interface ResponseCallback<T> {
        T call(String responseString) throws Exception;
    }

    /**
     * Builds one element of an "objects" array. A JSONException thrown here is logged with the
     * element and then rethrown.
     */
    private interface BuildFromJSON<T> {
        T build(JSONObject jsonObject) throws Exception;
    }


    /**
     * Sends sign-up info to link from passed sign-up data:
     * if no token in sign-up data, sends POST,
     * otherwise sends PATCH with the sign-up data.
     *
     * @param data - SignUpData object with link to registration and complete
     *             user address
     * @return - sign-up data from the server response
     * @throws Exception - for example, HTTPException on authorization failure
     */
    public SignUpData sendSignUp(SignUpData data) throws Exception {

        // Sent without key credentials. A token in the data switches the request from POST
        // (create) to PATCH (update).
        return executeModify(data.getLink(),
                data.hasToken() ? RequestMethod.PATCH : RequestMethod.POST,
                data.toJSONObject().toString(),
                new ResponseCallback<SignUpData>() {
                    @Override
                    public SignUpData call(String responseString) throws Exception {
                        return new SignUpData(new JSONObject(responseString));
                    }
                });
    }

    /**
     * Sends user account address to link from passed user account data:
     * sends PATCH request to account link and gets response with modified user account
     * object
     * @param account - UserAccount object which must have valid link and changed address info
     * @return modified user account from server
     * @throws Exception - for example, HTTPException on authorization failure
     */
    public UserAccount modifyUserAccount(final UserAccount account) throws Exception {

        // Authenticated PATCH to the account's own link. The body carries only the address, as
        // built by UserAccount.toJSONObject().
        return executeAuthenticatedModify(account.link,
                RequestMethod.PATCH,
                account.toJSONObject().toString(),
                new ResponseCallback<UserAccount>() {
                    @Override
                    public UserAccount call(String responseString) throws Exception {
                        return new UserAccount(new JSONObject(responseString));
                    }
                });
    }

    /**
     * Gets all user keys first, takes the account link of the first key
     * and requests the user account from that link.
     *
     * @return this user account from server
     * @throws Exception - for example, HTTPException on authorization failure,
     * or RuntimeException if the server returned no keys
     */
    public UserAccount getUserAccount() throws Exception {

        final Collection<Key> userKeys = getKeys();

        if (!userKeys.isEmpty()) {

            // Only the first key's account link is used, in the order the server listed the keys.
            return getUserAccount(userKeys.iterator().next().accountLink);
        }
        // An empty key list is an error here, not an empty result. The message shows the display
        // key of the locally held key.
        throw new RuntimeException(
                String.format("Can't get user account for existing key %s!",
                        KeyHandlerProvider.getInstance().getKeyHandler().getKey().getDisplayKey()));
    }


    /**
     * Gets a user account object from the passed account link.
     *
     * @param accountLink - link to the user account on the key service
     * @return deserialized UserAccount from JSON response
     * @throws Exception - for example, HTTPException on authorization failure
     */
    public UserAccount getUserAccount(final String accountLink) throws Exception {

       // accountLink is a path. The scheme and host always come from getHost().
       return executeAuthenticatedHttpGet(accountLink,
                new ResponseCallback<UserAccount>() {
                    @Override
                    public UserAccount call(String responseString) throws Exception {
                        return new UserAccount(new JSONObject(responseString));
                    }
                });
    }

    /**
     * Gets all user keys from server.
     *
     * @return collection of keys from server.
     * Empty collection if no keys.
     *
     * @throws Exception - for example, HTTPException on authorization failure
     */
    public Collection<Key> getKeys() throws Exception {

        // The response must be a JSON object with an "objects" array. An empty array gives an
        // empty collection.
        return executeAuthenticatedHttpGet(baseURL + "/keys",
                new ResponseCallback<Collection<Key>>() {
                    @Override
                    public Collection<Key> call(String responseString) throws Exception {
                        return getCollectionFromJSONArray(new JSONObject(responseString),
                                Key::new);
                    }
                });
    }

    /**
     * Obtains all services for this key, or returns empty collection of services
     * for key no services were ever registered for.
     *
     * @param key - key for user to get services from server for, identified by its id.
     * @return - collection of all key user services, empty if no user services.
     *
     * @throws Exception - for example, HTTPException on authorization failure
     */
    @NotNull
    public Collection<Service> getServices(@NotNull final Key key) throws Exception {

        // key.id is inserted as text, e.g. id 7 gives "/api/v1/keys/7/services".
        return executeAuthenticatedHttpGet(baseURL + String.format("/keys/%s/services", key.id),
                new ResponseCallback<Collection<Service>>() {
                    @Override
                    public Collection<Service> call(String responseString) throws Exception {
                        return getCollectionFromJSONArray(new JSONObject(responseString),
                                new BuildFromJSON<Service>() {
                                    @Override
                                    public Service build(JSONObject jsonObject) throws Exception {
                                        return new Service(jsonObject);
                                    }
                                });
                    }
                });
    }

    /**
     * Sends POST with service data and obtains the service created by server.
     *
     * @param service - valid service object for request, which must have all necessary data
     * @return this service from server
     *
     * @throws Exception - for example, HTTPException on authorization failure
     */
    public Service createService(final Service service) throws Exception {

        return executeAuthenticatedModify(baseURL + "/services",
                RequestMethod.POST,
                service.toJSONObject().toString(),
                new ResponseCallback<Service>() {
                    @Override
                    public Service call(String responseString) throws Exception {
                        return new Service(new JSONObject(responseString));
                    }
                });
    }

    /**
     * Sends PATCH request to service's link, which must be valid and get from a
     * previous service-obtaining request (such as getServices() or
     * createService());, also service fields must be set appropriately.
     *
     * @param service - valid service object and updates for it
     * @return - changed service object from server
     *
     * @throws Exception - for example, HTTPException on authorization failure
     */
    public Service modifyService(final Service service) throws Exception {

        // service.link must come from the server, e.g. from getServices() or createService().
        return executeAuthenticatedModify(service.link, RequestMethod.PATCH,
                service.toJSONObject().toString(),
                new ResponseCallback<Service>() {
                    @Override
                    public Service call(String responseString) throws Exception {
                        return new Service(new JSONObject(responseString));
                    }
                });
    }


    // --- Helper methods for data retrieval calls --- //

    /**
     * Executes an HTTP method request to link with json data and "this" product key
     * credentials with HttpClient, so key validator on server can verify
     * if this client can obtain and change user data on its server.
     *
     * @param link - path on the key service, for example:
     *             "/api/v1/accounts/2"
     * @param method - HTTP method of the request
     * @param body - json request body string (may be null)
     * @param responseCallback - callback to response string, returns T
     * @param <T> - type of response json, must be specified in responseCallback
     * @return - result of responseCallback for the response string
     * @throws Exception - for example, HTTPException on authorization failure
     */
    private <T> T executeAuthenticatedModify(String link, RequestMethod method,
                                             final String body,
                                             final ResponseCallback<T> responseCallback)
            throws Exception {

        // Same as executeModify, but with basic-auth credentials from the current key.
        return executeRequest(link, method, body, true, responseCallback);
    }

    private <T> T executeModify(String link, RequestMethod method,
                                final String body,
                                final ResponseCallback<T> responseCallback)
            throws Exception {

        return executeRequest(link, method, body, false, responseCallback);
    }

    private <T> T executeAuthenticatedHttpGet(String link,
                                              final ResponseCallback<T> callback)
            throws Exception {

        // GET requests always send credentials and never send a body.
        return executeRequest(link, RequestMethod.GET, null, true, callback);
    }

    /**
     * url is a path on the configured host. Failures: a status of 400 or more throws HttpException
     * with the server's "message" or the status line. A missing entity throws RuntimeException. A
     * callback failure is rethrown. The client is shut down in every case.
     */
    private <T> T executeRequest(String url, RequestMethod method,
                                 final String requestBodyString,
                                 boolean authenticate,
                                 final ResponseCallback<T> responseCallback)
            throws Exception {

        final DefaultHttpClient httpClient = new DefaultHttpClient();

        try {

            URI uri = new URI(getHost());

            HttpHost targetHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            // Without authentication the context is empty, so no Authorization header is sent.
            BasicHttpContext localContext = authenticate
                    ? setupAuthenticationContext(httpClient, targetHost)
                    : new BasicHttpContext();

            final HttpRequestBase httpRequest = setupHttpRequest(method, url, requestBodyString);
            final HttpResponse response = httpClient.execute(targetHost, httpRequest, localContext);
            final StatusLine statusLine = response.getStatusLine();

            // 4xx and 5xx are both failures. Any status below 400 goes on to body parsing.
            if (statusLine.getStatusCode() >= 400) {

                // The request and its body go to the trace logger only on failure.
                trace.info("Failed " + httpRequest + "\n" + requestBodyString);
                trace.info(response);
                String errorMessage;
                try {
                    // Any failure while extracting the server message falls back to the status
                    // line, e.g. "HTTP error! 401 - Unauthorized". This includes a response with
                    // no entity.
                    errorMessage = tryGetErrorMessage(response);
                } catch (Exception e) {
                    errorMessage = String.format("HTTP error! %d - %s",
                            statusLine.getStatusCode(), statusLine.getReasonPhrase());
                } finally {
                    // Aborts so the connection is released without reading the rest of the body,
                    // whichever message was chosen.
                    httpRequest.abort();
                }
                throw new HttpException(errorMessage);
            }
            final HttpEntity entity = response.getEntity();
            if (entity == null) {

                throw new RuntimeException("Empty response from server!");
            }
            final InputStream responseStream = entity.getContent();
            try {
                return responseCallback.call(new String(CoreUtil.readBytesFromStream(responseStream)));
            } catch (Exception e) {

                // Aborts so the connection is not reused after a parse failure.
                httpRequest.abort();
                throw e;
            } finally {
                try {
                    // A close failure is swallowed so it cannot replace the result or the
                    // callback's exception.
                    responseStream.close();
                } catch (Exception ignore) {
                    // can't do anything about this
                }
            }
        } finally {
            // When HttpClient instance is no longer needed,
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns the non-empty "message" field of a JSON error body. Throws JSONException if the body
     * is not a JSON object, and IllegalStateException if the field is missing or empty. The stream
     * is closed in both cases.
     */
    private String tryGetErrorMessage(HttpResponse response) throws IOException, JSONException {

        final InputStream responseStream = response.getEntity().getContent();

        String message;
        try {
            final String responseString = new String(CoreUtil.readBytesFromStream(responseStream));
            final JSONObject errorJSON = new JSONObject(responseString);
            // optString returns "" for a missing key, so the empty check covers that case.
            if (((message = errorJSON.optString("message")) == null) || message.isEmpty()) {
                throw new IllegalStateException("Empty error message!");
            }
        } finally {
            responseStream.close();
        }
        return message;
    }

    /**
     * Obtains password (commerce key) from keyHandler of key.
     * @return - password string for authentication
     * @throws RuntimeException if the current key is not valid
     */
    @Nullable
    protected String getPassword() {

        // Throws unless the current key is valid. The key string itself is the password.
        Key key = KeyHandlerProvider.getInstance().getKeyHandler().getKey();
        if (!key.isValid()) {
            throw new RuntimeException("No key! Can't authenticate.");
        }

        return key.key;
    }

    /**
     * Builds basic authentication credentials for executing library client http request with basic
     * authentication.
     *
     * @param targetHost host to authenticate on
     * @return context with authentication for specified host
     */
    private BasicHttpContext setupAuthenticationContext(DefaultHttpClient httpClient, HttpHost targetHost) {

        // Credentials are scoped to the target host only.
        httpClient.getCredentialsProvider().setCredentials(
                new AuthScope(targetHost),
                new UsernamePasswordCredentials("", getPassword()));

        // Create AuthCache instance
        AuthCache authCache = new BasicAuthCache();
        // Generate BASIC scheme object
        BasicScheme basicAuth = new BasicScheme();
        // Add BASIC scheme to AuthCache
        authCache.put(targetHost, basicAuth);
        // Add AuthCache to the execution context
        BasicHttpContext localContext = new BasicHttpContext();
        // A BASIC scheme cached for the host makes the client send Authorization on the first
        // request, without waiting for a 401 challenge.
        localContext.setAttribute(ClientContext.AUTH_CACHE, authCache);

        return localContext;
    }

    private static HttpRequestBase setupHttpRequest(RequestMethod method,
                                                    String url,
                                                    String body)
            throws UnsupportedEncodingException {

        HttpRequestBase httpRequest;

        switch (method) {
            case GET:
            // default shares the GET branch. All current enum values have their own case.
            default:
                httpRequest = new HttpGet(url);
                break;
            case POST:
                httpRequest = new HttpPost(url);
                break;
            case PATCH:
                httpRequest = new HttpPatch(url);
                break;
            case PUT:
                httpRequest = new HttpPut(url);
                break;
        }

        // if a body is specified, add it as JSON entity:
        if ((body != null) && !body.isEmpty()) {
            // A non-empty body with GET throws here, before anything is sent. A null or empty body
            // adds no entity for any method.
            if (!(httpRequest instanceof HttpEntityEnclosingRequestBase)) {
                throw new IllegalArgumentException(
                        "Request method should be POST, PUT or PATCH since request string is specified!");
            }
            ((HttpEntityEnclosingRequestBase) httpRequest).setEntity(bodyEntity(body));
        }

        return httpRequest;
    }

    @SuppressWarnings("NullableProblems")
    @NotNull
    private static StringEntity bodyEntity(String body) throws UnsupportedEncodingException {

        StringEntity entity = new StringEntity(body);
        // Sets only the content type; the charset is StringEntity's default.
        entity.setContentType("application/json");
        return entity;
    }

    private static <T> Collection<T> getCollectionFromJSONArray(@NotNull JSONObject data,
                                                                @NotNull BuildFromJSON<T> builder)
            throws Exception {
        // getJSONArray throws JSONException if "objects" is missing.
        final JSONArray array = data.getJSONArray("objects");

        final int size = array.length();
        final Collection<T> collection = new ArrayList<>(size);
        JSONObject element;
        for (int i = 0; i < size; i++) {

            // A non-object element throws here, outside the try, so it is not logged.
            element = array.getJSONObject(i);
            try {
                collection.add(builder.build(element));
            } catch (JSONException e) {

                // Only JSONException is logged. Other builder exceptions pass up unlogged.
                log.error("Unable to interpret key JSON data as a valid license key:\n" + element);
                throw e;
            }
        }
        return collection;
    }


    /**
     * @return the key service's scheme and host: the "key-service-url" setting when set
     */
    private static String getHost() {
        String url = (String) Preferences.get(RegistryKey.KEY_SERVICE_URL);
        // An empty preference selects the built-in host. Any other value is used as given,
        // including its scheme and port.
        return url.isEmpty() ? host : url;
    }

    /**
     * Absolute URL on the same host as the API calls.
     */
    public static String getKeyInfoURL() {
        return getHost() + "/verifier/keyinfo";
    }

    public static String getSendKeyInfoURL() {
        return getHost() + "/reporter/keyinfo";
    }

}
