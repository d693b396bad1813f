/*
 * Static XML helpers. One formats Unix seconds as a W3C date-time string. The other checks, with
 * the Xerces DOM parser, whether a string parses as XML and logs the reason when it does not.
 */
package com.selsavio.cordage.xml;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLUtility {
	private static Logger log = Logger.getLogger(XMLUtility.class);

	/**
	 * Keeps only the message of the last recoverable error; a fatal error keeps DefaultHandler
	 * behaviour and is thrown out of parse.
	 */
	private static class XMLUtilityErrorHandler extends DefaultHandler {
		@Nullable String error = null;
	
		@Override
		public void error(SAXParseException e) throws SAXException {
			error = e.getMessage();
		}
	}
	
	/**
	 * Takes seconds and scales them to milliseconds for Date, formatting in the JVM default time
	 * zone. In UTC, 0 gives 1970-01-01T00:00:00+0000, and index 22 falls between the offset's
	 * hours and minutes.
	 */
	public static String getW3cDate(long unixtime) {
	    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	    String text = df.format(new Date(unixtime * 1000));
	    // turn the "+hhmm" zone offset into "+hh:mm"
	    String result = text.substring(0, 22) + ":" + text.substring(22);
	    return result;
	}
	
	public static boolean isValidXml(String xml){  
	    try {
	        DOMParser parser = new DOMParser();
	        // With validation off, only well-formedness is checked, not a DTD or schema.
	        parser.setFeature("http://xml.org/sax/features/validation", false);
	        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        XMLUtilityErrorHandler handler = new XMLUtilityErrorHandler();
	        parser.setErrorHandler(handler);
	        parser.parse(new InputSource(new StringReader(xml)));
	        if (handler.error == null){
	           return true;
	        }
	        else{
	        	log.error(handler.error);
	        	return false;
	        }
	    } catch (Exception e) {
	    	log.error(e, e);
	        return false;
	    }
	}
	
	/**
	 * Prints sample conversions; the output depends on the default time zone.
	 */
	public static void main(String[] args) {
		System.out.println("Test date: " + getW3cDate(0));
		System.out.println("Mon Nov  4 21:53:20 CLST 1985: " + getW3cDate(500000000));
	}
}
