/*
 * Drives the Pitney Bowes module through run(), each test reading the printed output of one
 * command: registration, validation, rates, export-filing issues, shipping with balance, export,
 * label, tracking and manifest, and void refunds. setUpPitneyBowes points the module at standIn's
 * URL, imports the CSV orders and registers once for the class. Tests that ship order 5 void it
 * again, and importJson adds further orders under their own ids.
 */
package com.selsavio.cordage.shipping;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.OrderIssue;
import com.selsavio.orders.CoreOrderService;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Pitney Bowes jobs through the start's commands, against the stand-in server, with a sandbox account.
 * The example orders 3001 (domestic), 3002 (to Sweden) and 3003 (no city, no ZIP) become orders 4, 5 and 6.
 */
public class PitneyBowesTest extends ProgramTest {

	@BeforeClass
	public static void setUpPitneyBowes() {
		run("set pitney-bowes-url " + standIn.getUrl());
		run("origin Tool Shop|Selsavio Tools|100 Congress Ave|Austin|TX|78701|US");
		run("set default-content-type Merchandise");
		run("import Shop CSV " + file("pitneybowes-orders.csv"));
		run("register pitneybowes emailId=shop@shop.example testEnvironment=true");
	}

	@Test
	public void merchantLookup() {
		// The unknown email is tried first and the known one last, so this test ends on the same
		// registration setUp made.
		String unknown = run("register pitneybowes emailId=nobody@shop.invalid testEnvironment=true");
		assertTrue(unknown, unknown.contains("No merchant with the email nobody@shop.invalid"));
		assertTrue(unknown, unknown.contains("Sign up with Pitney Bowes: https://"));
		String known = run("register pitneybowes emailId=shop@shop.example testEnvironment=true");
		// The whole output must match: a seven-digit merchant number, an account of 75 and eight
		// digits, status ACTIVE, then only whitespace.
		assertTrue(known, known.matches("Pitney Bowes merchant \\d{7}, account 75\\d{8}, ACTIVE: Shop <shop@shop.example>\\s*"));
	}

	@Test
	public void validateAddress() {
		assertEquals("valid", run("validate 4").trim());
		String missing = run("validate 6");
		// Both missing fields are reported by one validation run, not just the first.
		assertTrue(missing, missing.contains("Error: The address needs a city.") && missing.contains("Error: The address needs a ZIP code."));
	}

	@Test
	public void ratesAtHomeAndAbroad() {
		String domestic = run("rates 4");
		assertTrue(domestic, domestic.contains("Priority Mail Express ") && domestic.contains("Media Mail "));
		assertFalse(domestic, domestic.contains("International"));
		String international = run("rates 5");
		assertTrue(international, international.contains("Priority Mail International ") && international.contains("First Class International Package "));
		assertFalse(international, international.contains("Media Mail"));
	}

	@Test
	public void ratesOfAnOrderWithoutBoxes() throws Exception {
		String printed = run("rates " + importJson("3009", "Priority Mail", "[]"));
		// An order with an empty box list prints nothing at all, neither a rate nor an error.
		assertTrue(printed, printed.trim().isEmpty());
	}

	@Test
	public void exportFilingWarningCountsEachUnit() throws Exception {
		// three saws at 1000.00 under one Schedule B code: 3000.00 is over the 2500 USD threshold
		Order order = OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(importJson("3010", "Priority Mail International",
				"[{\"items\": [{\"part_number\": \"SAW-2\", \"description\": \"Saw\", \"quantity\": 3,"
				+ " \"unit_price\": \"1000.00\", \"unit_weight\": \"1 lbs\", \"scheduleb_commodity_code\": \"8202100000\"}]}]"));
		// Issues come from the module CoreOrderService picks for this order; List.toString joins
		// their messages, so one contains() searches them all and a failure shows the full list.
		List<String> issues = new ArrayList<>();
		for (OrderIssue issue : CoreOrderService.getShippingModule(order).getShippingModuleUIProvider().getIssues(order)) {
			issues.add(issue.getMessage());
		}
		assertTrue(issues.toString(), issues.toString().contains("EELPFC has an invalid format."));
	}

	/**
	 * @return the trueid of a Pitney Bowes order to Sweden with these boxes (JSON), imported
	 */
	private static long importJson(String id, String shipType, String boxes) throws Exception {
		// Each call overwrites the same pb-order.json; the id fills url, unique_id (with PB in
		// front) and primary_id, and boxes is pasted in as raw JSON, so "[]" gives an order
		// without boxes.
		Files.write(file("pb-order.json").toPath(), ("{\"url\": \"/api/v2/orgs/42/orders/" + id + "/\", \"unique_id\": \"PB" + id + "\", \"primary_id\": \""
				+ id + "\", \"shipping\": {\"ship_via\": \"Pitney Bowes\", \"ship_type\": \""
				+ shipType + "\", \"ship_to\": {\"first_name\": \"Finn\", \"last_name\": \"Berg\", \"address_1\": \"Storgatan 5\","
				+ " \"city\": \"Stockholm\", \"post_code\": \"11122\", \"country\": \"SE\"}}, \"boxes\": " + boxes + "}")
				.getBytes(StandardCharsets.UTF_8));
		// Every non-digit is stripped from the import's output, so the trueid is right only if
		// that output holds no other digits.
		return Long.parseLong(run("import-json " + file("pb-order.json")).replaceAll("\\D", ""));
	}

	@Test
	public void shipLabelAndTrack() throws Exception {
		// The cost is taken as the drop in the account balance, which must be positive and must
		// appear in the export.
		BigDecimal before = balance();
		String shipped = run("ship 4");
		assertTrue(shipped, shipped.matches("4\t3001\tPitney Bowes\tPriority Mail\t1 box\\(es\\)\t9405\\d{18}\tshipped\\s*"));
		// Field 5 of the tab-separated line is the tracking number, 22 digits starting 9405.
		String trackingNumber = shipped.split("\t")[5];
		BigDecimal cost = before.subtract(balance());
		assertTrue(cost.signum() > 0);
		run("export Standard " + file("pb.csv"));
		List<String> exported = Files.readAllLines(file("pb.csv").toPath());
		// Index 4 is the fifth export line; it must carry both the tracking number and the cost in
		// plain notation.
		assertTrue(exported.get(4), exported.get(4).contains(trackingNumber) && exported.get(4).contains(cost.toPlainString()));

		File label = file("pb-label.png");
		run("label 4 1 " + label);
		// The label image is read back and its barcode decoded with ZXing; the text must equal the
		// tracking number exactly.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(label))));
		assertEquals(trackingNumber, new MultiFormatReader().decode(bitmap).getText());

		String tracked = run("track 4");
		assertTrue(tracked, tracked.contains("Tracking Number: " + trackingNumber) && tracked.contains("Shipping Label Created"));

		String manifest = run("scan-form pitneybowes 4 6"); // 6 has not shipped
		assertTrue(manifest, manifest.matches("Manifest \\S+ \\(M\\d{9}\\) for 1 parcel\\(s\\) written to .+\\.pdf\\s*"));
		// The path is whatever follows " written to "; only the first five bytes are checked, for
		// the PDF header.
		byte[] pdf = Files.readAllBytes(new File(manifest.split(" written to ")[1].trim()).toPath());
		assertEquals("%PDF-", new String(pdf, 0, 5, StandardCharsets.US_ASCII));
	}

	@Test
	public void customsReasons() {
		for (String contentType : new String[]{"Sample", "Humanitarian Donation"}) { // commercial sample; other, explained
			run("set default-content-type " + contentType);
			// Each content type must ship; order 5 is voided after each, so the next type and
			// later tests find it unshipped.
			assertTrue(contentType, run("ship 5").trim().endsWith("\tshipped"));
			run("void 5");
		}
		run("set default-content-type Merchandise");
	}

	@Test
	public void voidRefunds() {
		BigDecimal before = balance();
		assertTrue(run("ship 5").trim().endsWith("\tshipped"));
		assertTrue(balance().compareTo(before) < 0);
		assertTrue(run("void 5").trim().endsWith("\tnot shipped"));
		// BigDecimal equals also compares scale, so the refund must restore the balance in the
		// same form: 10.00 and 10.0 would differ.
		assertEquals(before, balance());
		assertTrue(run("void 5").contains("has already been cancelled"));
	}

	private static BigDecimal balance() {
		// Output such as "12.34 USD" becomes 12.34; any other text makes the BigDecimal
		// constructor throw.
		return new BigDecimal(run("balance pitneybowes").trim().replace(" USD", ""));
	}
}
