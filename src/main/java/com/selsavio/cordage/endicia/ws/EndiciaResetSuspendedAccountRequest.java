/*
 * Builds and sends the XML request that reactivates a suspended account with the answer to its
 * challenge question and a new passphrase. It is built from a bare account number rather than a
 * full account object. The query embeds only the partner id, a fixed request id, the account
 * number, the answer and the new passphrase, and is checked to parse as XML before use.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.EndiciaRequest;
import com.selsavio.cordage.xml.XMLUtility;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class EndiciaResetSuspendedAccountRequest extends EndiciaRequest {
    private static Logger log = Logger.getLogger(EndiciaResetSuspendedAccountRequest.class);

    @NotNull private final String answer;
    @NotNull private final String newPassPhrase;

    public EndiciaResetSuspendedAccountRequest(@NotNull String accountNumber, @NotNull String answer, 
            @NotNull String newPassPhrase, boolean isTestEnvironment) {
        // Only the account number and environment go to the base request; no current passphrase is
        // involved.
        super(accountNumber, isTestEnvironment);
        this.answer = answer;
        this.newPassPhrase = newPassPhrase;
    }
    
    @Override
    @NotNull
    public String getUrl() {
        return getLabelUrl() + "/ResetSuspendedAccountXML";
    }

    @Override
    public String postWebString(String URL, String post) throws IOException {
        // Same form-field wrapping as the other requests, under the field name this endpoint
        // reads, with the XML URL-encoded as UTF-8.
        return super.postWebString(URL, "ResetSuspendedAccountRequestXML=" + URLEncoder.encode(post, "UTF-8"));
    }

    @Override
    public String generateQuery() {
        StringBuilder query = new StringBuilder();
        query.append("<ResetSuspendedAccountRequest>");
        query.append(makeTag("RequesterID", getPartnerId())); 
        query.append(makeTag("RequestID", "CPP123")); 
        query.append(makeTag("AccountID", accountNumber));
        query.append(makeTag("ChallengeAnswer", answer));
        query.append(makeTag("NewPassPhrase", newPassPhrase));         
        query.append("</ResetSuspendedAccountRequest>");
        final String finalQuery = query.toString();
        if (!XMLUtility.isValidXml(finalQuery)) {
            // The log line leaves out the query text, which holds the challenge answer and the new
            // passphrase.
            log.error("Generated incorrect XML for ResetSuspendedAccountRequest.");
            throw new AssertionError("Code generated malformed XML.");
        }
        return finalQuery;
    }
}
