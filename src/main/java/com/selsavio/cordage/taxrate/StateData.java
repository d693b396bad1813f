/*
 * Holds one state's or province's tax setting: country, name, abbreviation, an enabled flag and a
 * rate. It converts to a table row, to a JSON object carrying only tax and enabled, and back from
 * that object. Because JSON omits the name and country, fromJSONObject takes the country and state
 * code as arguments and rebuilds the name from them.
 */
package com.selsavio.cordage.taxrate;

import com.selsavio.cordage.shipping.ISOCountry;
import com.selsavio.cordage.shipping.USStates;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class StateData {

	private final String      country;                  // Country code
	private final String      state;                  // State/Province/Territory Name
	private final String      abbv;                   // Two-Character Abbreviation
	private boolean enabled;
	private double  rate;
	/**
	 * Scale for storing the rate as an integer, e.g. a rate of 6.25 becomes 6250.
	 */
	public final static double FACTOR = 1000.0;

	public StateData(String country, String state, String abbv, boolean enabled, double rate) {
		this.country = country;
		this.state = state;
		this.abbv = abbv;
		this.enabled = enabled;
		this.rate = rate;
	}

	public StateData(String state, String abbv, boolean enabled, double rate) {
		this("US", state, abbv, enabled, rate);
	}

	@NotNull
	public String getCountry() {
		// A null country is reported as "US".
		return this.country == null ? "US" : this.country;
	}

	public String getState() {
		return this.state;
	}

	public String getAbbv() {
		return this.abbv;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public double getRate() {
		return this.rate;
	}

	public int getRatesAsIntegerScaleByFactor() {
		// The cast drops any fraction, e.g. 0.0625 times 1000 is 62.5, which becomes 62.
		return (int)(this.rate * FACTOR);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	@NotNull
	public Object[] getDataAsRow() {
		// Column order is enabled, state name, abbreviation, rate; the country is not included.
		return new Object[]{ this.enabled, this.state, this.abbv, this.rate };
	}

	public static JSONObject toJSONObject(@NotNull StateData data) {
		try {
			return new JSONObject()
					.putOpt("tax", data.getRate())
					.putOpt("enabled", data.getEnabled());
		} catch (JSONException e) {
			// org.json rejects a NaN or infinite rate, and that surfaces here as an
			// AssertionError.
			throw new AssertionError(e);
		}
	}

	@NotNull
	public static StateData fromJSONObject(@NotNull JSONObject jsonStateData, String country, String stateCode) {
		/*  convert abbreviation to state_name  */
		String stateName = ISOCountry.guess(country).isUS() ? USStates.getStateName(stateCode).toUpperCase() : stateCode;

		// optDouble yields NaN when "tax" is missing, and optBoolean on the next line yields false
		// when "enabled" is missing.
		Double tax = jsonStateData.optDouble("tax");
		Boolean enabled = jsonStateData.optBoolean("enabled");
		// For a US country the name is the full state name upper-cased; elsewhere the code is used
		// as the name.
		StateData sd = new StateData(country, stateName, stateCode, enabled, tax);
		return sd;
	}
}
