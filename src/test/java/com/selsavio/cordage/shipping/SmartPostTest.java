/*
 * Runs the SmartPost EPDI module through run() in name order, each test building on the one
 * before. aShip ships orders and draws package numbers, bCloseDay turns them into EPDI files and
 * an order manifest uploaded under sftpRoot, cMissingItemField adds an order close-day cannot
 * describe, and dUploadCatalog checks the host-key refusal before a catalog upload. The SFTP
 * server runs for the whole class on a free local port, with the user and password given at
 * registration.
 */
package com.selsavio.cordage.shipping;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selsavio.cordage.transactions.USPSTrackingNumber;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.SftpStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The FedEx SmartPost jobs of the EPDI module through the start's commands: the setting smartpost-epdi gives it the
 * ship via, package numbers and manifest ids come in ranges from the stand-in DUNS range service, and files go to the
 * SFTP stand-in. The example orders 2101 (Parcel Select), 2102 (Standard Mail), 2103 (Standard Mail over a pound) and
 * 2104 (to Canada, two boxes) become orders 4 to 7; 2105, shipped elsewhere, order 8.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmartPostTest extends ProgramTest {
	/**
	 * Temporary folder the SFTP server shows its user as "/", so uploads can be read straight from
	 * disk.
	 */
	private static File sftpRoot;
	private static SftpStandIn sftp;

	@BeforeClass
	public static void setUpSmartPost() throws Exception {
		sftpRoot = Files.createTempDirectory("sftp").toFile();
		// The upload folders must exist beforehand, since changing into a missing remote folder
		// fails the upload.
		for (String folder : new String[]{"epdi", "BORDERFREE/ORDERMAN", "BORDERFREE/CATALOG"}) {
			new File(sftpRoot, folder).mkdirs();
		}
		sftp = new SftpStandIn(0, sftpRoot, "shop", "secret");
		// The server's host key goes where the uploads check it; dUploadCatalog shows the refusal
		// without it.
		Files.write(file("known_hosts").toPath(), sftp.getKnownHostsLine().getBytes(StandardCharsets.UTF_8));
		run("set duns-service-url " + standIn.getUrl());
		run("set smartpost-epdi true");
		run("origin Tool Shop|Selsavio Tools|100 Congress Ave|Austin|TX|78701|US");
		run("register smartpost CUSTOMER_ID=SP-4410 FEDEX_CUSTOMER_NO=510087123 USPS_MAILBOX_ID=TOOLSHOP01"
				+ " USPS_MAILER_ID=123456789 HUB_ID=5531 DISTRIBUTION_CENTER=AUSTX SFTP_HOST=127.0.0.1 SFTP_PORT=" + sftp.getPort()
				+ " SFTP_PATH=/epdi SFTP_USERNAME=shop SFTP_PASSWORD=secret");
		run("import Shop CSV " + file("smartpost-orders.csv"));
		run("import-json " + file("smartpost-canada.json"));
	}

	@AfterClass
	public static void stopSftp() throws IOException {
		sftp.stop();
	}

	@Test
	public void aShip() throws Exception {
		// Order 4's number is 9102, the registered mailer id 123456789, package number 00000001
		// and check digit 2; order 5 gets package number 2.
		assertTrue(run("ship 4").trim().endsWith("4\t2101\tFedEx SmartPost\tParcel Select\t1 box(es)\t9102123456789000000012\tshipped"));
		assertTrue(run("ship 5").trim().endsWith("\t9156123456789000000020\tshipped"));
		String undescribed = run("ship 7"); // FedEx's rules: an international box needs a description
		assertTrue(undescribed, undescribed.contains("Missing description for international order") && undescribed.trim().endsWith("not shipped"));
		// With item descriptions filling the box description, the second attempt at order 7 ships.
		run("set box-description-filling-option ItemDescriptions");
		String canada = run("ship 7").trim();
		assertTrue(canada, canada.matches("7\t2104\tFedEx SmartPost\tCanada\t2 box\\(es\\)\t\\d{22},\\d{22}\tshipped"));
		List<String> boxes = Arrays.asList(canada.split("\t")[5].split(","));
		for (String number : boxes) {
			assertTrue(number, number.startsWith("9199123456789"));
			// The last digit, turned from char to int, must be the check digit of the first 21.
			assertEquals(number, USPSTrackingNumber.calculateCheck(number.substring(0, 21)), number.charAt(21) - '0');
		}
		assertEquals(2, new HashSet<>(boxes).size());
		// Four numbers went out, 1 and 2 to orders 4 and 5 and two to order 7's boxes, so 5 is
		// next and the refused first attempt at order 7 took none.
		assertEquals("{DUNS-123456789=[5, 101]}", run("get transaction-ranges").trim()); // the next number of the range
		// Only the end of the barcode text must match, so a prefix before the number still passes.
		assertTrue(labelBarcode(7, 2).endsWith(boxes.get(1)));

		String refused = run("ship 6");
		assertTrue(refused, refused.contains("Standard Mail is not allowed for packages over 1 pound") && refused.trim().endsWith("not shipped"));
	}

	@Test
	public void bCloseDay() throws Exception {
		String closed = run("close-day smartpost");
		assertTrue(closed, closed.contains("order manifest generated") && closed.contains("uploaded to 127.0.0.1:/BORDERFREE/ORDERMAN"));
		List<String> us = Files.readAllLines(new File(sftpRoot, "epdi/EPDI_TOOLSHOP01_00000001.txt").toPath());
		assertTrue(us.get(0), us.get(0).matches("#PDIV4.0 FROM TOOLSHOP01   TO FEDEXSMARTPOST \\d{8} \\d{4} 000000002"));
		// The header repeats the registration: manifest 00000001, then CUSTOMER_ID,
		// FEDEX_CUSTOMER_NO, HUB_ID, DISTRIBUTION_CENTER and USPS_MAILER_ID.
		assertTrue(us.get(1), us.get(1).startsWith("H00000001            SP-4410             510087123 5531 AUSTX     123456789"));
		// This record holds order 4's tracking number without its leading 91 and its check digit.
		assertTrue(us.get(6), us.get(6).startsWith("N0212345678900000001"));
		List<String> canada = Files.readAllLines(new File(sftpRoot, "epdi/EPDI_TOOLSHOP01_00000002.txt").toPath());
		assertTrue(canada.contains("X000020000009.50USDUS82052000000001.50"));
		// listFiles() has no set order, so the folder is expected to hold just this one manifest
		// here.
		String manifest = new String(Files.readAllBytes(new File(sftpRoot, "BORDERFREE/ORDERMAN").listFiles()[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(manifest, manifest.contains("<merchantOrderNumber>2104</merchantOrderNumber>") && manifest.contains("<orderDate>202503031420</orderDate>"));
		assertEquals(3, new File(library, "FedEx SmartPost Shipper").list().length);

		// The first close submitted every shipped order, so a second one finds none.
		assertEquals("There are no orders to submit to FedEx SmartPost.", run("close-day smartpost").trim());
	}

	@Test
	public void cMissingItemField() {
		run("import-json " + file("smartpost-shipped.json"));
		String reported = run("close-day smartpost");
		assertTrue(reported, reported.contains("SmartPost EPDI Generation Error Order [id=2105]: Item CAP-5: Origin Country is missing"));
		// The epdi folder still holds only bCloseDay's two files: the failing order produced none.
		assertEquals(2, new File(sftpRoot, "epdi").list().length);
	}

	@Test
	public void dUploadCatalog() throws Exception {
		Files.delete(file("known_hosts").toPath()); // a server whose host key the library does not know is refused
		String refused = run("upload-catalog smartpost");
		// JSch names the unknown key with the host in brackets and the port, and nothing reaches
		// the catalog folder.
		assertTrue(refused, refused.contains("UnknownHostKey: [127.0.0.1]:" + sftp.getPort()) && new File(sftpRoot, "BORDERFREE/CATALOG").list().length == 0);
		// Restoring the line lets the same command upload; as the last test in name order, this
		// leaves known_hosts in place.
		Files.write(file("known_hosts").toPath(), sftp.getKnownHostsLine().getBytes(StandardCharsets.UTF_8));
		assertTrue(run("upload-catalog smartpost").contains("uploaded to 127.0.0.1:/BORDERFREE/CATALOG"));
		List<String> catalog = Files.readAllLines(new File(sftpRoot, "BORDERFREE/CATALOG").listFiles()[0].toPath());
		// Index 2 is the hammer's row, every field quoted, so commas in the description stay
		// inside one field.
		assertEquals(4, catalog.size());
		assertEquals("\"HAM-1\",\"Claw hammer, 16 oz, fibreglass handle\",\"https://tools.example/hammers/ham-1\",\"9.50\",\"USD\",\"US\",\"8205200000\"",
				catalog.get(2));
	}

	/**
	 * Writes one box's label to smartpost-label.png, overwriting any earlier one, and returns the
	 * decoded barcode text.
	 */
	private static String labelBarcode(int order, int box) throws Exception {
		File label = file("smartpost-label.png");
		run("label " + order + " " + box + " " + label);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(label))))).getText();
	}
}
