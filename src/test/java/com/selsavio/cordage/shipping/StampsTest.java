/*
 * Tests the Stamps.com module against the StandInServer: sign-up, balance and postage purchase,
 * cubic rates, address validation, shipping with label, tracking, SCAN form and void, and
 * international customs forms. The account is signed up once in @BeforeClass, so it exists
 * whatever order the tests run in. The sign-up output is kept in a field and checked by one test.
 * Each shipping test uses a different order, 4, 5, 8 or 9.
 */
package com.selsavio.cordage.shipping;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Stamps.com jobs through the start's commands, against the in-process Stamps.com stand-in and the stand-in
 * server's downloads. The example orders 5001 (Seattle), 5002 (Toronto), 5003 (a Denver ZIP code off by a few) and
 * 5004 (a Texas ZIP code in MA) become orders 4 to 7, the order with box dimensions 5005 order 8 and 5006 (Toronto, a
 * CN22 label) order 9. The account is signed up once, in test mode.
 */
public class StampsTest extends ProgramTest {
	/**
	 * The command ends with "card=", so each use appends a card number.
	 */
	private static final String SIGN_UP = "register stamps username=toolshop password=Secret-12 email=shop@shop.example"
			+ " question1=PetsName answer1=rex question2=BirthCity answer2=Boston expires=12/2099 card=";
	private static String signUp;

	@BeforeClass
	public static void setUpStamps() {
		run("set stamps-url " + standIn.getUrl());
		run("origin Tool Shop|Selsavio Tools|100 Main St|Boston|MA|02108|US");
		run("import Shop CSV " + file("stamps-orders.csv"));
		run("import-json " + file("stamps-cubic.json"));
		run("import-json " + file("stamps-cn22.json"));
		// Repeating this sign-up inside a test meets the account created here, which is what the
		// "username is taken" check relies on.
		signUp = run(SIGN_UP + "4111111111111111");
	}

	@Test
	public void signUpBalanceAndPurchase() {
		assertEquals("Stamps.com account toolshop added, meter 4810001, balance 0.00 USD\n", signUp);
		assertEquals("Stamps.com refused the sign-up: the username is taken; toolshop2 is free\n", run(SIGN_UP + "4111111111111111"));
		// The card number differs only in its last digit, and the sign-up is refused as having an
		// invalid card number.
		assertEquals("Stamps.com refused the sign-up: The credit card number is not valid.\n", run(SIGN_UP + "4111111111111112"));
		assertEquals("0.00 USD\nMeter 4810001\n", run("balance stamps"));
		// The purchase is declined and the balance stays 0.00.
		assertEquals("Postage purchase declined: The purchase of 25 USD of postage was declined., balance 0.00\n", run("buy-postage stamps 25"));
	}

	@Test
	public void cubicRateOfABoxWithDimensionsAndItsLabel() throws Exception {
		String cubic = run("rates 8");
		// Order 8 has box dimensions, so it gets a Flat Rate Select quote of 7.30 USD; order 4 has
		// none and gets no such quote.
		assertTrue(cubic, cubic.contains("\nFlat Rate Select 1-3 Days 7.30 USD") && cubic.contains("\nPriority Mail 1-3 Days 9.92 USD"));
		String noDimensions = run("rates 4");
		assertTrue(noDimensions, noDimensions.contains("\nPriority Mail 1-3 Days 12.16 USD") && !noDimensions.contains("Flat Rate Select 1-3 Days"));
		// choose-rate fixes the service, and the ship cost exported afterwards must be the 7.30
		// quoted for it.
		run("choose-rate Flat Rate Select 8");
		String shipped = run("ship 8");
		// The tracking number is 94001114810001 followed by eight digits.
		assertTrue(shipped, shipped.matches("8\t5005\tStamps.com\tFlat Rate Select\t1 box\\(es\\)\t94001114810001\\d{8}\tshipped\n"));
		run("export Standard " + file("cubic.csv"));
		assertTrue(Files.readAllLines(file("cubic.csv").toPath()).stream().anyMatch(l -> l.startsWith("\"5005\",") && l.contains("\"7.30\"")));
	}

	@Test
	public void validateCorrectsTheZipCodeAndRefusesAnAddressThatDoesNotMatch() {
		assertEquals("valid\n", run("validate 4")); // a Seattle ZIP code, not the one the stand-in corrects to
		// The ZIP code is corrected from 80299 to 80202.
		assertEquals("Correction: zip code correction from 80299 to 80202\n", run("validate 6"));
		// An address whose ZIP code belongs to another state is refused.
		assertEquals("Error: City/State/Zip combination invalid.\n", run("validate 7"));
	}

	@Test
	public void shipLabelTrackScanFormAndVoid() throws Exception {
		String shipped = run("ship 4");
		assertTrue(shipped, shipped.matches("4\t5001\tStamps.com\tPriority Mail\t1 box\\(es\\)\t94001114810001\\d{8}\tshipped\n"));
		// Field 5 of the tab-separated order line is the tracking number.
		String number = shipped.split("\t")[5];
		run("export Standard " + file("stamps.csv"));
		// The export must show the Priority Mail cost of 12.16 quoted for order 4.
		assertTrue(Files.readAllLines(file("stamps.csv").toPath()).stream().anyMatch(l -> l.contains("\"" + number + "\"") && l.contains("\"12.16\"")));
		run("label 4 1 " + file("stamps.png"));
		assertEquals(number, barcode(file("stamps.png")));
		String track = run("track 4");
		assertTrue(track, track.contains("Tracking Number: " + number) && track.contains("Shipping Label Created"));
		String form = run("scan-form stamps 4");
		// matches() must cover the whole output; group 1 is the path the SCAN form PDF was written
		// to.
		Matcher scan = Pattern.compile("SCAN form \\d+ for 1 label\\(s\\) written to (.*)\n").matcher(form);
		assertTrue(form, scan.matches());
		// The file is read as ISO-8859-1 so that each byte maps to one character for the "%PDF"
		// check.
		assertEquals("%PDF", new String(Files.readAllBytes(new File(scan.group(1)).toPath()), "ISO-8859-1").substring(0, 4));
		String voided = run("void 4");
		// A label shipped in test mode has no postage to refund, but the order still goes back to
		// not shipped, with "(VOID)" before the tracking number.
		assertTrue(voided, voided.contains("This order was shipped in test mode. There is no postage to void.")
				&& voided.endsWith("\t(VOID) " + number + "\tnot shipped\n"));
	}

	@Test
	public void shipAbroadWithACustomsForm() throws Exception {
		String shipped = run("ship 5");
		// (?s) lets the leading .* run across the lines printed before the order line; group 1 is
		// the number before the comma in the tracking field.
		Matcher number = Pattern.compile("(?s).*\n5\t5002\tStamps.com\tPriority Mail International\t2 box\\(es\\)\t(CP\\d{9}US),\tshipped\n").matcher(shipped);
		assertTrue(shipped, number.matches());
		// The customs forms PDF is named after order number 5002 and box 1 and written to the
		// Printer folder.
		File forms = file("Printer/5002 Box 1 Customs Forms.pdf");
		assertTrue(new String(Files.readAllBytes(forms.toPath()), "ISO-8859-1").startsWith("%PDF-"));
		// The space after the number keeps a longer number with the same start from matching.
		assertTrue(run("track 5").contains("Tracking Number: " + number.group(1) + " "));
		String cn22 = run("ship 9");
		assertTrue(cn22, cn22.matches("9\t5006\tStamps.com\tPriority Mail International\t1 box\\(es\\)\tCP\\d{9}US\tshipped\n"));
		run("label 9 1 " + file("cn22.png"));
		// The CN22 label's barcode must equal the tracking number from the shipped line.
		assertEquals(cn22.split("\t")[5], barcode(file("cn22.png")));
	}
}
