/*
 * Adds money to an account through a recredit request. The constructor takes the account number,
 * pass phrase and environment flag from a ShipperAccount. generateQuery writes these, together
 * with the amount, into a RecreditRequest element. postWebString sends the body URL-encoded as the
 * recreditRequestXML form field to the BuyPostageXML URL, and the reply paths match those
 * EndiciaPurchasePostageResult reads under RecreditRequestResponse.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.EndiciaRequest;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.xml.XMLUtility;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Add money to an Endicia account. Send a web POST request with an amount.
 */
public class EndiciaPostageRequest extends EndiciaRequest {
	
	private static Logger log = Logger.getLogger(EndiciaPostageRequest.class);
	
	/**
	 * The amount to credit; only its whole-number part reaches the request.
	 */
	private final DBMoney amount; 
	
	/**
	 * Takes in the amount to add to the account. 
	 * @param amount
	 */
	public EndiciaPostageRequest(DBMoney amount, @NotNull ShipperAccount account) {
		super(account.getUsername(), account.getPassword(), account.isTestEnvironment());
		this.amount = amount;
	}
	
	@Override
	public String postWebString(String URL, String post) throws IOException {
		return super.postWebString(URL, "recreditRequestXML=" + URLEncoder.encode(post, "UTF-8"));
	}
	
	@Override
	public String getUrl() { 
		return getLabelUrl() + "/BuyPostageXML";
	}
	
	@Override
	public String generateQuery() {
		StringBuilder query = new StringBuilder();
	
		query.append("<RecreditRequest>");
			query.append(makeTag("RequesterID", getPartnerId()));
			query.append(makeTag("RequestID", "BP123"));
			query.append("<CertifiedIntermediary>");
				query.append(makeTag("AccountID", accountNumber));
				query.append(makeTag("PassPhrase", passPhrase));
			query.append("</CertifiedIntermediary>");
			// intValue drops any fractional part left in the BigDecimal, so the tag always holds a
			// whole number with no decimal point.
			query.append(makeTag("RecreditAmount", "" + amount.getAmount().asBigDecimal(0).intValue()));
		query.append("</RecreditRequest>");
		
		String finalQuery = query.toString();
		if (!XMLUtility.isValidXml(finalQuery)) {
			// the query holds the pass phrase, so it is not logged
			log.error("Generated incorrect XML.");
			throw new AssertionError("Code generated malformed XML.");
		}
		
		return finalQuery;
	}
}
