/*
 * Tests ShipSurance insurance for Pitney Bowes shipments on the StandInServer. Insurance settings
 * are written into settings7.json while the program is stopped, so the setup has to quit, edit the
 * file and restart. The insurance command prints the downloaded rates and then one line per box
 * with the insured value, the premium and a status: "Not Updated", "Updated <record id>" or
 * "Voided". Each test applies the insurance rule to its own order.
 */
package com.selsavio.cordage.shipping;

import com.selsavio.cordage.shipsurance.voiding.VoidShipmentRequest;
import com.selsavio.cordage.shipsurance.ws.Environment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ShipSurance insurance through the start's commands, on the stand-in server, for orders shipped with Pitney Bowes
 * (insured as USPS). After the restart the example orders 3001 (domestic), 3002 (to Sweden) and 3003 (no city, no
 * ZIP) are orders 1, 2 and 3.
 */
public class ShipsuranceTest extends ProgramTest {
	/**
	 * Later tests append testMode=true to this command and then run it again unchanged to turn
	 * test mode off.
	 */
	private static final String PITNEY_BOWES = "register pitneybowes emailId=shop@shop.example testEnvironment=true";

	@BeforeClass
	public static void accountAndOrders() throws Exception {
		// The program is stopped before settings7.json is rewritten and started again afterwards,
		// so the new instance reads the edited file.
		main.quit();
		Path settings = file("settings7.json").toPath();
		JSONObject json = new JSONObject(new String(Files.readAllBytes(settings), StandardCharsets.UTF_8));
		// the file swaps '_' and '-' in names: the module's POLICY_NO is "POLICY-NO" there
		json.put("modules", new JSONObject().put("Shipsurance Insurance Module 1",
				new JSONArray().put(new JSONObject().put("POLICY-NO", "P-7710").put("EMAIL-ID", "shop@shop.example"))));
		// json.put replaces any "modules" entry already in the file, so only the insurance
		// module's settings remain there.
		Files.write(settings, json.toString().getBytes(StandardCharsets.UTF_8));
		startProgram();

		run("set shipsurance-url " + standIn.getUrl());
		run("set pitney-bowes-url " + standIn.getUrl());
		run("origin Tool Shop|Selsavio Tools|100 Congress Ave|Austin|TX|78701|US");
		run("set default-content-type Merchandise");
		run("import Shop CSV " + file("pitneybowes-orders.csv"));
		run(PITNEY_BOWES);
		run("rule-add " + file("rules/shipsurance.json"));
	}

	@Test
	public void ratesDownloadAndPremium() {
		run("rule-apply Insure with ShipSurance 3");
		String printed = run("insurance 3");
		assertTrue(printed, printed.contains("USPS (1) domestic: 0.75 USD international: 1.60 USD"));
		// $250 is three hundreds at 0.75
		assertTrue(printed, printed.contains("box 1\tShipsurance Insurance\t250.00 USD\tpremium 2.25 USD\tNot Updated\n"));
	}

	@Test
	public void shipRecordsInsuranceButNotInTestMode() {
		run("rule-apply Insure with ShipSurance 1");
		run(PITNEY_BOWES + " testMode=true");
		// The finally clause re-registers without testMode, so a failing ship cannot leave later
		// tests in test mode.
		try {
			assertTrue(run("ship 1").trim().endsWith("\tshipped"));
		} finally {
			run(PITNEY_BOWES);
		}
		String printed = run("insurance 1");
		// A shipment made in test mode leaves the insurance at "Not Updated".
		assertTrue(printed, printed.endsWith("\tNot Updated\n"));
		// Voiding and shipping again outside test mode must record the insurance, so recordId
		// finds an "Updated" line.
		assertTrue(run("void 1").trim().endsWith("\tnot shipped"));
		run("ship 1");
		assertTrue(run("insurance 1"), recordId("1") != null);
	}

	@Test
	public void voidVoidsInsuranceOfEachBox() throws Exception {
		// Two CSV rows with the same ORDER ID make one order, 3004, with two items.
		Files.write(file("two-items.csv").toPath(), ("ORDER ID,SHIP VIA,SHIP TYPE,NAME,COMPANY,ADDRESS,CITY,STATE,ZIP,COUNTRY,SKU,QTY,PRICE,WEIGHT,TOTAL\n"
				+ "3004,Pitney Bowes,Priority Mail,Eve Park,,27 Maple Street,Portland,OR,97205,US,HAM-1,2,9.50,1.5,43.00\n"
				+ "3004,Pitney Bowes,Priority Mail,Eve Park,,27 Maple Street,Portland,OR,97205,US,SAW-2,1,24.00,3,43.00\n").getBytes(StandardCharsets.UTF_8));
		run("import Shop CSV " + file("two-items.csv"));
		run("rule-add " + file("rules/ups-second-box.json"));
		// The saw rule runs before the insurance rule, so both boxes exist when insurance is
		// added.
		run("rule-apply Saws in a box of their own 4"); // the saw moves to a new box
		run("rule-apply Insure with ShipSurance 4");
		run("ship 4");
		String recordId = recordId("4");
		assertTrue(run("void 4").trim().endsWith("\tnot shipped"));
		String printed = run("insurance 4");
		// The output ends with box 2, and the line before it must also end in "Voided", so both
		// boxes were voided.
		assertTrue(printed, printed.endsWith("\tVoided\nbox 2\tShipsurance Insurance\t250.00 USD\tpremium 2.25 USD\tVoided\n"));
		// the insurer no longer has the record
		VoidShipmentRequest again = new VoidShipmentRequest().setRecordedShipmentId(recordId);
		again.setEnvironment(new Environment("30", "user", "password", standIn.getUrl() + "/api.net/"))
				.setExtPolicyId("P-7710").setPersonEmail("shop@shop.example");
		// The void is sent again straight to the StandInServer with the first box's record id, and
		// it must no longer be accepted.
		assertFalse(again.send().isAccepted());
	}

	/**
	 * @return the insurer's record id kept on the order's box, or null
	 */
	private static String recordId(String orderId) {
		// Only the first "Updated <digits>" line is used, which is box 1's record when several
		// boxes are insured.
		Matcher m = Pattern.compile("\tUpdated (\\d+)\n").matcher(run("insurance " + orderId));
		return m.find() ? m.group(1) : null;
	}
}
