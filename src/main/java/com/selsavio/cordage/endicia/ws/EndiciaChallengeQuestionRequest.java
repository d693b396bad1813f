/*
 * Builds and posts a challenge question request, which carries only the account number and an
 * e-mail address. The constructor passes no pass phrase to the base request. generateQuery wraps
 * the account id and e-mail in a ChallengeQuestionRequest element with a fixed request id, and
 * postWebString sends it URL-encoded as the ChallengeQuestionRequestXML form field.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.EndiciaRequest;
import com.selsavio.cordage.xml.XMLUtility;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class EndiciaChallengeQuestionRequest extends EndiciaRequest {
	
	private static Logger log = Logger.getLogger(EndiciaChallengeQuestionRequest.class);
	
	private final String email;
	
	public EndiciaChallengeQuestionRequest(@NotNull String accountNumber, @NotNull String email, boolean isTestEnvironment) {
		super(accountNumber, isTestEnvironment);
		this.email = email;
	}
	
	@Override
	@NotNull
	public String getUrl() { 
		return getLabelUrl() + "/GetChallengeQuestionXML";
	}
	
	@Override
	public String postWebString(String URL, String post) throws IOException {
		return super.postWebString(URL, "ChallengeQuestionRequestXML=" + URLEncoder.encode(post, "UTF-8"));
	}
	
	@Override
	public String generateQuery() {
		StringBuilder query = new StringBuilder();
		
		query.append("<ChallengeQuestionRequest>");
			query.append(makeTag("RequesterID", getPartnerId()));
			query.append(makeTag("RequestID", "CPP123"));
			query.append(makeTag("AccountID", accountNumber));
			query.append(makeTag("EMail", email));
		query.append("</ChallengeQuestionRequest>");
		
		String finalQuery = query.toString();
		if (!XMLUtility.isValidXml(finalQuery)) {
			// Unlike the other requests here, this writes the full query, including the account
			// number and e-mail, to the log.
			log.error("Generated incorrect XML: " + finalQuery);
			throw new AssertionError("Code generated malformed XML.");
		}
		
		return finalQuery;
	}

}
