/*
 * Carries the result of a sign-up: user id, token, links, contact details, whether an SMS was
 * sent, and the issued key. It is built either directly or from a server JSON response. It can
 * also write a sign-up request body, whose target is the stored link or a default path.
 */
package com.selsavio.cordage.registration.truekey;

import com.selsavio.cordage.base.Version;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpData {
    public final int     userId;
    public final String  signUpToken;
    public final String  signUpLink;
    public final String  accountLink;
    public final String  firstName;
    public final String  lastName;
    public final String  email;
    public final String  phone;
    public final boolean smsSent;
    public final Key     key;

    public SignUpData(int aUserId, String aToken, String aSignUpLink, String anAccountLink, String aFirstName, String aLastName, String anEmail, String aPhone, boolean anSmsSent, Key aKey) {
       userId = aUserId;
       signUpToken = aToken;
       signUpLink = aSignUpLink;
       accountLink = anAccountLink;
       firstName = aFirstName;
       lastName = aLastName;
       email = anEmail;
       phone = aPhone;
       smsSent = anSmsSent;
       key = aKey;
    }
    
    public boolean isSignedUp() {
        // Needs both a positive user id and a non-empty token; e.g. user id 0 with a token is not
        // signed up.
        return (userId > 0) && hasToken();
    }

    /**
     * The key is built with the response's top-level user_id. A JSON null cell_phone becomes Java
     * null, and sms_sent counts as true only for the exact string "yes".
     */
    SignUpData(@NotNull JSONObject jsonResponse) throws JSONException {
        this(jsonResponse.getInt("user_id"),
                jsonResponse.getString("signup_token"),
                jsonResponse.getString("link"),
                jsonResponse.getString("account"),
                jsonResponse.getJSONObject("address").getString("name_first"),
                jsonResponse.getJSONObject("address").getString("name_last"),
                jsonResponse.getJSONObject("address").getString("email"),
                jsonResponse.getJSONObject("address").isNull("cell_phone") ? null : jsonResponse.getJSONObject("address").optString("cell_phone"),
                "yes".equals(jsonResponse.getString("sms_sent")),
                new Key(jsonResponse.getInt("user_id"), jsonResponse.getJSONObject("key")));
    }

    boolean hasToken() {
        return (signUpToken != null) && !signUpToken.isEmpty();
    }

    boolean hasLink() {
        return (signUpLink != null) && !signUpLink.isEmpty();
    }

    @NotNull
    String getLink() {
        // Falls back to the collection path when no sign-up link is stored yet.
        return hasLink() ? signUpLink : "/api/v1/signups";
    }

    @NotNull
    JSONObject toJSONObject() throws JSONException {
        JSONObject jsonSignUpData = new JSONObject();
        // An empty phone is turned into null, so putOpt omits cell_phone rather than sending an
        // empty string.
        jsonSignUpData.put("address", new JSONObject()
                .putOpt("cell_phone", ((phone != null) && phone.isEmpty()) ? null : phone)
                .put("email", email)
                .put("name_first", firstName)
                .put("name_last", lastName));
        // The key request always names the pro edition, a fixed program name and the current build
        // version, whatever key this object holds.
        jsonSignUpData.put("key", new JSONObject().put("edition_label", "pro").put("program_name", "ReadyShipper").put("program_version", Version.buildVersion));
        // send_sms is requested only when a token is already held.
        if (hasToken()) {
            jsonSignUpData.put("send_sms", "yes");
        }
        return jsonSignUpData;
    }
}
