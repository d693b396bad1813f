package com.selsavio.cordage.taxrate;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.shipping.ISOCountry;
import com.selsavio.cordage.shipping.USStates;
import com.selsavio.cordage.util.dbtypes.DBDouble;
import com.selsavio.orders.CoreOrderService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.xpath.CachedXPathAPI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Singleton of per-state tax rates, taken from a one-time XML file, from preferences, or from
 * disabled zero-rate defaults.
 */
public class TaxRateService {

	private static Logger log = Logger.getLogger(TaxRateService.class);

	/**
	 * Location of State Rates File.
	 */
	private final static String STATE_RATES_FILE = "config" + File.separator + "staterates.xml";

	/**
	 * Instance
	 */
	protected static TaxRateService instance;

	/**
	 * Stores the address used to find the state <b>(0 = SHIP TO / 1 = BILL TO)</b>
	 */
	protected int rateMethod;

	/**
	 * Stores the tax calculation - <b>(0 = DEFAULT RATE / 1 = CUSTOM)</b>
	 */
	protected int calc;

	/**
	 * State Rates Hash, keyed by state name
	 */
	protected HashMap<String, StateData> rates;

	/**
	 * In order to allow state abbreviations to be used as well as the full
	 * name (e.g., MASSACHUSETTS), keep a lookup hash where lookup[MA] = "MASSACHUSETTS"
	 * so that either can be used to find stuff in the rates map.
	 */
	protected HashMap<String, String> lookup;

	/**
	 * State names; sorted alphabetically when loaded from preferences or defaults.
	 */
	protected ArrayList<String> sortedKeys;

	/**
	 * Gets singleton instance (and loads the tax rates if need be)
	 *
	 * @return instance
	 */
	@NotNull
	public static synchronized TaxRateService getInstance() {
		// Creation and loading both run under the class lock.
		if (instance == null) {
			instance = new TaxRateService();
			instance.load();
		}

		return instance;
	}

	/**
	 * Load tax rate data initially
	 */
	protected void load() {
		// All three collections are rebuilt from empty on each load.
		rates = new HashMap<String, StateData>(52);
		lookup = new HashMap<String, String>(52);
		sortedKeys = new ArrayList<String>(52);

		try {

			// The XML file is read once, saved to preferences and deleted, so later loads read
			// preferences.
			File file = new File(STATE_RATES_FILE);
			if (file.exists() && file.isFile()) {
				// Initialize the DocumentBuilderFactory
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setIgnoringElementContentWhitespace(true);
				dbf.setIgnoringComments(true);
				// External entities and entity expansion are turned off, so parsing never pulls in
				// content from outside the file.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setExpandEntityReferences(false);
				// Create the builder and parse the file
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new File(STATE_RATES_FILE));
				// Next, find all TaxRates in state
				CachedXPathAPI xp = new CachedXPathAPI();

				// Each state element needs name, abbv and tax; a missing one throws, and the outer
				// catch stops the whole load.
				NodeIterator taxRateIterator = xp.selectNodeIterator(doc, "taxrate/state");
				Node n;
				while ((n = taxRateIterator.nextNode()) != null) {
					String state = xp.selectSingleNode(n, "name/text()").getNodeValue();
					// States named PUERTO RICO, in any case, are skipped.
					if (state.equalsIgnoreCase("PUERTO RICO"))     // we don't do PUERTO RICO
					{
						continue;
					}
					String abbv = xp.selectSingleNode(n, "abbv/text()").getNodeValue();
					// A missing country defaults to "US".
					String country = xp.selectSingleNode(n, "country/text()") == null ? "US" : xp.selectSingleNode(n, "country/text()").getNodeValue();
					// In the file, tax is a plain decimal, not scaled by FACTOR.
					double rate = (new Double(xp.selectSingleNode(n, "tax/text()").getNodeValue()));
					// new Boolean is true only for the text "true", ignoring case; anything else,
					// including a missing node, gives false.
					boolean enabled = (new Boolean(xp.selectSingleNode(n, "enabled/text()").getNodeValue()));
					rates.put(state, new StateData(country, state, abbv, enabled, rate));
					lookup.put(abbv, state);          // lookup AB => ALABAMA
					lookup.put(state, state);         // lookup ALABAMA => ALABAMA
					// Keys from the file keep file order, since the sort below runs only for the
					// other branches.
					sortedKeys.add(state);            // sorted key names
				}

				// update preferences now that we've read the state rates
				saveRates();

				// delete state rates file
				file.delete();
			} else {

				if (!Preferences.getInstance().getStateRates().isEmpty()) {
					HashMap<String, HashMap<String, Object>> r = Preferences.getInstance().getStateRates();
					for (String key : r.keySet()) {
						// Keys have the form country-abbv, e.g. "US-MA"; a key without a hyphen
						// throws and ends the load.
						String[] csCode = key.split("-");      // get the country and state name
						String country = csCode[0];
						String abbv = csCode[1];
						String stateName = ISOCountry.guess(country).isUS() ? USStates.getStateName(abbv).toUpperCase() : abbv;
						// The stored tax is an Integer scaled by FACTOR: 62 / 1000 gives 0.062.
						double tax = ((Integer)r.get(key).get("tax"));
						tax = tax / 1000;  // scale it back to a decimal percentage
						Boolean enabled = (Boolean)r.get(key).get("enabled");
						StateData data = new StateData(country, stateName, abbv, enabled, tax);
						// The key is the full name for US entries and the abbreviation for others.
						rates.put(data.getState(), data);
						lookup.put(abbv, stateName);      // lookup AB => ALABAMA
						lookup.put(stateName, stateName);   // lookup ALABAMA => ALABAMA
						sortedKeys.add(stateName);          // sorted key names
					}
				} else {
					// With nothing saved, every USStates name gets a disabled 0.0 rate under
					// country US.
					for (String state : USStates.getStateNames()) {
						state = state.toUpperCase();
						String abbv = USStates.getAbbreviation(state);
						rates.put(state, new StateData("US", state, abbv, false, 0.0));
						lookup.put(abbv, state);          // lookup AB => ALABAMA
						lookup.put(state, state);         // lookup ALABAMA => ALABAMA
						sortedKeys.add(state);            // sorted key names
					}

				}
				// sort the hash keys
				Collections.sort(sortedKeys);
			}
		} catch (Exception e) {
			// Errors are only logged; the service keeps whatever entries were added before the
			// failure.
			log.error(e, e);
		}
	}

	/**
	 * Saves the tax rates to Preferences, keyed by "country-abbreviation",
	 * with each rate scaled to an integer by FACTOR.
	 */
	public void saveRates() {
		// Each entry maps "country-abbv" to its scaled tax and enabled flag; 0.0625 is stored as
		// 62.
		HashMap<String, HashMap<String, Object>> r = new HashMap<String, HashMap<String, Object>>();
		for (String key : rates.keySet()) {
			StateData data = rates.get(key);           // obtain state data
			String csCode = data.getCountry() + "-" + data.getAbbv();
			HashMap<String, Object> tmp = new HashMap<String, Object>();
			tmp.put("tax", data.getRatesAsIntegerScaleByFactor());
			tmp.put("enabled", data.getEnabled());
			r.put(csCode, tmp);
		}

		Preferences.getInstance().setStateRates(r);
	}

	/**
	 * Set Rate Method 0 = <b>SHIP TO</b> / 1 = <b>BILL TO</b>
	 *
	 * @param rateMethod rateMethod to set
	 */
	public void setRateMethod(int rateMethod) {
		this.rateMethod = rateMethod;
	}

	/**
	 * Get current rate method 0 = <b>SHIP TO</b> / 1 = <b>BILL TO</b>
	 *
	 * @return rate method
	 */
	public int getRateMethod() {
		return Preferences.getInstance().getTaxRateMethod().ordinal();
	}

	/**
	 * Set Calc 0 = <b>DEFAULT RATE</b> / 1 = <b>CUSTOM</b>
	 *
	 * @param calc calc to set
	 */
	public void setCalc(int calc) {
		this.calc = calc;
	}

	/**
	 * Get current calc method 0 = <b>DEFAULT RATE</b> / 1 = <b>CUSTOM</b>
	 *
	 * @return int calc
	 */
	public int getCalc() {
		return Preferences.getInstance().getTaxRateCalcMethod().ordinal();
	}

	/**
	 * Return state data for the specified state name
	 *
	 * @param state state name
	 * @return StateData
	 */
	@Nullable
	public StateData getRate(@NotNull String state) {
		return rates.get(state);
	}

	/**
	 * Lookup state name for the specified state name or abbreviation.
	 *
	 * @param stateORabbv the state name or abbreviation
	 * @return the found state name or <b>null</b>
	 */
	@Nullable
	public String lookupState(@NotNull String stateORabbv) {
		return lookup.get(stateORabbv);
	}

	/**
	 * return the list of state name keys
	 *
	 * @return list of Strings
	 */
	public ArrayList<String> getSortedKeys() {
		return sortedKeys;
	}


	/**
	 * Handy methods to get the easy rates.
	 * @param   order : the order to get the tax rate for.
	 * @return the tax rate to use, empty if not applicable.
	 */
	@NotNull
	public static DBDouble getTaxRate(@NotNull Order order) {
		// Only orders with a US carrier get a rate, and others get an empty DBDouble.
		if (!CoreOrderService.hasUSCarrier(order)) {
			return DBDouble.of();                            // not applicable
		} else if (getInstance().getCalc() == 0) {
			// Calc 0 applies the single default rate from preferences to every state.
			return DBDouble.of(Preferences.getInstance().getTaxRateDefaultRate());
		} else if (getInstance().getCalc() == 1) {
			String stateORabbv;
			// Method 0 uses the shipping state and any other value the billing state, upper-cased
			// to match lookup keys.
			if (getInstance().getRateMethod() == 0) {
				stateORabbv = order.getShippingAddress().getState().toString().toUpperCase();
			} else {
				stateORabbv = order.getBillingAddress().getState().toString().toUpperCase();
			}
			// "MA" and "MASSACHUSETTS" both resolve to the full name.
			String state = getInstance().lookupState(stateORabbv);            // might be NULL if we don't recognize the state
			// An unknown state gives a null name, and rates.get(null) also returns null, so it
			// ends up empty.
			if (getInstance().getRate(state) == null)          // if it's NULL there's no map for the state
			{
				return DBDouble.of();                        // we're not doing this
			} else if (getInstance().getRate(state).getEnabled()) {
				return DBDouble.of(getInstance().getRate(state).getRate());
			} else                                           // else it's not enabled
			{
				return DBDouble.of();                        // continue with no tax rate
			}
		}
		// Any other calc value also yields an empty rate.
		return DBDouble.of();
	}
}
