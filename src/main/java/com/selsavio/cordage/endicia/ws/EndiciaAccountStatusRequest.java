/*
 * Builds an account status query and posts it to the label service. generateQuery assembles an
 * AccountStatusRequest XML body from the partner id and the account credentials held by the base
 * request, then checks that the body is well-formed. postWebString wraps the body in a URL-encoded
 * accountStatusRequestXML form field before the inherited post sends it to the URL from getUrl.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.EndiciaRequest;
import com.selsavio.cordage.xml.XMLUtility;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class EndiciaAccountStatusRequest extends EndiciaRequest {

	private static Logger log = Logger.getLogger(EndiciaAccountStatusRequest.class);
	
	public EndiciaAccountStatusRequest(String accountNumber, String passPhrase, boolean testEnvironment) {
		super(accountNumber, passPhrase, testEnvironment);
	}
	
	/**
	 * The url to direct the XML to.
	 */
	@Override
	@NotNull
	public String getUrl() { 
		return getLabelUrl() + "/GetAccountStatusXML";
	}
	
	@Override
	public String postWebString(String URL, String post) throws IOException {
		return super.postWebString(URL, "accountStatusRequestXML=" + URLEncoder.encode(post, "UTF-8"));
	}
	
	@Override
	public String generateQuery() {
		StringBuilder query = new StringBuilder();
		
		query.append("<AccountStatusRequest>");
			query.append(makeTag("RequesterID", getPartnerId()));
			// The request id is a fixed string, the same for every call.
			query.append(makeTag("RequestID", "GAS123"));
			query.append("<CertifiedIntermediary>");
				query.append(makeTag("AccountID", accountNumber));
				query.append(makeTag("PassPhrase", passPhrase));
			query.append("</CertifiedIntermediary>");
		query.append("</AccountStatusRequest>");
		
		String finalQuery = query.toString();
		if (!XMLUtility.isValidXml(finalQuery)) {
			// the query holds the pass phrase, so it is not logged
			log.error("Generated incorrect XML.");
			// Malformed XML is treated as a programming error, not as a recoverable failure.
			throw new AssertionError("Code generated malformed XML.");
		}
		
		return finalQuery;
	}

}
