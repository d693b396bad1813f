/*
 * Defines an address-book CSV import map: a fixed set of contact destinations that file columns
 * can be linked to, plus the header text and version numbers OrderMap uses when it serializes the
 * map. create builds a named map and fills it from stored bytes with readFrom. copy rebuilds a map
 * from this one's serialized form and remembers this map as its source.
 */
package com.selsavio.cordage.addressbook;

import com.selsavio.cordage.mapwizard.LinkDestination;
import com.selsavio.cordage.plugins.ordermaps.OrderMap;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public class AddressBookMap extends OrderMap {
	
	/**
	 * Written out as the current version by getVersion; getSupportedVersions also accepts version
	 * 1 when reading.
	 */
	protected static final long serialVersionID = 2L;
	
	@NotNull public static LinkDestination FULL_NAME = new LinkDestination("FULL_NAME", "Full Name");
	public static LinkDestination FIRST_NAME = new LinkDestination("FIRST_NAME", "First Name");
	public static LinkDestination LAST_NAME = new LinkDestination("LAST_NAME", "Last Name");
	public static LinkDestination COMPANY = new LinkDestination("COMPANY", "Company");
	public static LinkDestination ADDRESS = new LinkDestination("ADDRESS", "Address");
	public static LinkDestination ADDRESS_APT = new LinkDestination("ADDRESS_APT", "Address Apt./Room No.");
	public static LinkDestination CITY = new LinkDestination("CITY", "City");
	public static LinkDestination STATE_NAME = new LinkDestination("STATE_NAME", "State Name");
	public static LinkDestination STATE_ABBR = new LinkDestination("STATE_ABBR", "State Abbr. (E.g. CA)");
	public static LinkDestination ZIP = new LinkDestination("ZIP", "Zip");
	public static LinkDestination COUNTRY = new LinkDestination("COUNTRY", "Country");
	public static LinkDestination EMAIL = new LinkDestination("EMAIL", "Email");
	public static LinkDestination PHONE = new LinkDestination("PHONE", "Phone");
	
	/**
	 * This order, not the declaration order above, is what getFields returns, so EMAIL and PHONE
	 * come right after COMPANY.
	 */
	public static LinkDestination[] fields ={
		FULL_NAME,
		FIRST_NAME,
		LAST_NAME,
		COMPANY,
		EMAIL,
		PHONE,
		ADDRESS,
		ADDRESS_APT,
		CITY,
		STATE_NAME,
		STATE_ABBR,
		ZIP,
		COUNTRY,
	};
	
	public AddressBookMap(final String name){
		super(name);
	}
	
	/**
	 * If readFrom throws, the IOException or JSONException propagates and no map is returned.
	 */
	public static AddressBookMap create(final String name, final byte[] data) throws IOException, JSONException {
		final AddressBookMap m = new AddressBookMap(name);
		m.readFrom(data);
		return m;
	}
	
	@Override
	public LinkDestination[] getFields(){
		return fields;
	}
	
	@Override
	public String getIntroText(){
        return "<html><body style='overflow:auto; font-family: sans-serif;'>" +
                "<h3>Welcome to the AddressBook Mapping Wizard</h3>" +
                "<p>This wizard allows you to create or edit a CSV Map, which you can use to import contacts from a file.</p> " +
                "<p><span id='info'>CSV is an abbreviation for Comma Separated Value. </span></p>" +
                "<p>To continue, click Next.</p>" +
                "</body><html>";
	}
	
	@Override
	protected String getSerializationHeader() {
		return "ReadyShipper Address Book Mapping";
	}

	@Override
	protected long getVersion() {
		return serialVersionID;
	}

	@Override
	protected long[] getSupportedVersions() {
		// Maps saved as version 1 or version 2 are accepted.
		return new long[] { 1, serialVersionID };
	}
	
	/**
	 * Copies by serializing this map and deserializing into a new map with the same name, then
	 * links the copy back through originalMap; any failure becomes an unchecked AssertionError.
	 */
	public AddressBookMap copy(){
		AddressBookMap aCopy = new AddressBookMap(getName());
		try {
			aCopy.deserialize(getSerialized());
			aCopy.originalMap = this;
			return aCopy;
		} catch (Exception e){
			throw new AssertionError("Unable to create a copy of map " + getName());
		}
	}
}
