/*
 * Holds the six parts of a postal address as DBString values and renders them as upper-cased,
 * escaped text split into lines by <br /> tags. An instance is either built empty or copied from
 * an OrderAddress. In the copy, the country becomes its English name and the state its
 * abbreviation, both through OrderAddressService. toDBString wraps the rendered text so it can be
 * stored as a ship-from or ship-to value.
 */
package com.selsavio.cordage.tracking;

import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import org.jetbrains.annotations.NotNull;

public class Address {
	private DBString
			address1
			,address2
			,city
			,state
			,postCode
			,country;

	/**
	 * Every field starts as an empty DBString, so toString can test each one without null checks.
	 */
	public Address() {
		address1 = DBString.of();
		address2 = DBString.of();
		city = DBString.of();
		state = DBString.of();
		postCode = DBString.of();
		country = DBString.of();
	}

	public Address(@NotNull OrderAddress orderAddress) {
		// Runs the no-argument constructor first, so every field has an empty default before the
		// order values are copied in.
		this();
		setAddress1(orderAddress.getAddress1());
		setAddress2(orderAddress.getAddressApt());
		setCity(orderAddress.getCity());
		setCountry(DBString.of(OrderAddressService.getCountry(orderAddress).getEnglish()));
		setState(OrderAddressService.getStateAbbreviated(orderAddress));
		setPostCode(orderAddress.getZip());
	}

	@NotNull
	public String toString() {
		// Builds up to three lines: street parts, then city, state and post code, then country.
		// For example, 12 Main St, Springfield, IL, 62701, USA gives "12 MAIN ST <br
		// />SPRINGFIELD, IL 62701<br />USA". The post code is escaped but not upper-cased.
		StringBuffer toReturn = new StringBuffer();
		if (address1.isSet()) {
			toReturn.append(CoreUtil.escapeString(address1.toString().toUpperCase()));
			toReturn.append(" ");
		}
		if (address2.isSet()) {
			toReturn.append(CoreUtil.escapeString(address2.toString().toUpperCase()));
			toReturn.append(" ");
		}
		if (address1.isSet() || address2.isSet()) {
			toReturn.append("<br />");
		}
		if (city.isNotEmpty()) {
			toReturn.append(CoreUtil.escapeString(city.toString().toUpperCase()));
			if (state.isNotEmpty() || postCode.isNotEmpty()) {
				toReturn.append(", ");
			}
		}
		if (state.isNotEmpty()) {
			toReturn.append(CoreUtil.escapeString(state.toString().toUpperCase()));
			toReturn.append(" ");
		}
		if (postCode.isNotEmpty()) {
			toReturn.append(CoreUtil.escapeString(postCode.toString()));
		}
		if (city.isNotEmpty() || state.isNotEmpty() || postCode.isNotEmpty()) {
			toReturn.append("<br />");
		}
		if (country.isNotEmpty()) {
			toReturn.append(CoreUtil.escapeString(country.toString().toUpperCase()));
		}
		// Fallback text when all six fields are empty.
		if (address1.isEmpty() && address2.isEmpty() && city.isEmpty() && state.isEmpty() && postCode.isEmpty() && country.isEmpty()) {
			toReturn.append("Unknown Location");
		}
		return toReturn.toString();
	}

	public DBString getCity() {
		return city;
	}

	public void setCity(DBString city) {
		this.city = city;
	}

	public DBString getState() {
		return state;
	}

	public void setState(DBString state) {
		this.state = state;
	}

	public DBString getPostCode() {
		return postCode;
	}

	public void setPostCode(DBString postCode) {
		this.postCode = postCode;
	}

	public DBString getCountry() {
		return country;
	}

	public void setCountry(DBString country) {
		this.country = country;
	}

	@NotNull
	public DBString toDBString() {
		return DBString.of(toString());
	}

	public void setAddress1(DBString street) {
		this.address1 = street;
	}

	public DBString getAddress1() {
		return address1;
	}

	public void setAddress2(DBString streetAddress2) {
		this.address2 = streetAddress2;
	}

	public DBString getAddress2() {
		return address2;
	}
}
