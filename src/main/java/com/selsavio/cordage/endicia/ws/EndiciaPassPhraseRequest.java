/*
 * Builds and posts a pass phrase change. generateQuery places the current account id and pass
 * phrase inside CertifiedIntermediary and the new pass phrase after it, then checks that the XML
 * is well-formed. postWebString sends it URL-encoded as the changePassPhraseRequestXML form field.
 * The current pass phrase comes from the base request, while the new one is held in its own field.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.EndiciaRequest;
import com.selsavio.cordage.xml.XMLUtility;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class EndiciaPassPhraseRequest extends EndiciaRequest {
	
	private static Logger log = Logger.getLogger(EndiciaPassPhraseRequest.class);
	
	private final String newPassPhrase;
	
	public EndiciaPassPhraseRequest(String accountNumber, String passPhrase, String newPassPhrase, boolean isTestEnvironment) {
		super(accountNumber, passPhrase, isTestEnvironment);
		this.newPassPhrase = newPassPhrase;
	}
	
	@Override
	@NotNull
	public String getUrl() { 
		return getLabelUrl() + "/ChangePassPhraseXML";
	}
	
	@Override
	public String postWebString(String URL, String post) throws IOException {
		return super.postWebString(URL, "changePassPhraseRequestXML=" + URLEncoder.encode(post, "UTF-8"));
	}
	
	@Override
	public String generateQuery() {
		StringBuilder query = new StringBuilder();
		
		query.append("<ChangePassPhraseRequest>");
			query.append(makeTag("RequesterID", getPartnerId()));
			// A fixed request id, the same string the challenge question request sends.
			query.append(makeTag("RequestID", "CPP123"));
			query.append("<CertifiedIntermediary>");
				query.append(makeTag("AccountID", accountNumber));
				query.append(makeTag("PassPhrase", passPhrase));
			query.append("</CertifiedIntermediary>");
			// NewPassPhrase sits outside CertifiedIntermediary, as a sibling of it.
			query.append(makeTag("NewPassPhrase", newPassPhrase));
		query.append("</ChangePassPhraseRequest>");
		
		String finalQuery = query.toString();
		if (!XMLUtility.isValidXml(finalQuery)) {
			// the query holds the pass phrases, so it is not logged
			log.error("Generated incorrect XML.");
			throw new AssertionError("Code generated malformed XML.");
		}
		
		return finalQuery;
	}
}
