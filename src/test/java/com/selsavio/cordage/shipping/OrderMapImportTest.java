package com.selsavio.cordage.shipping;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Importing through the example's order map that reads ISO-8859-1 files; the order's item row has only a weight.
 */
public class OrderMapImportTest extends ProgramTest {
	@Test
	public void latinMapKeepsNamesAndWeightOnlyItems() throws Exception {
		// One order, which becomes order 4 after the three example orders.
		assertEquals("Imported 1 orders\n", run("import Shop Latin " + file("orders-latin1.csv")));
		run("export-json 4 " + file("latin.json"));
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file("latin.json").toPath()), StandardCharsets.UTF_8));
		// "ü" comes out right only if the file is read as ISO-8859-1, as the map says; read as
		// UTF-8 that byte would be garbled.
		assertEquals("M\u00fcller", json.getJSONObject("shipping").getJSONObject("ship_to").getString("last_name"));
		// The row has only a weight: 2.5 lbs is 1133.981 g (2.5 × 453.59237).
		assertEquals("1133.981 g", json.getJSONArray("boxes").getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("unit_weight"));
	}
}
