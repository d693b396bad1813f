package com.selsavio.cordage.shipping;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.EndiciaHandler;
import standin.Express1Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Express 1 jobs through the start's commands, against the in-process Express 1 stand-ins (a Stamps-style and an
 * Endicia-style backend) and the stand-in server's sign-up pages, insurance rates and label downloads. One account is
 * signed up on each backend, in test mode: 7100001 Stamps-style, 7100002 Endicia-style. Then the program is restarted
 * with 7100001 kept as Endicia-style, on the backend that refuses it. The example orders 6001 to 6004 become orders
 * 4 to 7, the insured 6005 order 8, the Endicia order 6006 with box dimensions order 9 and the Stamps.com one 5005
 * order 10.
 */
public class Express1Test extends ProgramTest {
	/**
	 * Output of the Stamps-style sign-up, checked in signUpOnEachBackend.
	 */
	private static String stampsStyle;
	private static String endiciaStyle;
	/**
	 * Last "balance express1" output from the polling loop in setup; it holds a meter line only
	 * once the restarted program has moved 7100001 to the Stamps-style backend.
	 */
	private static String switched;

	@BeforeClass
	public static void setUpExpress1() throws Exception {
		for (String setting : new String[]{"express1-url", "express1-rates-url", "stamps-url", "endicia-url"}) {
			run("set " + setting + " " + standIn.getUrl());
		}
		run("origin Tool Shop|Selsavio Tools|100 Main St|Boston|MA|02108|US");
		stampsStyle = signUp("stamps");
		endiciaStyle = signUp("endicia");
		// The program is stopped before the settings file is edited and started again afterwards,
		// so the next start reads the edited account.
		main.quit();
		Path settings = file("settings7.json").toPath();
		JSONObject json = new JSONObject(new String(Files.readAllBytes(settings), StandardCharsets.UTF_8));
		// Index 0 is the account signed up first, 7100001; setting "endicia" to the string "true"
		// marks it Endicia-style although it lives on the Stamps-style backend.
		JSONArray accounts = json.getJSONObject("modules").getJSONArray("Express 1 Shipping Module 1");
		accounts.getJSONObject(0).put("endicia", "true");
		Files.write(settings, json.toString().getBytes(StandardCharsets.UTF_8));
		startProgram();
		run("import Shop CSV " + file("orders.csv"));
		run("import Shop CSV " + file("express1-orders.csv"));
		run("import-json " + file("express1-insured.json"));
		run("import-json " + file("express1-frs.json"));
		run("import-json " + file("stamps-cubic.json"));
		run("register express1 account=7100001");
		switched = run("balance express1");
		// Up to 50 tries 200 ms apart, about 10 seconds; the loop ends early once the output has a
		// "Meter" line, which only the Stamps-style backend reports (compare the two balances in
		// balanceAndDeclinedPurchase); on timeout the last output is kept and the final test
		// fails.
		for (int i = 0; i < 50 && !switched.contains("Meter"); i++) { // the start moves it in the background
			Thread.sleep(200);
			switched = run("balance express1");
		}
	}

	/**
	 * Signs up as the browser would: posts the sign-up form of the link and hands the page it leads to to the program.
	 */
	private static String signUp(String backend) throws Exception {
		// The first register call prints "Sign up with Express 1: " followed by the link, so
		// stripping that prefix leaves the form URL.
		String link = run("register express1 backend=" + backend).replace("Sign up with Express 1: ", "").trim();
		HttpURLConnection form = (HttpURLConnection) new URL(link).openConnection();
		// Redirects are not followed, so the 302 answer's Location header, the confirmation page,
		// can be read and handed back to the program.
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		// Form-encoded body, with the @ of the e-mail written as %40.
		form.getOutputStream().write("email=shop%40shop.example&password=Secret-1".getBytes(StandardCharsets.UTF_8));
		assertEquals(302, form.getResponseCode());
		return run("register express1 backend=" + backend + " confirmation=" + form.getHeaderField("Location"));
	}

	@Test
	public void signUpOnEachBackend() {
		assertEquals("Express 1 account 7100001 added on the Stamps.com-style backend, meter 4810001, balance 0.00 USD\n", stampsStyle);
		assertEquals("Express 1 account 7100002 added on the Endicia-style backend, balance 0.00 USD\n", endiciaStyle);
		String unfinished = standIn.getUrl() + "/CustomerWeb/Account.aspx";
		assertEquals("The Express 1 sign-up is not finished: " + unfinished + " is not its confirmation page\n",
				run("register express1 confirmation=" + unfinished));
	}

	@Test
	public void balanceAndDeclinedPurchase() {
		run("register express1 account=7100001");
		assertEquals("0.00 USD\nMeter 4810001\n", run("balance express1"));
		assertEquals("Postage purchase declined: The purchase of 25 USD of postage was declined., balance 0.00\n", run("buy-postage express1 25"));
		run("register express1 account=7100002");
		assertEquals("0.00 USD\n", run("balance express1"));
		// Only the start of the Endicia-style decline message is fixed; it is declined while
		// EndiciaHandler.acceptPurchases is false, which insurancePurchasedOnShipAndVoided
		// switches on only for its own run.
		assertTrue(run("buy-postage express1 25").startsWith("Postage purchase declined: The purchase of 25 USD of postage was declined."));
	}

	@Test
	public void stampsStyleRatesValidateShipLabelScanFormAndVoid() throws Exception {
		run("register express1 account=7100001");
		// The Stamps-style backend gives a delivery time ("1-3 Days"); the Endicia-style one shows
		// "N/A" in that column.
		assertTrue(run("rates 4").contains("\nPriority Mail 1-3 Days 12.16 USD"));
		assertEquals("Correction: zip code correction from 80299 to 80202\n", run("validate 5"));
		String shipped = run("ship 4");
		// The fixed part of the tracking number includes the meter 4810001 and is followed by
		// eight digits.
		assertTrue(shipped, shipped.matches("4\t6001\tExpress 1\tPriority Mail\t1 box\\(es\\)\t94001114810001\\d{8}\tshipped\n"));
		run("label 4 1 " + file("express1-stamps.png"));
		assertNotNull(ImageIO.read(file("express1-stamps.png")));
		// The Stamps-style backend counts the SCAN form in labels, the Endicia-style one in boxes.
		assertTrue(run("scan-form express1 4").matches("SCAN form \\d+ for 1 label\\(s\\) written to .*\n"));
		// Field 5 of the ship output is the tracking number, which void prefixes with "(VOID) "
		// while the status falls back to not shipped.
		assertTrue(run("void 4").endsWith("\t(VOID) " + shipped.split("\t")[5] + "\tnot shipped\n"));
	}

	@Test
	public void endiciaStyleRatesShipLabelScanFormAndVoid() throws Exception {
		run("register express1 account=7100002");
		assertTrue(run("rates 7").contains("\nPriority Mail N/A 16.64 USD"));
		// Order 6 (6003) has ZIP 78701 with state MA, so the ship is refused with an address
		// warning instead of a label.
		assertTrue(run("ship 6").startsWith("Shipping Warnings: Order [id=6003]: Address not found: ZIP code 78701 is not in MA."));
		String shipped = run("ship 7");
		assertTrue(shipped, shipped.matches("7\t6004\tExpress 1\tPriority Mail\t1 box\\(es\\)\t94001171000020\\d{8}\tshipped\n"));
		run("label 7 1 " + file("express1-endicia.png"));
		assertNotNull(ImageIO.read(file("express1-endicia.png")));
		assertTrue(run("scan-form express1 7").matches("SCAN form \\d+ for 1 box\\(es\\) written to .*\n"));
		assertTrue(run("void 7").endsWith("\t(VOID) " + shipped.split("\t")[5] + "\tnot shipped\n"));
	}

	@Test
	public void flatRateSelectOfAnEndiciaOrStampsBoxMovesTheOrderToExpress1() {
		// With both an Endicia and an Express 1 account registered, the rates for order 9 list
		// Endicia's own Priority Mail and Express 1's Flat Rate Select, marked "via Express 1".
		run("register endicia email=shop@shop.example phone=6175550100 webPassword=Secret-1 passPhrase=tool-shop-phrase question=pet answer=rex");
		run("register endicia account=2500001");
		run("register express1 account=7100002");
		String rates = run("rates 9");
		assertTrue(rates, rates.contains("\nPriority Mail N/A 14.96 USD") && rates.contains("\nFlat Rate Select N/A 10.90 USD 0.00 USD 10.90 USD 10.90 USD via Express 1\n"));
		// Choosing the Express 1 rate moves the order's carrier to Express 1 with an empty
		// tracking column until it ships.
		assertEquals("9\t6006\tExpress 1\tFlat Rate Select\t1 box(es)\t\tnot shipped\n", run("choose-rate Flat Rate Select via Express 1 9"));
		assertTrue(run("ship 9").endsWith("\tshipped\n"));
		run("register stamps username=toolshop password=Secret-12 email=shop@shop.example question1=PetsName answer1=rex question2=BirthCity"
				+ " answer2=Boston card=4111111111111111 expires=12/2099");
		rates = run("rates 10"); // Stamps.com's own cubic rate and Express 1's
		// Stamps.com's own cubic line has no "via" suffix, so both that exact line and some line
		// ending in "via Express 1" are required.
		assertTrue(rates, rates.contains("\nFlat Rate Select 1-3 Days 7.30 USD 0.00 USD 7.30 USD 7.30 USD\n") && rates.contains(" via Express 1\n"));
		assertEquals("10\t5005\tExpress 1\tFlat Rate Select\t1 box(es)\t\tnot shipped\n", run("choose-rate Flat Rate Select via Express 1 10"));
	}

	@Test
	public void insurancePurchasedOnShipAndVoided() {
		// This test runs the account outside test mode; the finally block restores testMode=true.
		run("register express1 account=7100002 testMode=false");
		EndiciaHandler.acceptPurchases = true;
		Express1Server.acceptInsurance = true;
		try {
			assertTrue(run("buy-postage express1 25").startsWith("Postage bought, balance 25.00"));
			assertTrue(run("ship 8").endsWith("\tshipped\n"));
			String insured = run("insurance 8");
			assertTrue(insured, insured.contains("USPS (USPS) domestic: 0.80 USD")
					&& insured.contains("box 1\tExpress 1 Insurance\t250.00 USD\tpremium 2.40 USD\tUpdated E1-000001\n"));
			run("void 8");
			// Voiding the label also voids the insurance bought when it shipped.
			assertTrue(run("insurance 8").endsWith("\tVoided\n"));
		} finally {
			EndiciaHandler.acceptPurchases = false;
			Express1Server.acceptInsurance = false;
			run("register express1 account=7100002 testMode=true");
		}
	}

	@Test
	public void startMovesAnAccountOnTheWrongBackend() {
		assertEquals("0.00 USD\nMeter 4810001\n", switched); // on the Endicia-style backend it has no meter
	}
}
