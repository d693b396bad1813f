/*
 * Sends an XML query over HTTP, by POST or GET through the inherited HttpRequest helpers, and
 * parses the reply into an XMLResponseDocument. The query text is the string given to setQuery;
 * when none was set, it is whatever generateQuery returns. The base generateQuery throws, so a
 * subclass must either set a query or override it. The static makeTag helpers build one escaped
 * element per line for assembling such queries.
 */
package com.selsavio.cordage.xml;

import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.HttpRequest;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class XMLRequest extends HttpRequest {
	private static final Logger trace = Logger.getLogger("trace");

	public XMLRequest() {
		super();
	}
	
	public XMLRequest(String inURL){
		super();
		setQuery(inURL);
	}
	
	public void setQuery(String query) {
		this.query = query;
	}
	
	public String generateQuery() { throw new IllegalStateException("No query specified."); }

	public XMLResponseDocument makeQueryPost(String URL) throws SAXException, IOException {
		return makeQueryPost(URL, null);
	}

	/**
	 * A null contentType falls back to postWebString. The request and response bodies are both
	 * logged at debug level on the trace logger.
	 */
	public XMLResponseDocument makeQueryPost(String URL, @Nullable String contentType) throws SAXException, IOException {
		String ans;
		String thisQuery = query;
		if (thisQuery == null) thisQuery = generateQuery();
		trace.debug("Performing POST to " + URL + ": \n"
				+ thisQuery);
		if (contentType != null){
			ans = postString(URL, thisQuery, contentType);
		} else{
			ans = postWebString(URL, thisQuery);
		}
		trace.debug("Received response: \n"
				+ ans);
		return new XMLResponseDocument(ans);
	}	

	/**
	 * The query text itself is passed to getWebString as its argument.
	 */
	public XMLResponseDocument makeQuery() throws SAXException, IOException {
		String thisQuery = query;
		if (thisQuery == null) thisQuery = generateQuery();
		trace.debug("Performing query: \n" + thisQuery);

		String ans = getWebString(thisQuery);
		trace.debug("Received response: \n"	+ ans);

		return new XMLResponseDocument(ans);
	}
	
	/**
	 * An unset boolean, signalled by DBUnsetException, yields an empty element such as
	 * <flag></flag>.
	 */
	protected static String makeTag(String name, DBBoolean in) {
		try {
			return String.format("<%s>%s</%s>\n", name, in.booleanValue() ? "TRUE" : "FALSE", name);
		} catch (DBUnsetException e) {
			return String.format("<%s></%s>\n", name, name);
		}
	}

	protected static String makeTag(String name, DBString in) {
		return makeTag(name, in, -1);
	}	
	
	@NotNull 
	protected static String makeTag(@NotNull String name, @NotNull DBString in, int maxLength) {
        return makeTag(name, in.toString(""), maxLength);
    }
	
	@NotNull 
	protected static String makeTag(@NotNull String name, @NotNull String in, int maxLength) {
		String stringIn = CoreUtil.escapeString(in);
		// A maxLength below zero means no limit. The limit counts escaped characters, so if the
		// escaped text were ab&amp;c and maxLength 5, the cut gives ab&am and the next step leaves
		// ab.
		if (maxLength > -1 && stringIn.length() > maxLength){
			stringIn = stringIn.substring(0, maxLength);
			// drop an entity cut in half by the truncation
			stringIn = stringIn.replaceFirst("&[^;]*$", "");
		}
		return String.format("<%s>%s</%s>\n", name, stringIn, name);
	}
	
	protected static String makeTag(@NotNull String name, @NotNull String in) {
		return makeTag(name, in, -1);
	}

	/**
	 * name only labels the error message.
	 */
	protected static void require(String name, DBString val) {
		if (val.isEmpty())
			throw new AssertionError("No valid " + name + " tag specified.");
	}
}
