package com.selsavio.cordage.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class HttpRequest {

    /**
     * Connect and read timeout in milliseconds.
     */
    protected static final int TIMEOUT = 60000;

    /**
     * Not read by any method in this class.
     */
    @SuppressWarnings("NullableProblems")
    @Nullable protected String query = null;

    /**
     * Only getWebStringSsl reads this flag. When true, it builds its own SSL context from
     * promiscuousTrustManager instead of using the default socket factory.
     */
    protected boolean disableSslValidation = false;
    /**
     * Default HTTPS port used in URLs that do not specify one.
     */
    public static final int DEFAULT_HTTPS_PORT = 443;

    /**
     * Default HTTP port used in URLs that do not specify one.
     */
    public static final int DEFAULT_HTTP_PORT = 80;

    /**
     * At debug level the methods below log whole request and response bodies, not just their
     * sizes.
     */
    private static Logger trace = Logger.getLogger("trace");

    public HttpRequest() {
    }

    /**
     * Takes effect only on later getWebStringSsl calls.
     */
    public void setDisableSslValidation(boolean disableSsl) {
        this.disableSslValidation = disableSsl;
    }

    /**
     * Utility method to convert the byte data gotten from getWebBytes() to a String, honoring any http headers.
     *
     * @param inURL URL to retrieve (http)
     * @return String pulled from the URL
     * @throws IOException connection failure
     */
    // send a get request to a web server and stream back the response.
    @NotNull
    @SuppressWarnings({"RedundantThrows", "WeakerAccess"})
    public String getWebString(String inURL) throws IOException {
        // A null credential sends no Authorization header.
        return getWebString(inURL, null);
    }
    /**
     * Utility method to convert the byte data gotten from getWebBytes() to a String, honoring any http headers.
     *
     * @param inURL URL to retrieve (http)
     * @return String pulled from the URL
     * @throws IOException connection failure
     */
    // send a get request to a web server and stream back the response.
    @NotNull
    public String getWebString(String inURL, String credentials) throws IOException {
        // The bytes are always decoded as UTF-8, whatever charset the response declares.
        return new String(getWebBytes(inURL, credentials), "UTF8");
    }

    /**
     * Credentials must already be base64 encoded, because they are appended after "Basic "
     * unchanged. The caller owns the returned stream and must close it. For HTTP, an error status
     * makes getInputStream throw an IOException.
     */
    InputStream getInputStream(String inURL, @Nullable String credentials) throws IOException {
        URL url = new URL(inURL);

        URLConnection urlC = url.openConnection();
        urlC.setConnectTimeout(TIMEOUT);
        urlC.setReadTimeout(TIMEOUT);

        if (credentials != null) {
            urlC.setRequestProperty("Authorization", "Basic "+credentials);
        }

        urlC.connect();

        return urlC.getInputStream();
    }


    /**
     * Saves an input stream to the output file.
     * Optionally dumps, at logging level debug, the first few bytes of the output.
     *
     * @param in input
     * @param outputFile to write to
     * @param logMessage used in the debug logging of all of the data
     * @param bytesToLog number of bytes to dump at logging level debug.
     * @throws IOException could occur during output to file
     */
    @SuppressWarnings("ConstantConditions")
    void saveStreamToFile(@NotNull InputStream in, @NotNull FileOutputStream outputFile, @NotNull String logMessage, int bytesToLog) throws IOException {
        // The channel is not closed here; closing the FileOutputStream that owns it closes it too.
        FileChannel outputFileChannel = outputFile.getChannel();

        // The ByteBuffer wraps this same array, so every read into bytes is seen by the buffer
        // without a copy.
        byte[] bytes = new byte[4096];
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        // The mark sits at position 0, so reset() rewinds to the start of the array before each
        // write.
        byteBuffer.mark();
        int countRead;

        boolean logFirstBytes = trace.isDebugEnabled();
        long countBytes = 0;

        while ((countRead = in.read(bytes, 0, bytes.length)) != -1) {
            countBytes += countRead;

            // Logging is per whole chunk, so it can go past bytesToLog. For example, with
            // bytesToLog 4096 and reads of 3000 and 3000 bytes, both chunks (6000 bytes) are
            // logged before it stops.
            if (logFirstBytes) {
                trace.debug(String.format("%s\n%s", logMessage, new String(Arrays.copyOf(bytes, countRead))));
                if (countBytes >= bytesToLog) {
                    logFirstBytes = false;
                }
            }

            // The limit is set before reset() so that only the countRead bytes filled by this read
            // are written.
            byteBuffer.limit(countRead);
            byteBuffer.reset();
            outputFileChannel.write(byteBuffer);
        }
        if (trace.isDebugEnabled()) {
            trace.debug(logMessage + " " + countBytes + " bytes.");
        }
    }

    /**
     * Downloads the data from the inURL and saves it to the file outfile.
     *
     * @param inURL URL to retrieve (http)
     * @param credentials Credentials to basic authentication
     * @param outfile where the downloaded data is to be saved
     * @throws IOException connection failure
     */
    public void getWebBytesToFile(@NotNull String inURL, @Nullable String credentials, @NotNull File outfile) throws IOException {
        // Both the input stream and the file are closed by try-with-resources, even when the copy
        // fails. The file is created or truncated before any data arrives.
        try (
                InputStream in           = getInputStream(inURL, credentials);
                FileOutputStream outputFile = new FileOutputStream(outfile);
        ) {
            saveStreamToFile(in, outputFile, "Received from " + inURL + ":", 4096);
        }
    }

    /**
     * Grab byte data from a URL.
     * @param inURL URL to retrieve (http)
     * @param credentials String of base encoded credentials
     * @return byte array pulled from URL
     * @throws IOException connection failure
     */
    // send a get request to a web server and stream back the response.
    @SuppressWarnings("unused")
    public byte[] getWebBytes(String inURL, @Nullable String credentials) throws IOException {
        // Get a byte input stream of the requested URL.
        InputStream in = getInputStream(inURL, credentials);

        // stream that data to a byte array stream...
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Reads in 512-byte chunks until the end of the stream. The whole body is held in memory.
        byte[] bytes = new byte[512];
        int count;

        while ((count = in.read(bytes, 0, bytes.length)) != -1) {
            bout.write(bytes, 0, count);
        }

        in.close();

        if (trace.isDebugEnabled()) {
           // Decoded with the platform default charset, for logging only.
           trace.debug(String.format("Received from %s:\n%s", inURL, new String(bout.toByteArray())));
        }

        return bout.toByteArray();
    }

    /**
     * Grab byte data from a URL.
     * @param inURL URL to retrieve (http)
     * @param credentials String of base encoded credentials
     * @param verb HTTP verb
     * @param contentType MIME type of payload (starts with "text/", "application/")
     * @param payload optional payload string
     * @return byte array pulled from URL
     * @throws IOException connection failure
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public byte[] getWebBytes(String inURL, @Nullable String credentials, String verb, String contentType, @Nullable String payload) throws IOException {
        // The verb goes to HttpURLConnection.setRequestMethod, which rejects verbs it does not
        // know, such as PATCH, with a ProtocolException.
        URL url = new URL(inURL);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // The content type is sent even when there is no payload.
        connection.setRequestProperty("content-type", contentType);
        connection.setRequestMethod(verb);

        if (credentials != null) {
            connection.setRequestProperty("Authorization", "Basic "+credentials);
        }

        // setDoOutput must come before getOutputStream. Without a charset the OutputStreamWriter
        // encodes the payload in the platform default charset.
        if (payload != null) {
            connection.setDoOutput(true);
            OutputStreamWriter post = new OutputStreamWriter(connection.getOutputStream());
            post.write(payload);
            post.flush();
            post.close();
        }

        // An HTTP error status makes this throw an IOException, so error bodies are never returned
        // here.
        InputStream in = connection.getInputStream();

        // stream that data to a byte array stream...
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] bytes = new byte[512];
        int count;

        while ((count = in.read(bytes, 0, bytes.length)) != -1) {
            bout.write(bytes, 0, count);
        }

        in.close();
        connection.disconnect();

        if (trace.isDebugEnabled()) {
            trace.debug(String.format("Received from %s:\n%s", inURL, new String(bout.toByteArray())));
        }

        return bout.toByteArray();
    }

    /**
     * Get the HTTP response for a URL.  Produces an error 401 string if the credentials fail.
     *
     * @param inURL url to GET
     * @param credentials base64 encoded creds
     * @return string where the response code and message are comma separated
     * @throws IOException connection failure
     */
    // send a get request to a web server and stream back the response.
    @NotNull
    @SuppressWarnings("unused")
    public String getWebResponseStatus(String inURL, @Nullable String credentials) throws IOException {

        // Credentials are base64 encoded and sent preemptively, with no challenge round trip.
        URL url = new URL(inURL);

        URLConnection urlC = url.openConnection();
        urlC.setConnectTimeout(TIMEOUT);
        urlC.setReadTimeout(TIMEOUT);

        if (credentials != null) {
            urlC.setRequestProperty("Authorization", "Basic "+credentials);
        }

        urlC.connect();

        // A non-HTTP URL makes this cast throw a ClassCastException. The result looks like
        // "200,OK" or "401,Unauthorized". A 401 does not throw.
        return ((HttpURLConnection)urlC).getResponseCode()+","+((HttpURLConnection)urlC).getResponseMessage();
    }

    /**
     * Pulls document from a location via HTTP using authentication and returns the payload as a string.
     * Does not return any headers.
     *
     * @see #getResponseWithHeaders
     * @param inURL to get
     * @param userName for authentication
     * @param password for authentication
     * @param errorHandler used to notify the caller of errors
     * @return payload as a string
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @NotNull
    public String getWebString(@NotNull String inURL, @NotNull String userName, @NotNull String password, @NotNull ErrorHandler errorHandler) {
        ResponseWithHeaders responseWithHeaders = getResponseWithHeaders(inURL, userName, password, errorHandler);
        // A connection error has already been reported to errorHandler, and it turns into an empty
        // string here.
        return responseWithHeaders != null ? responseWithHeaders.getWebString() : "";
    }

    /**
     * Pulls document from a location via HTTP using authentication and returns the payload with the response headers.
     *
     * @param inURL to get
     * @param userName for authentication
     * @param password for authentication
     * @param errorHandler used to notify the caller of errors
     * @return payload and response headers, or null on a connection error
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public ResponseWithHeaders getResponseWithHeaders(
            @NotNull String inURL, @NotNull String userName, @NotNull String password,
            @NotNull ErrorHandler errorHandler) {

        // One client per call; the finally block shuts it down, so nothing is pooled between
        // calls.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        // Stays empty when the URL fails the pattern, so the error message then names no host.
        String hostName = "";
        try{
            Pattern pattern = Pattern.compile("^(http|https)://([\\w-.]+)(/.*)?$");
            Matcher matcher = pattern.matcher(inURL);
            int port = HttpRequest.DEFAULT_HTTP_PORT;

            if (!matcher.matches()) {
                throw new IOException("Invalid url format...");
            }
            String protocol = matcher.group(1);
            if ("https".equalsIgnoreCase(protocol)) {
                port = HttpRequest.DEFAULT_HTTPS_PORT;
            }
            hostName    = matcher.group(2);

            // The credentials are scoped to the host on the default port of the scheme only: 80
            // for http, 443 for https.
            httpclient.getCredentialsProvider().setCredentials(
                    new AuthScope(hostName, port),
                    new UsernamePasswordCredentials(userName, password));

            HttpGet httpget = new HttpGet(inURL);

            trace.info("executing request" + httpget.getRequestLine());
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            trace.info("Response status line: " + response.getStatusLine());
            if (entity != null) {
                trace.info("Response content length: " + entity.getContentLength());
            }

            // The body is read in full before finally shuts down the connection manager. A missing
            // entity becomes an empty array.
            byte[] responseBytes = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];

            if (trace.isDebugEnabled()) {
                trace.debug(String.format("Received from %s:\n%s", inURL, new String(responseBytes)));
            }

            return new ResponseWithHeaders(responseBytes, response.getAllHeaders());

        } catch (IOException e){
            // Invalid URL formats also end up here, because they are thrown as IOException.
            trace.error(e,e);
            errorHandler.showError("Import Error", "Internet Connection Error", new InternetConnectionException(hostName, e).toString());
            return null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    @SuppressWarnings("unused")
    public HttpResponse getWebResponse(String inURL, String userName, String password) throws IOException {

        // Unlike getResponseWithHeaders, errors are thrown to the caller, not passed to an
        // ErrorHandler.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try{
            Pattern pattern = Pattern.compile("^(http|https)://([\\w-.]+)(/.*)?$");
            Matcher matcher = pattern.matcher(inURL);
            int port = HttpRequest.DEFAULT_HTTP_PORT;

            if (!matcher.matches()) {
                throw new IOException("Invalid url format...");
            }
            String protocol = matcher.group(1);
            if ("https".equalsIgnoreCase(protocol)) {
                port = HttpRequest.DEFAULT_HTTPS_PORT;
            }
            String hostName    = matcher.group(2);

            httpclient.getCredentialsProvider().setCredentials(
                    new AuthScope(hostName, port),
                    new UsernamePasswordCredentials(userName, password));

            HttpGet httpget = new HttpGet(inURL);

            trace.info("executing request" + httpget.getRequestLine());
            HttpResponse response = httpclient.execute(httpget);
            // The entity is buffered into memory because finally shuts down the connection
            // manager. The caller can still read the body after this method returns.
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;

        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns only the status code. The response body is never read.
     */
    public int putWebBytes(String inURL, String userName,
                           String password, @NotNull JSONObject requestAsJson)
            throws IOException {
        // This client keeps a cookie store, so cookies set while the request runs, for example
        // during an auth challenge, are sent again within this call.
        DefaultHttpClient httpclient = new DefaultHttpClient();

        if (trace.isDebugEnabled()) {
            trace.debug(inURL);
        }

        HttpResponse response;
        try {
            Pattern pattern = Pattern.compile("^(http|https)://([\\w-.]+)(/.*)?$");
            Matcher matcher = pattern.matcher(inURL);
            int port = HttpRequest.DEFAULT_HTTP_PORT;

            if (!matcher.matches()) {
                throw new IOException("Invalid url format...");
            }
            String protocol = matcher.group(1);
            if ("https".equalsIgnoreCase(protocol)) {
                port = HttpRequest.DEFAULT_HTTPS_PORT;
            }

            // Host and port only scope the credentials; the request itself goes to inURL as given.
            String hostName = matcher.group(2);

            httpclient.getCredentialsProvider().setCredentials(
                    new AuthScope(hostName, port),
                    new UsernamePasswordCredentials(userName, password));

            HttpPut request = new HttpPut(inURL);
            StringEntity s = new StringEntity(requestAsJson.toString());
            s.setContentType(new BasicHeader("Content-Type", "application/json"));
            request.setEntity(s);

            response = httpclient.execute(request);
            trace.info("Response got for request : " + inURL + " - " + response);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return response.getStatusLine().getStatusCode();
    }
    public int putWebBytesWithoutCookies(String inURL, String userName,
                           String password, @NotNull JSONObject requestAsJson)
            throws IOException {
        DefaultHttpClient httpclient = new DefaultHttpClient();

        if (trace.isDebugEnabled()) {
            trace.debug(inURL);
        }

        HttpResponse response;
        try {
            Pattern pattern = Pattern.compile("^(http|https)://([\\w-.]+)(/.*)?$");
            Matcher matcher = pattern.matcher(inURL);
            int port = HttpRequest.DEFAULT_HTTP_PORT;

            if (!matcher.matches()) {
                throw new IOException("Invalid url format...");
            }
            String protocol = matcher.group(1);
            if ("https".equalsIgnoreCase(protocol)) {
                port = HttpRequest.DEFAULT_HTTPS_PORT;
            }

            String hostName = matcher.group(2);

            httpclient.getCredentialsProvider().setCredentials(
                    new AuthScope(hostName, port),
                    new UsernamePasswordCredentials(userName, password));

            HttpPut request = new HttpPut(inURL);
            StringEntity s = new StringEntity(requestAsJson.toString());
            s.setContentType(new BasicHeader("Content-Type", "application/json"));
            request.setEntity(s);

            // The Cookie header is set to an empty value, which replaces any Cookie header already
            // on the request. The client's cookie store stays enabled.
            request.setHeader("Cookie", "");
            response = httpclient.execute(request);
            trace.info("Response got for request : " + inURL + " - " + response);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return response.getStatusLine().getStatusCode();
    }
    public int postWebBytes(String inURL, String userName,
                           String password, @NotNull JSONObject requestAsJson)
            throws IOException {
        // Same flow as putWebBytes, but with POST.
        DefaultHttpClient httpclient = new DefaultHttpClient();

        if (trace.isDebugEnabled()) {
            trace.debug(inURL);
        }

        HttpResponse response;
        try {
            Pattern pattern = Pattern.compile("^(http|https)://([\\w-.]+)(/.*)?$");
            Matcher matcher = pattern.matcher(inURL);
            int port = HttpRequest.DEFAULT_HTTP_PORT;

            if (!matcher.matches()) {
                throw new IOException("Invalid url format...");
            }
            String protocol = matcher.group(1);
            if ("https".equalsIgnoreCase(protocol)) {
                port = HttpRequest.DEFAULT_HTTPS_PORT;
            }

            String hostName = matcher.group(2);

            httpclient.getCredentialsProvider().setCredentials(
                    new AuthScope(hostName, port),
                    new UsernamePasswordCredentials(userName, password));

            HttpPost request = new HttpPost(inURL);
            StringEntity s = new StringEntity(requestAsJson.toString());
            s.setContentType(new BasicHeader("Content-Type", "application/json"));
            request.setEntity(s);

            response = httpclient.execute(request);
            trace.info("Response got for request : " + inURL + " - " + response);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return response.getStatusLine().getStatusCode();
    }
    /**
     * Posts the JSON with a preemptive basic authentication header and with cookie management disabled.
     */
    public int postWebBytesWithoutCookies(String inURL, String userName,
                              String password, @NotNull JSONObject requestAsJson)
            throws IOException, AuthenticationException {
        if(trace.isDebugEnabled()){
            trace.debug(inURL);
        }
        // Cookie management is turned off in the client itself, unlike the DefaultHttpClient
        // variants above.
        CloseableHttpClient httpclient =  HttpClientBuilder.create().disableCookieManagement().build();
        HttpResponse response;
        Header authenticate;
        try  {
            Pattern pattern = Pattern.compile("^(http|https)://([\\w-.]+)(/.*)?$");
            Matcher matcher = pattern.matcher(inURL);
            int port = HttpRequest.DEFAULT_HTTP_PORT;

            if (!matcher.matches()) {
                throw new IOException("Invalid url format...");
            }
            String protocol = matcher.group(1);
            if ("https".equalsIgnoreCase(protocol)) {
                port = HttpRequest.DEFAULT_HTTPS_PORT;
            }

            String hostName = matcher.group(2);

            HttpPost request = new HttpPost(inURL);
            // BasicScheme builds the Authorization header directly, so the credentials go with the
            // first request. No credentials provider is set, so a 401 is returned, not retried.
            authenticate = new BasicScheme().authenticate(new UsernamePasswordCredentials(userName,password), request, null);
            request.addHeader(authenticate);
            // The JSON entity is encoded using the charset of ContentType.APPLICATION_JSON.
            request.setEntity(new StringEntity(requestAsJson.toString(), ContentType.APPLICATION_JSON));
            request.setHeader("Cookie", "");
            response = httpclient.execute(request);
            trace.info("Response got for request : "+inURL+" - "+response);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return response.getStatusLine().getStatusCode();
    }

    /**
     * Subclasses can override to add a header to URL posting
     *
     * @param url to add to header
     * @return header to send before the post data
     */
    @Nullable
    protected String getPostHeader(URL url, @SuppressWarnings("UnusedParameters") String post) {
        // A non-null return makes sendDataRequest skip the method, content type, length and
        // caching setup. It then sends this text in front of the data.
        return null;
    }

    /**
     * Produces a post to the specified URL with the post data as form-urlencoded content.
     *
     * @param url to post to
     * @param post data
     * @return response string like the getWebString
     * @throws IOException connection issue
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public String postWebString(String url, @NotNull String post) throws IOException {
        // The caller must already have encoded post as form data; keyValuePairsToString produces
        // that format.
        return postString(url, post, "application/x-www-form-urlencoded");
    }

    /**
     * Produces a post to the specified URL with inData for the post data using the specified content type.
     *
     * @param url to post to
     * @param post data
     * @param contentType for the data
     * @return response string like the getWebString
     * @throws IOException connection issue
     */
    @SuppressWarnings("WeakerAccess")
    @NotNull
    public String postString(String URL, @NotNull String post, String contentType) throws IOException {
        return sendDataRequest("POST", URL, post, contentType);
    }

    /**
     * Produces a put to the specified URL with the data using the specified content type.
     *
     * @param url to put to
     * @param data to put
     * @param contentType for the data
     * @return response string like the getWebString
     * @throws IOException connection issue
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    @NotNull
    public String putString(String URL, @NotNull String data, String contentType) throws IOException {
        return sendDataRequest("PUT", URL, data, contentType);
    }

    /**
     * HttpURLConnection does not accept PATCH as a request method, so sendDataRequest tunnels it.
     */
    protected static final String HTTP_METHOD_PATCH = "PATCH";

    /**
     * Generic data sending method for POST, PUT, etc.
     *
     * @param method POST, PUT, etc.
     * @param URL endpoint URL
     * @param requestData data to PUT or POST
     * @param contentType used as 'Content-Type' header
     * @return String response from destination
     * @throws IOException connection issue
     */
    @NotNull
    @SuppressWarnings({"unused", "WeakerAccess"})
    public String sendDataRequest(String method, String URL, @NotNull String requestData, String contentType)
            throws IOException {
        // Errors are thrown, never returned as the response.
        return sendDataRequest(method, URL, requestData, contentType, false);
    }

    /**
     * Sends data via HTTP with requestMethod of method to the URL using contentType and postData.
     * Optionally returns the data from the error stream in case the request failed.
     *
     * @param method POST, PUT, etc
     * @param URL to send data to
     * @param requestData data to send
     * @param contentType MIME-compliant content type
     * @param returnErrorResponse if true, response is returned from error stream of HTTP request.
     * @return response string like the getWebString
     * @throws IOException connection issue
     */
    @NotNull
    public String sendDataRequest(
            String method, String URL, final @NotNull String requestData, String contentType, boolean returnErrorResponse)
            throws IOException {

        URL url = new URL(URL);
        // Must be computed before the connection is configured, because a non-null header changes
        // the whole setup below.
        String header = getPostHeader(url, requestData);
        HttpURLConnection urlC = (HttpURLConnection) url.openConnection();
        urlC.setDoInput(true);
        // Setting doOutput lets HttpURLConnection turn its default GET into POST. That is the
        // method used when header is non-null.
        urlC.setDoOutput(true);
        urlC.setConnectTimeout(TIMEOUT);
        urlC.setReadTimeout(TIMEOUT);

        if (header == null) {
            urlC.setUseCaches(false);

            // PATCH is sent as POST with X-HTTP-Method-Override: PATCH. The server must honour
            // that header.
            if (HTTP_METHOD_PATCH.equals(method)) {
                method = "POST";
                urlC.setRequestProperty("X-HTTP-Method-Override", HTTP_METHOD_PATCH);
            }
            urlC.setRequestMethod(method);
            urlC.setRequestProperty("Content-Type", contentType);
            // The value is the character count of requestData.
            urlC.setRequestProperty("Content-Length", String.valueOf(requestData.length()));
        }

        urlC.connect();

        // PrintWriter without a charset encodes in the platform default charset.
        PrintWriter wr = new PrintWriter(urlC.getOutputStream());
        String data = (header == null ? "" : header) + requestData;
        trace.debug("POSTing to "+url+":\n"+data);
        wr.print(data);
        wr.flush();
        wr.close();

        try {
            // An HTTP error status makes getInputStream throw. The catch block below then reads
            // the error body instead.
            InputStream in = urlC.getInputStream();
            String r = new String(CoreUtil.readBytesFromStream(in));
            trace.debug(url+" response: "+r);
            return r;
        } catch (IOException e) {
            // getErrorStream may return null, for example when the failure came before any
            // response. The error body then stays empty.
            InputStream err = urlC.getErrorStream();
            String errorResponse = "";
            if (err != null) {
                errorResponse = new String(CoreUtil.readBytesFromStream(err));
                trace.warn("Got 500 error: "+errorResponse);
            }
            // With returnErrorResponse true, a failing request returns its error body, possibly
            // empty, not an exception. The status code is lost.
            if (returnErrorResponse) {
                return errorResponse;
            }
            throw (e);
        }
    }

    /**
     * Works like postWeb string, but maps each key to its value as an HTML form parameter value.
     * @param url to send to
     * @param keyValuePairs to post as html form params
     * @return response string
     * @throws IOException connection issue
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public String post(String url, @NotNull Map<String, String> keyValuePairs) throws IOException {
        // Entries with null values are dropped before posting.
        return postWebString(url, keyValuePairsToString(keyValuePairs));
    }

    /**
     * Works like getWebString, but maps each key to its value as an HTML form parameter
     * value in a query for the GET payload.  Does not support sending as arrays yet.
     */
    @SuppressWarnings("unused")
    @NotNull
    public String get(String url, @NotNull Map<String, String> keyValuePairs) throws IOException {
        String queryString = keyValuePairsToString(keyValuePairs);
        // An empty query, from an empty map or only null values, leaves the URL untouched, with no
        // trailing "?".
        if (queryString.isEmpty()) {
            return getWebString(url);
        }
        return getWebString(url + (url.contains("?") ? "&" : "?") + queryString);
    }

    /**
     * Produces a string of key=value pairs separated by ampersands.
     *
     * @param keyValuePairs to convert
     * @return URL-compliant encoded string
     */
    @SuppressWarnings("unused")
    @NotNull
    private String keyValuePairsToString(@NotNull Map<String, String> keyValuePairs) {
        // Key order follows the map's iteration order. For example, {a:"1 2", b:"x&y"} gives
        // "a=1+2&b=x%26y": spaces become '+' and '&' is escaped.
        StringBuilder postData = new StringBuilder("");
        for (String key : keyValuePairs.keySet()) {
            String value = keyValuePairs.get(key);
            // Null values are skipped entirely, so the key is not sent at all.
            if (value == null) {
                continue;
            }
            try {
                postData.append(URLEncoder.encode(key, "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"))
                        .append('&');

            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by the JVM, so this branch is not expected to run.
                throw new RuntimeException(e);
            }
        }
        // An empty map, or one with only null values, gives "".
        if (postData.length() > 0)
            //remove the last '&'
            postData.deleteCharAt(postData.length() - 1);
        return postData.toString();
    }

    /**
     * Trust manager that delegates to the platform's default trust store; used when SSL validation is disabled.
     */
    @NotNull
    TrustManager[] promiscuousTrustManager = new TrustManager[] {
        new X509TrustManager() {
            @Override
            @Nullable
            public X509Certificate[] getAcceptedIssuers() {
                try {
                    return platformTrustManager().getAcceptedIssuers();
                } catch (CertificateException e) {
                    // When no platform trust manager can be obtained, an empty issuer list is
                    // returned instead of throwing.
                    return new X509Certificate[0];
                }
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                platformTrustManager().checkClientTrusted(certs, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                platformTrustManager().checkServerTrusted(certs, authType);
            }
        }
    };

    @NotNull
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available.");
    }

     /**
     * Get a SSL encrypted response using basic authentication.
     */
    @SuppressWarnings("unused")
    public String getWebStringSsl(String inUrl, String credentials) throws IOException {
        // Credentials are appended after "Basic " unchanged, so they must already be base64
        // encoded.
        Pattern pattern = Pattern.compile("^(http|https)://([\\w-.]+)(/.*)?$");
        Matcher matcher = pattern.matcher(inUrl);
        int port = HttpRequest.DEFAULT_HTTP_PORT;

        if (matcher.matches()) {
            String protocol = matcher.group(1);
            if ("https".equalsIgnoreCase(protocol)) {
                port = HttpRequest.DEFAULT_HTTPS_PORT;
            }
            String hostName    = matcher.group(2);
            // Group 3 is the path and query. It is null when the URL has no path.
            String getUrl = matcher.group(3);   // trailing "get" section of url

            Socket socket;

            // An SSL socket is opened in both branches, whatever the URL scheme is. The port still
            // comes from the scheme.
            if (disableSslValidation) {
                // Install the delegating trust manager
                SSLContext sc;

                try {
                    // Any failure while setting up the context is rethrown as an IOException with
                    // the original cause attached.
                    sc = SSLContext.getInstance("SSL");
                    sc.init(null, promiscuousTrustManager, new SecureRandom());
                } catch (Exception e) {
                    IOException ie = new IOException("Unable to access SSL support.");
                    ie.initCause(e);
                    throw ie;
                }
                SSLSocketFactory sf = sc.getSocketFactory();
                socket = sf.createSocket(hostName, port);
            } else {
                SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
                socket = sf.createSocket(hostName, port);
            }
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            try {
                // You can put this stuff in a different character encoding if the server understands it.
                socket.setSoTimeout(TIMEOUT);
                // ISO-8859-1 writes one byte per char, so ASCII request lines go out byte for
                // byte.
                Writer out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
                out.write("GET "+getUrl+" HTTP/1.1\r\n");
                out.write("Host: "+hostName+":"+port+"\r\n");
                // "Connection: close" makes the server end the stream after the response. Without
                // it, the read loop below would block until the 60 s timeout.
                out.write("Connection: close\r\n");
                out.write("Authorization: Basic "+credentials+"\r\n\n");
                out.flush();
                // the server sends us an InputStream.
                InputStream in = socket.getInputStream();

                // stream that data to a byte array stream...
                byte[] bytes = new byte[512];
                // The result is the raw HTTP reply: status line, headers and body, undecoded for
                // any transfer encoding.
                int count;

                while ((count = in.read(bytes, 0, bytes.length)) != -1) {
                    bout.write(bytes, 0, count);
                }

                in.close();
            } finally {
                // The socket is closed even when writing or reading fails.
                bout.flush();
                bout.close();
                socket.close();
            }

            // Decoded with the platform default charset.
            return bout.toString();
        } else {
            throw new IOException("Invalid url format...");
        }
    }

    /**
     * Only null fails this check. Empty strings and empty collections pass.
     */
    public static void requiredNonEmpty(@Nullable Object object, String fieldName) throws IllegalStateException {
        if (object == null) {
            throw new IllegalStateException("Field " + fieldName + " is required to be set");
        }
    }
    /**
     * Null or "" fail this check. A string of only whitespace passes.
     */
    public static void requiredNonEmptyString(@Nullable String string, String fieldName) throws IllegalStateException {
        if (string == null || string.equals("")) {
            throw new IllegalStateException("Field " + fieldName + " is required to be set");
        }
    }
}
