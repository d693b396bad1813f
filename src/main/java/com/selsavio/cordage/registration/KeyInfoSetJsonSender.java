/*
 * Sends a key, a request type and a JSON info set as a form-encoded POST body through the
 * inherited postWebString, then turns the JSON reply into a KeyInfoSet. The constructor fixes all
 * three inputs, postTo builds, logs and sends the query, and decodeInfoSet copies each top-level
 * reply field as a string. makeJson goes the other way, building from a KeyInfoSet the JSONObject
 * that a caller can pass to the constructor; a JSONException on any key stops it with an
 * IOException.
 */
package com.selsavio.cordage.registration;

import com.selsavio.cordage.util.HttpRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyInfoSetJsonSender extends HttpRequest {
    private static Logger log = Logger.getLogger(KeyInfoSetJsonSender.class);
    private static Logger trace = Logger.getLogger("trace");

    private final String keyType;
    private final JSONObject infoSet;
    private final String key;

    public KeyInfoSetJsonSender(String keyType, JSONObject infoSet, String key) {
        this.keyType = keyType;
        this.infoSet = infoSet;
        this.key = key;
    }

    public KeyInfoSet postTo(String url) throws IOException {
        String thisQuery;
        try {
            // Only the set is URL-encoded; key and keyType are appended as given. A JSONException
            // from serializing the set is rethrown as an IOException with the original exception
            // attached as its cause.
            thisQuery = "license=" + key + "&requestType=" + keyType + "&set=" + URLEncoder.encode(infoSet.toString(0), "UTF-8");
        } catch (JSONException e) {
            IOException ie = new IOException("Unable to encode for transport.");
            ie.initCause(e);
            throw ie;
        }

        // the license part is left out of the log
        trace.debug("Performing POST to " + url + ": \n" + thisQuery.substring(thisQuery.indexOf("&requestType=") + 1));
        String ans = postWebString(url, thisQuery);
        trace.debug("Received response: \n" + ans);

        return decodeInfoSet(ans);
    }

    /**
     * Each reply value is stored through toString, so nested objects, arrays and numbers arrive as
     * their text form; a reply that does not parse as a JSON object is logged and becomes an
     * IOException.
     */
    private KeyInfoSet decodeInfoSet(String ans) throws IOException {
        try {
            JSONObject ko = new JSONObject(ans);
            KeyInfoSet replySet = new KeyInfoSet();
            @SuppressWarnings("unchecked")
            Iterator<?> iter = ko.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = ko.get(key).toString();
                replySet.put(key, value);
            }
            return replySet;
        } catch (JSONException e) {
            log.error("Unable to interpret answer: " + ans);
            log.error(e,e);
            throw new IOException("Received unexpected server reply.");
        }
    }

    @SuppressWarnings("unchecked")
	public static JSONObject makeJson(@NotNull KeyInfoSet infoSet) throws IOException {
        JSONObject ko = new JSONObject();
        for (String key : infoSet.keySet()) {
            try {
                ko.put(key, infoSet.get(key));
            } catch (JSONException e) {
                log.error(e,e);
                throw new IOException("Unable to prepare set to be sent.");
            }
        }
        return ko;
    }
}
