/*
 * Keeps an OrderAddress's fields in a plain string map, each getter and setter going through a
 * static accessor whose key is the prefix address plus the field name, for example addressCity.
 * The map is either passed in, so the address reads and writes a map the caller owns, or created
 * fresh by the no-argument constructor, which also puts in a default country. Copying from another
 * OrderAddress relies on the inherited updateFrom, which lands in the same map through these
 * overridden setters.
 */
package com.selsavio.cordage.registration.accounts;

import com.selsavio.cordage.plugins.MapPropertyAccessor;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AccountAddress extends OrderAddress {

    private static final long serialVersionUID = 392261197031096978L;

    /**
     * Read only while the static accessors below are built, so changing it later does not rename
     * their keys.
     */
    @NotNull
	protected static String prefix = "address";

    @NotNull
	private static PropertyAccessor<DBString> company = new MapPropertyAccessor(prefix + "Company"  ).withConversionTo(DBString.class);

    @NotNull
	private static PropertyAccessor<DBString> nameFirst = new MapPropertyAccessor(prefix + "NameFirst"  ).withConversionTo(DBString.class);

    @NotNull
	private static PropertyAccessor<DBString> nameLast = new MapPropertyAccessor(prefix + "NameLast"  ).withConversionTo(DBString.class);
    
    @NotNull
	private static PropertyAccessor<DBString> address1 = new MapPropertyAccessor(prefix + "Address1" ).withConversionTo(DBString.class);
    
    @NotNull
	private static PropertyAccessor<DBString> addressApt = new MapPropertyAccessor(prefix + "AddressApt"  ).withConversionTo(DBString.class);

    @NotNull
	private static PropertyAccessor<DBString> city = new MapPropertyAccessor(prefix + "City").withConversionTo(DBString.class);
    
    @NotNull
	private static PropertyAccessor<DBString> state = new MapPropertyAccessor(prefix + "State").withConversionTo(DBString.class);
    
    @NotNull
	private static PropertyAccessor<DBString> zip = new MapPropertyAccessor(prefix + "Zip").withConversionTo(DBString.class);
    
    @NotNull
	private static PropertyAccessor<DBString> country = new MapPropertyAccessor(prefix + "Country").withConversionTo(DBString.class);
    
    @NotNull
	private static PropertyAccessor<DBString> phone = new MapPropertyAccessor(prefix + "Phone").withConversionTo(DBString.class);
    
    @NotNull
	private static PropertyAccessor<DBString> email = new MapPropertyAccessor(prefix + "Email").withConversionTo(DBString.class);

	protected final Map<String, String> source;

	public AccountAddress() {
		this(new HashMap<String, String>());
		// The country default is written after the delegating constructor has set source, so it
		// lands in the fresh map; the map-taking constructor sets no country and leaves any
		// existing entry untouched.
		setCountryString(DBString.of("United States"));
	}
	
	public AccountAddress(Map<String, String> source) {
		super(true);
		this.source = source;
		
		// These two flags go through inherited OrderAddress setters, not this class's map
		// accessors, and are reset on every construction even when the supplied map already holds
		// address data.
		setResidential(DBBoolean.of());
		setValidated(DBBoolean.of(false));
	}

	public AccountAddress(@NotNull OrderAddress address) {
		// Builds on the defaulting constructor, so a copied address starts with the default
		// country and then takes whatever updateFrom writes over it.
		this();
		updateFrom(address);
	}

	/**
	 * Each setter writes straight into source under its prefixed key; no change event is fired
	 * here.
	 */
	@Override
	public void setNameFirst(DBString nameFirst) {
		AccountAddress.nameFirst.setValue(source, nameFirst);
	}

	@Override
    @NotNull
	public DBString getNameFirst() {
		return nameFirst.getValue(source);
	}

	@Override
	public void setNameLast(DBString nameLast) {
		AccountAddress.nameLast.setValue(source, nameLast);
	}

	@Override
    @NotNull
	public DBString getNameLast() {
		return nameLast.getValue(source);
	}

	@Override
	public void setAddress1(DBString address1) {
		AccountAddress.address1.setValue(source, address1);
	}

	@Override
    @NotNull
	public DBString getAddress1() {
		return address1.getValue(source);
	}

	@Override
	public void setAddressApt(DBString addressApt) {
		AccountAddress.addressApt.setValue(source, addressApt);
	}

	@Override
    @NotNull
	public DBString getAddressApt() {
		return addressApt.getValue(source);
	}

	@Override
	public void setCity(DBString city) {
		AccountAddress.city.setValue(source, city);
	}

	@Override
    @NotNull
	public DBString getCity() {
		return city.getValue(source);
	}

	@Override
	public void setState(DBString state) {
		AccountAddress.state.setValue(source, state);
	}

	@Override
    @NotNull
	public DBString getState() {
		return state.getValue(source);
	}

	@Override
	public void setZip(@NotNull DBString zip) {
		AccountAddress.zip.setValue(source, zip);
	}

	@Override
    @NotNull
	public DBString getZip() {
		// Unlike the other getters, zip turns a null accessor result into an empty DBString, so
		// callers get a value even when the key is absent.
		final DBString value = zip.getValue(source);
		return value != null ? value : DBString.of();
	}

	@Override
	public void setCountryString(DBString country) {
		AccountAddress.country.setValue(source, country);
	}

	@Override
	@NotNull
	public DBString getCountryString() {
		return country.getValue(source);
	}

	@Override
	public void setPhone(DBString phone) {
		AccountAddress.phone.setValue(source, phone);
	}

	@Override
    @NotNull
	public DBString getPhone() {
		return phone.getValue(source);
	}

	@Override
	public void setEmail(DBString email) {
		AccountAddress.email.setValue(source, email);
	}

	@Override
    @NotNull
	public DBString getEmail() {
		return email.getValue(source);
	}

	@Override
    @NotNull
	public DBString getCompany() {
		return company.getValue(source);
	}

	@Override
	public void setCompany(DBString company) {
		AccountAddress.company.setValue(source, company);
	}

}
