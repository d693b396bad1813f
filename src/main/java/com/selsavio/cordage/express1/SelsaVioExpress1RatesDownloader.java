/*
 * Downloads Express 1 insurance rates as JSON over HTTP and turns each top-level key into a
 * CarrierRates entry named after that key. The base address comes from the EXPRESS1_RATES_URL
 * preference, or a built-in default when the preference is empty, and a fixed path is appended.
 * I/O and JSON errors surface as ShipsuranceException, and credentials count as set when the
 * module is configured.
 */
package com.selsavio.cordage.express1;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.shipsurance.ShipsuranceException;
import com.selsavio.cordage.shipsurance.rates.CarrierRates;
import com.selsavio.cordage.shipsurance.rates.RatesDownloader;
import com.selsavio.cordage.util.CoreUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class SelsaVioExpress1RatesDownloader implements RatesDownloader {
	
	private Express1ShipModule module;

	public SelsaVioExpress1RatesDownloader(Express1ShipModule module) {
		this.module = module;
	}

	@Override
	public List<CarrierRates> downloadRates() throws ShipsuranceException {
		try {
			String host = (String) Preferences.get(RegistryKey.EXPRESS1_RATES_URL); // when set, replaces scheme and host
			// The path is appended verbatim, so a preference value that ends in a slash produces a
			// double slash before the path.
			URL ratesUrl = new URL((host.isEmpty() ? "https://rates.example" : host) + "/api/ex1_insurance_rates");
			URLConnection connection = ratesUrl.openConnection();
			InputStream s = connection.getInputStream();
			// No charset is passed to the String constructor, so the bytes are decoded with the
			// platform default charset.
			String jsonFile = new String(CoreUtil.readBytesFromStream(s));
			s.close();
			return parseRates(jsonFile);
		} catch (MalformedURLException e) {
			// Only a malformed preference value can reach here, and it is raised as an
			// AssertionError, which callers catching ShipsuranceException will not catch.
			throw new AssertionError("URL should be valid: " + e.getMessage());
		} catch (IOException e) {
			throw new ShipsuranceException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new ShipsuranceException(e.getMessage(), e);
		}
	}

	@NotNull
	private List<CarrierRates> parseRates(String jsonFile) throws JSONException {
		ArrayList<CarrierRates> carrierRatesList = new ArrayList<CarrierRates>();
		JSONObject ratesList = new JSONObject(jsonFile);
		for (Iterator keysIterator = ratesList.keys(); keysIterator.hasNext(); ) {
			String carrierName = (String) keysIterator.next();
			// The carrier name is used for both constructor arguments, and its JSON object is
			// handed to setRates unchanged.
			CarrierRates carrierRates = new CarrierRates(carrierName, carrierName);
			carrierRates.setRates(ratesList.getJSONObject(carrierName));
			carrierRatesList.add(carrierRates);
		}
		return carrierRatesList;
	}

	@Override
	public boolean isCredentialsSet() {
		return module.isConfigured();
	}
	
	/**
	 * Manual entry point that builds a fresh module, downloads the rates and prints one line per
	 * carrier.
	 */
	public static void main(String args[]) throws ShipsuranceException {
		Express1ShipModule m = new Express1ShipModule();
		SelsaVioExpress1RatesDownloader downloader = new SelsaVioExpress1RatesDownloader(m);
		List<CarrierRates> rates = downloader.downloadRates();
		for (CarrierRates r : rates) {
			System.out.println(r.getCarrierName() + " D: " + r.getDomesticTrackingRate() + " DN:" + r.getDomesticNoTrackingRate()
				+ "  I: " + r.getDomesticTrackingRate() + " IN:" + r.getDomesticNoTrackingRate() + " ");
		}
	}
}
