/*
 * FedEx support is exercised through the program's commands, as one user session. The test methods
 * are prefixed a to j and run by name order, so later ones rely on earlier ones: orders shipped in
 * cShip are tracked, voided and closed afterwards, and jCloseDay runs last because a closed day
 * blocks voids. Setup imports the orders, applies the tube rule to order 5 and registers the
 * account; the registration output is kept for aRegister. labelBarcode renders a box label to a
 * PNG and reads its barcode back with ZXing, so tests can compare it with the tracking numbers
 * that ship prints.
 */
package com.selsavio.cordage.shipping;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The FedEx jobs through the start's commands, on the in-process FedEx stand-in, with an account registered in
 * FedEx's test environment and in test mode. The example orders 2001 (one box), 2002 (two boxes once the rule puts the
 * tube apart), 2003 (ZIP code outside its state), 2004 (to Canada) and 2005 (e-mail return label) become orders 4 to 8.
 * The jobs run in the order a user runs them: ship before track, void and close.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FedExTest extends ProgramTest {

	/**
	 * Output of the registration in setup, checked in aRegister.
	 */
	private static String registered;

	@BeforeClass
	public static void setUpFedEx() {
		run("origin Tool Shop|Selsavio Tools|100 Congress Ave|Austin|TX|78701|US");
		run("import Shop CSV " + file("fedex-orders.csv"));
		run("import-json " + file("fedex-international.json"));
		run("import-json " + file("fedex-return.json"));
		// The rule is added and then applied to order 5 only, which splits the tube into its own
		// box so that order ships as two boxes.
		run("rule-add " + file("rules/fedex-tubes-apart.json"));
		run("rule-apply Tubes ship apart 5");
		registered = run("register fedex accountNumber=510087123 smartPostHubId=5531 nameFirst=Tom nameLast=Sell company=Selsavio"
				+ " address1=100 Congress Ave city=Austin state=TX zip=78701 phone=5125550100 email=shop@shop.example"
				+ " testEnvironment=true testMode=true");
	}

	@Test
	public void aRegister() {
		// A 16-character key and a nine-digit meter must come back, and the output must end in
		// test mode.
		assertTrue(registered, registered.matches("FedEx account 510087123 registered: key \\w{16}, meter \\d{9}, test mode\\s*"));
		String refused = run("register fedex accountNumber=12345 nameLast=Sell phone=5125550100 email=shop@shop.example zip=78701");
		assertTrue(refused, refused.contains("FedEx refused account 12345: Account number 12345 is invalid"));
		assertTrue(run("modules").contains("FedEx API Shipping Module V1: FedEx, account 510087123"));
	}

	@Test
	public void bRates() {
		String oneBox = run("rates 4");
		assertTrue(oneBox, oneBox.contains("FedEx Ground 3-4 Days") && oneBox.contains("Priority Overnight"));
		String twoBoxes = run("rates 5");
		assertTrue(twoBoxes, twoBoxes.contains("FedEx Ground ") && !twoBoxes.contains("International"));
		String international = run("rates 7");
		assertTrue(international, international.contains("International Priority") && !international.contains("FedEx Ground"));
	}

	@Test
	public void cShip() throws Exception {
		// After "FedEx Ground 3-4 Days " the line reads base, surcharges and total, each followed
		// by " USD "; e.g. "10.00 USD 2.00 USD 12.00 USD …" splits into ["10.00", "2.00", "12.00",
		// …], so index 2 is the total, 12.00.
		String groundRate = run("rates 4").split("FedEx Ground 3-4 Days ")[1].split(" USD ")[2]; // base, surcharges, total
		String shipped = run("ship 4");
		assertTrue(shipped, shipped.matches("4\t2001\tFedEx\tFedEx Ground\t1 box\\(es\\)\t\\d{12}\tshipped\\s*"));
		String trackingNumber = shipped.split("\t")[5];
		run("export Standard " + file("fedex.csv"));
		// The test expects order 4's row at index 4 of the exported file, holding both the
		// tracking number and the ground total, each quoted.
		String exported = Files.readAllLines(file("fedex.csv").toPath()).get(4);
		assertTrue(exported, exported.contains("\"" + trackingNumber + "\"") && exported.contains("\"" + groundRate + "\""));
		assertEquals(trackingNumber, labelBarcode(4, 1));

		String twoBoxes = run("ship 5");
		assertTrue(twoBoxes, twoBoxes.matches("5\t2002\tFedEx\tFedEx Ground\t2 box\\(es\\)\t\\d{12},\\d{12}\tshipped\\s*"));
		// The second box's label must carry the second of the comma-separated tracking numbers.
		assertEquals(twoBoxes.split("\t")[5].split(",")[1], labelBarcode(5, 2));

		String refused = run("ship 6");
		// Order 6 has a ZIP outside its state, so FedEx refuses it and it stays not shipped.
		assertTrue(refused, refused.contains("Recipient postal code 90210 is not in the state IL") && refused.trim().endsWith("\tnot shipped"));
		assertTrue(run("ship 7").trim().endsWith("\tshipped"));
	}

	@Test
	public void dEmailReturnLabel() {
		String shipped = run("ship 8");
		// The return-label shipment still gets a tracking number, and the check pins its start to
		// 794.
		assertTrue(shipped, shipped.contains("8\t2005\tFedEx\tFedEx Ground\t1 box(es)\t794") && shipped.trim().endsWith("\tshipped"));
		String voided = run("void 8");
		assertTrue(voided, voided.trim().endsWith("\tnot shipped"));
	}

	@Test
	public void eTrack() {
		String tracked = run("track 4");
		// Tracking works on order 4, shipped in cShip.
		assertTrue(tracked, tracked.contains("Ship To DENVER, CO 80202") && tracked.contains("Shipment information sent to FedEx"));
	}

	@Test
	public void fValidateAddress() {
		assertEquals("Correction: corrected street from '7 Maple Street' to '7 MAPLE ST'\n"
				+ "Correction: corrected city from 'Denver' to 'DENVER'", run("validate 4").trim());
		assertEquals("Error: FedEx could not place the address", run("validate 6").trim());
	}

	@Test
	public void gValidateShipment() {
		assertTrue(run("validate-shipment 4").contains("Order [id=2001]: successfully validated."));
		assertTrue(run("validate-shipment 6").contains("Recipient postal code 90210 is not in the state IL"));
	}

	@Test
	public void hTradeDocuments() throws Exception {
		File folder = file("trade-documents");
		assertTrue(run("trade-documents 7 " + folder).contains("FedEx Commercial Invoice saved"));
		// The folder is expected to hold only the invoice; its first five bytes, read as ASCII,
		// must be the PDF header.
		byte[] invoice = Files.readAllBytes(folder.listFiles()[0].toPath());
		assertEquals("%PDF-", new String(invoice, 0, 5, StandardCharsets.US_ASCII));
	}

	@Test
	public void iVoid() {
		// Order 7, the international one shipped in cShip, is voided here and the orders list
		// shows it as (VOID).
		assertTrue(run("void 7").contains("(VOID) "));
		assertTrue(run("orders").contains("7\t2004\tFedEx\tInternational Priority\t1 box(es)\t(VOID) "));
	}

	@Test
	public void jCloseDay() throws Exception {
		String closed = run("close-day fedex");
		assertTrue(closed, closed.contains("-Multiweight.pdf") && closed.contains("SmartPost ship day closed successfully"));
		// Ground manifests are written to the reports folder under the FedEx folder, named with a
		// GroundManifest- prefix.
		File[] manifests = new File(file("FedEx"), "reports").listFiles((dir, name) -> name.startsWith("GroundManifest-"));
		List<String> manifest = Files.readAllLines(manifests[0].toPath());
		String master = run("orders").split("\n")[4].split("\t")[5].split(",")[0];
		assertTrue(manifest.toString(), manifest.get(3).endsWith(", shipment " + master));
		// After the close, order 4 belongs to a closed day and can no longer be voided.
		assertTrue(run("void 4").contains("is closed and cannot be deleted"));
	}

	/**
	 * Every call overwrites the same PNG file and returns the text of the first barcode ZXing
	 * finds on it.
	 */
	private static String labelBarcode(int order, int box) throws Exception {
		File label = file("fedex-label.png");
		run("label " + order + " " + box + " " + label);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(label))))).getText();
	}
}
