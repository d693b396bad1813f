/*
 * Checks that the modules command lists every shipping module in a fixed order, and that
 * settings-json loads settings and module accounts from a JSON file. A JSON file that fails to
 * parse must leave the earlier settings in place.
 */
package com.selsavio.cordage.shipping;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start sets up preferences and modules through ShipService; settings come from a JSON string too.
 */
public class ShipServiceTest extends ProgramTest {

	@Test
	public void modulesListsEveryModule() {
		List<String> names = new ArrayList<>();
		for (String line : run("modules").trim().split("\n")) {
			// The module name is the text before the first colon; a line with no colon would make
			// substring throw.
			names.add(line.substring(0, line.indexOf(':')));
		}
		// assertEquals on lists compares order as well as names, so the listing order is part of
		// what is checked.
		assertEquals(Arrays.asList("None Shipping Module V1", "Endicia Shipping Module V1", "UPS OnLine Shipping Module V1",
				"Stamps.com Shipping Module 1", "FedEx API Shipping Module V1", "USPS API Shipping Module V1",
				"Express 1 Shipping Module 1", "Pitney Bowes Shipping Module V1", "FedEx SmartPost Shipping Module V1"), names);
	}

	@Test
	public void modulesUseSettingsFromJson() throws Exception {
		run("set options-box-weight 2.5");
		File bad = file("bad-settings.json");
		// The JSON is cut off after the first value, so loading fails, the output names
		// JSONException, and 2.5 must survive.
		Files.write(bad.toPath(), "{\"options-box-weight\": 3.5,".getBytes(StandardCharsets.UTF_8));
		assertTrue(run("settings-json " + bad).contains("JSONException"));
		assertEquals("2.5", run("get options-box-weight").trim());

		File json = file("settings.json");
		// "modules" maps a module name to an array of account settings objects.
		Files.write(json.toPath(), ("{\"options-box-weight\": 3.5, \"pitney-bowes-url\": \"" + standIn.getUrl() + "\", \"modules\":"
				+ " {\"Pitney Bowes Shipping Module V1\": [{\"emailId\": \"shop@shop.example\", \"testEnvironment\": \"true\"}]}}")
				.getBytes(StandardCharsets.UTF_8));
		run("settings-json " + json);
		assertEquals("3.5", run("get options-box-weight").trim());
		assertTrue(run("modules").contains("Pitney Bowes Shipping Module V1: Pitney Bowes, account shop@shop.example"));
		// The balance request goes to the pitney-bowes-url set in this JSON.
		assertEquals("100.00 USD", run("balance pitneybowes").trim());
	}
}
