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
 * The Endicia and USPS Web Tools jobs through the start's commands, against the stand-in server. The example orders
 * 4001 (Seattle), 4002 (Toronto), 4003 (a Texas ZIP code in MA) ship with Endicia, 4004 (Priority) and 4005
 * (Express Mail) with USPS; they become orders 4 to 8, and 4006 (London, International Consolidator) order 9. The
 * Endicia account is signed up once, in test mode.
 */
public class UspsEndiciaTest extends ProgramTest {
	/**
	 * Output of the first sign-up step, which carries the confirmation number; finish holds the
	 * output of the second step that used it.
	 */
	private static String signUp;
	private static String finish;

	@BeforeClass
	public static void setUpUspsEndicia() {
		run("set endicia-url " + standIn.getUrl());
		run("set usps-url " + standIn.getUrl());
		run("origin Tool Shop|Selsavio Tools|100 Main St|Boston|MA|02108|US");
		run("import Shop CSV " + file("usps-orders.csv"));
		run("import-json " + file("endicia-consolidator.json"));
		signUp = run("register endicia email=shop@shop.example phone=6175550100 webPassword=Secret-1 passPhrase=tool-shop-phrase question=pet answer=rex");
		// From "Endicia sign-up confirmation 2500001; finish with: ..." the group is 2500001,
		// which becomes account=2500001 in the finishing step.
		Matcher number = Pattern.compile("confirmation (\\d+);").matcher(signUp);
		// Without a match, "none" is sent instead of calling group, which would throw
		// IllegalStateException in setup, so the failure shows up in the assertions on finish.
		finish = run("register endicia account=" + (number.find() ? number.group(1) : "none"));
	}

	@Test
	public void endiciaSignUpBalanceAndPurchase() {
		assertTrue(signUp, signUp.startsWith("Endicia sign-up confirmation 2500001; finish with: register endicia account=NUMBER"));
		assertEquals("Endicia account 2500001 added, balance 0.00 USD\n", finish);
		// A finished sign-up is used up, so finishing it a second time finds nothing pending.
		assertEquals("No Endicia sign-up to finish\n", run("register endicia account=2500001"));
		String missing = run("register endicia phone=6175550100 webPassword=Secret-1 passPhrase=tool-shop-phrase");
		assertTrue(missing, missing.contains("EmailAddress is required."));
		assertEquals("0.00 USD\n", run("balance endicia"));
		assertEquals("Postage purchase declined: The purchase of 25 USD of postage was declined., balance 0.00\n", run("buy-postage endicia 25"));
		// A second sign-up gets the next number, 2500002; it is finished with that number written
		// out rather than parsed from the output.
		run("register endicia email=shop@shop.example phone=6175550100 webPassword=Secret-1 passPhrase=second-phrase question=pet answer=rex");
		assertEquals("Endicia account 2500002 added, balance 0.00 USD\n", run("register endicia account=2500002"));
		// The second import adds five orders after the existing ones, so the fifth line from the
		// end of the listing is the new copy of 4001, and its first tab-separated field is its
		// order number.
		run("import Shop CSV " + file("usps-orders.csv"));
		String[] orders = run("orders").split("\n");
		String shipped = run("ship " + orders[orders.length - 5].split("\t")[0]); // the new account labels
		// The expected prefix ends in 2500002, the new account's number, where the labels in the
		// other tests end in 2500001.
		assertTrue(shipped, shipped.matches("\\d+\t4001\tEndicia\tPriority Mail\t1 box\\(es\\)\t9400112500002\\d{9}\tshipped\n"));
	}

	@Test
	public void endiciaRatesAtHomeAndAbroad() {
		String domestic = run("rates 4");
		// Order 4 ships within the US, so Media Mail is offered and no International class is.
		assertTrue(domestic, domestic.contains("Priority Mail N/A 12.16 USD") && domestic.contains("Media Mail "));
		assertTrue(domestic, !domestic.contains("International"));
		String international = run("rates 5");
		assertTrue(international, international.contains("Priority Mail International N/A 51.53 USD"));
		assertTrue(international, !international.contains("Media Mail"));
	}

	@Test
	public void internationalConsolidatorRatesAndLabel() {
		String rates = run("rates 9");
		for (String consolidator : new String[]{"International Priority Airmail N/A 34.35 USD", "International Surface Air Lift N/A 22.90 USD",
				"ePacket N/A 25.19 USD", "Consolidator International N/A 40.07 USD"}) {
			// The leading newline makes each service match only at the start of a line, not inside
			// a longer service name.
			assertTrue(rates, rates.contains("\n" + consolidator));
		}
		String shipped = run("ship 9");
		assertTrue(shipped, shipped.matches("9\t4006\tInternational Consolidator\tInternational Priority Airmail\t1 box\\(es\\)\t9400112500001\\d{9}\tshipped\n"));
	}

	@Test
	public void endiciaShipLabelTrackScanFormAndRefund() throws Exception {
		String shipped = run("ship 4");
		assertTrue(shipped, shipped.matches("4\t4001\tEndicia\tPriority Mail\t1 box\\(es\\)\t9400112500001\\d{9}\tshipped\n"));
		// The ship line's fields are order number, order reference, carrier, service, boxes, PIC
		// and status, so index 5 is the PIC.
		String pic = shipped.split("\t")[5];
		run("label 4 1 " + file("endicia.png"));
		// The label written for box 1 must carry the PIC as its barcode.
		assertEquals(pic, barcode(file("endicia.png")));
		String track = run("track 4");
		assertTrue(track, track.contains("Order Number: 4001 Tracking Number: " + pic) && track.contains("Shipping Label Created"));
		// Only order 4 is shipped, so the form counts one box.
		String form = run("scan-form endicia 4 6"); // 6 is not shipped
		Matcher id = Pattern.compile("SCAN form (\\d+) for 1 box\\(es\\) written to (.*)\n").matcher(form);
		assertTrue(form, id.matches());
		// ISO-8859-1 maps each byte to one character, so the first four bytes read as %PDF, the
		// PDF file signature.
		assertEquals("%PDF", new String(Files.readAllBytes(new File(id.group(2)).toPath()), "ISO-8859-1").substring(0, 4));
		// Voiding marks the PIC "(VOID)" and returns the order to not shipped.
		assertTrue(run("void 4").endsWith("\t(VOID) " + pic + "\tnot shipped\n"));
		String voided = run("scan-form endicia 4");
		// With the only PIC voided, nothing is left for the form, and the refusal closes the
		// output.
		assertTrue(voided, voided.endsWith("There are no PIC numbers for the SCAN form.\n"));
	}

	@Test
	public void endiciaRefusesLabelOutsideTheZipArea() {
		String printed = run("ship 6");
		assertTrue(printed, printed.contains("Address not found: ZIP code 78701 is not in MA."));
		// The refused order's line has an empty tracking field between the boxes and the status.
		assertTrue(printed, printed.endsWith("\t4003\tEndicia\tPriority Mail\t1 box(es)\t\tnot shipped\n"));
	}

	@Test
	public void uspsLabelsWithoutPostageAndTracking() throws Exception {
		String confirmation = run("ship 7");
		// The USPS Priority confirmation number is 9101 followed by 18 digits, 22 digits in all.
		assertTrue(confirmation, confirmation.matches("7\t4004\tUSPS\tPriority\t1 box\\(es\\)\t9101\\d{18}\tshipped\n"));
		String number = confirmation.split("\t")[5];
		run("label 7 1 " + file("usps.png"));
		assertEquals(number, barcode(file("usps.png")));
		String track = run("track 7");
		assertTrue(track, track.contains("Order Number: 4004 Tracking Number: " + number) && track.contains("Shipping Label Created"));
		String express = run("ship 8");
		// An Express Mail number has the form EM, nine digits, US.
		assertTrue(express, express.matches("8\t4005\tUSPS\tExpress Mail\t1 box\\(es\\)\tEM\\d{9}US\tshipped\n"));
	}
}
