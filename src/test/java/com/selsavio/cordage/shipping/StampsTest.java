package com.selsavio.cordage.shipping;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Stamps.com jobs through the start's commands, against the in-process Stamps.com stand-in and the stand-in
 * server's downloads. The example orders 5001 (Seattle), 5002 (Toronto), 5003 (a Denver ZIP code off by a few) and
 * 5004 (a Texas ZIP code in MA) become orders 4 to 7, the order with box dimensions 5005 order 8. The account is
 * signed up once, in test mode.
 */
public class StampsTest extends ProgramTest {
	private static final String SIGN_UP = "register stamps username=toolshop password=Secret-12 email=shop@shop.example"
			+ " question1=PetsName answer1=rex question2=BirthCity answer2=Boston expires=12/2099 card=";
	private static String signUp;

	@BeforeClass
	public static void setUpStamps() {
		run("set stamps-url " + standIn.getUrl());
		run("origin Tool Shop|Selsavio Tools|100 Main St|Boston|MA|02108|US");
		run("import Shop CSV " + file("stamps-orders.csv"));
		run("import-json " + file("stamps-cubic.json"));
		signUp = run(SIGN_UP + "4111111111111111");
	}

	@Test
	public void signUpBalanceAndPurchase() {
		assertEquals("Stamps.com account toolshop added, meter 4810001, balance 0.00 USD\n", signUp);
		assertEquals("Stamps.com refused the sign-up: the username is taken; toolshop2 is free\n", run(SIGN_UP + "4111111111111111"));
		assertEquals("Stamps.com refused the sign-up: The credit card number is not valid.\n", run(SIGN_UP + "4111111111111112"));
		assertEquals("0.00 USD\nMeter 4810001\n", run("balance stamps"));
		assertEquals("Postage purchase declined: The purchase of 25 USD of postage was declined., balance 0.00\n", run("buy-postage stamps 25"));
	}

	@Test
	public void ratesWithTheCubicRateOfABoxWithDimensions() {
		String cubic = run("rates 8");
		assertTrue(cubic, cubic.contains("\nFlat Rate Select 1-3 Days 7.30 USD") && cubic.contains("\nPriority Mail 1-3 Days 9.92 USD"));
		String noDimensions = run("rates 4");
		assertTrue(noDimensions, noDimensions.contains("\nPriority Mail 1-3 Days 12.16 USD") && !noDimensions.contains("Flat Rate Select 1-3 Days"));
	}

	@Test
	public void validateCorrectsTheZipCodeAndRefusesAnAddressThatDoesNotMatch() {
		assertEquals("Correction: zip code correction from 80299 to 80202\n", run("validate 6"));
		assertEquals("Error: City/State/Zip combination invalid.\n", run("validate 7"));
	}

	@Test
	public void shipLabelTrackScanFormAndVoid() throws Exception {
		String shipped = run("ship 4");
		assertTrue(shipped, shipped.matches("4\t5001\tStamps.com\tPriority Mail\t1 box\\(es\\)\t94001114810001\\d{8}\tshipped\n"));
		String number = shipped.split("\t")[5];
		run("export Standard " + file("stamps.csv"));
		assertTrue(Files.readAllLines(file("stamps.csv").toPath()).stream().anyMatch(l -> l.contains("\"" + number + "\"") && l.contains("\"12.16\"")));
		run("label 4 1 " + file("stamps.png"));
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(file("stamps.png")))));
		assertEquals(number, new MultiFormatReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText());
		String track = run("track 4");
		assertTrue(track, track.contains("Tracking Number: " + number) && track.contains("Shipping Label Created"));
		String form = run("scan-form stamps 4");
		Matcher scan = Pattern.compile("SCAN form \\d+ for 1 label\\(s\\) written to (.*)\n").matcher(form);
		assertTrue(form, scan.matches());
		assertEquals("%PDF", new String(Files.readAllBytes(new File(scan.group(1)).toPath()), "ISO-8859-1").substring(0, 4));
		String voided = run("void 4");
		assertTrue(voided, voided.contains("This order was shipped in test mode. There is no postage to void.")
				&& voided.endsWith("\t(VOID) " + number + "\tnot shipped\n"));
	}

	@Test
	public void shipAbroadWithACustomsForm() throws Exception {
		String shipped = run("ship 5");
		Matcher number = Pattern.compile("(?s).*\n5\t5002\tStamps.com\tPriority Mail International\t2 box\\(es\\)\t(CP\\d{9}US),\tshipped\n").matcher(shipped);
		assertTrue(shipped, number.matches());
		File forms = file("Printer/5002 Box 1 Customs Forms.pdf");
		assertTrue(new String(Files.readAllBytes(forms.toPath()), "ISO-8859-1").startsWith("%PDF-"));
		assertTrue(run("track 5").contains("Tracking Number: " + number.group(1) + " "));
	}
}
