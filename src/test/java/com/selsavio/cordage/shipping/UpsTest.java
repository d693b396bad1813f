/*
 * Exercises the UPS module through run() after setUp has registered the account, imported the
 * orders and applied a rule that splits order 5 into two boxes. Registration output is kept in
 * fields and checked later. Shipping is checked through the export, the forms PDF, decoded label
 * barcodes, voiding and tracking. formsCarryEntryNumberAndLineTotals imports variants of the
 * international order and inspects the confirm request without shipping.
 */
package com.selsavio.cordage.shipping;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.upsonline.ws.ship.UPSConfirmRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The UPS OnLine jobs through the start's commands, on the stand-in server, for a UPS account registered in test mode.
 * Orders: 4 one box, 5 two boxes once the rule moved the saw, 6 a wrong ZIP, 7 and 8 one box, 9 to Great Britain.
 */
public class UpsTest extends ProgramTest {
	/**
	 * Ends at "account=", so each call appends an account number to the same details.
	 */
	private static final String ACCOUNT = "register ups company=Tool Shop Inc name=Dana Fox address=100 Main St city=Columbus"
			+ " state=OH zip=43215 country=US phone=614-555-0100 email=dana@toolshop.example accept=yes account=";
	private static String refused;
	private static String registered;

	@BeforeClass
	public static void registerAndImport() {
		run("set ups-url " + standIn.getUrl());
		run("origin Shop Shipping|Tool Shop Inc|100 Main St|Columbus|OH|43215|US");
		// The refused number goes first, so A1B2C3, registered second, is the account later
		// commands use.
		refused = run(ACCOUNT + "12");
		registered = run(ACCOUNT + "A1B2C3");
		run("import Shop CSV " + file("ups-orders.csv"));
		run("import-json " + file("ups-international.json"));
		run("rule-add " + file("rules/ups-second-box.json"));
		run("rule-apply Saws in a box of their own 5");
	}

	@Test
	public void registerTakesLicenceThenAccount() {
		assertTrue(refused, refused.contains("UPS ACCESS LICENSE AGREEMENT (US, EN)"));
		assertTrue(refused, refused.endsWith("UPS refused the registration: Invalid shipper account number 12.\n"));
		// (?s) lets .* span the licence lines; the user name is "true" plus ten word characters,
		// the licence 16 hex digits.
		assertTrue(registered, registered.matches("(?s).*UPS account A1B2C3 registered, user true\\w{10}, access licence [0-9A-F]{16}: .*"));
	}

	@Test
	public void ratesWithTimeInTransit() {
		String oneBox = run("rates 4");
		// Each rate line starts on a new line: service, transit time, then a two-decimal USD
		// price.
		assertTrue(oneBox, oneBox.matches("(?s).*\nUPS Ground 2 Days, 23:00:00 \\d+\\.\\d\\d USD.*"));
		String twoBoxes = run("rates 5");
		assertTrue(twoBoxes, twoBoxes.matches("(?s).*\nUPS 2nd Day Air 2 Days, 23:00:00 \\d+\\.\\d\\d USD.*"));
		assertTrue(run("rates 6").endsWith("The postal code 8020 is invalid for CO United States. (errorcode: 111285)\n"));
	}

	@Test
	public void shipDomesticAndInternational() throws Exception {
		// The number starts with 1Z and the registered account A1B2C3, then 03 and eight digits.
		assertTrue(run("ship 4").matches("4\t2001\tUPS OnLine\tUPS Ground\t1 box\\(es\\)\t1ZA1B2C303\\d{8}\tshipped\n"));
		run("export Standard " + file("ups.csv"));
		String exported = Files.readAllLines(file("ups.csv").toPath()).get(4);
		assertTrue(exported, exported.matches("\"2001\",.*,\"1ZA1B2C303\\d{8}\",.*,\"\\d+\\.\\d\\d\",\"3.00\""));
		assertTrue(run("ship 9").contains("\t1ZA1B2C308"));
		File forms = file("Printer/2006 UPS International Forms.pdf");
		// ISO-8859-1 maps each byte to one char, so the binary file's header can be checked as
		// text.
		assertTrue(new String(Files.readAllBytes(forms.toPath()), "ISO-8859-1").startsWith("%PDF-"));
	}

	@Test
	public void formsCarryEntryNumberAndLineTotals() throws Exception {
		String json = new String(Files.readAllBytes(file("ups-international.json").toPath()), StandardCharsets.UTF_8);
		// Each replace needs its exact text in the file; text that is absent is left unchanged, so
		// a change in the JSON's spacing leaves the variant without the new fields.
		String sed = json.replace("2006", "2007").replace("UPS06", "UPS07").replace("\"SED_FORM\": {\"value\": \"false\"}",
				"\"SED_FORM\": {\"value\": \"true\"}, \"UPS_INTL_SED_FILLING_OPTION\": {\"value\": \"01\"}, "
				+ "\"UPS_INTL_SED_IN_BOND_CODE\": {\"value\": \"36\"}, \"UPS_INTL_SED_ENTRY_NUMBER\": {\"value\": \"E-4471\"}, "
				+ "\"UPS_INTL_SED_PARTIES_TO_TRANSACTION\": {\"value\": \"N\"}")
				.replace("\"commodity_code\"", "\"scheduleb_commodity_code\": \"8202100000\", \"export_type_code\": \"D\", \"commodity_code\"");
		String cn22 = json.replace("2006", "2008").replace("UPS06", "UPS08").replace("UPS Worldwide Expedited", "Priority Mail Innovations")
				.replace("\"description\": \"Hand saws\"", "\"package_type\": \"Parcels\", \"description\": \"Hand saws\"")
				.replace("\"custom_fields\": {", "\"custom_fields\": {\"CN22FORM_TYPE\": {\"value\": \"Gift\"}, ");
		Files.write(file("ups-forms.json").toPath(), sed.getBytes(StandardCharsets.UTF_8));
		// confirmRequest only builds the request for the imported order, so each variant is
		// inspected without shipping.
		assertTrue(confirmRequest(run("import-json " + file("ups-forms.json"))).contains("<EntryNumber>E-4471</EntryNumber>"));
		Files.write(file("ups-forms.json").toPath(), cn22.getBytes(StandardCharsets.UTF_8));
		String request = confirmRequest(run("import-json " + file("ups-forms.json")));
		// two saws at 24.00 and 3 lbs
		assertTrue(request, request.contains("<Weight>6.00</Weight></CN22ContentWeight><CN22ContentTotalValue>48.00</CN22ContentTotalValue>"));
		// item is the text of the single item object, from its opening brace up to the end of the
		// item list.
		String item = cn22.substring(cn22.indexOf("{\"part_number\""), cn22.indexOf("]}]"));
		Files.write(file("ups-forms.json").toPath(), cn22.replace("2008", "2009").replace("UPS08", "UPS09")
				.replace(item, String.join(", ", item, item, item, item)).getBytes(StandardCharsets.UTF_8));
		request = confirmRequest(run("import-json " + file("ups-forms.json"))); // more than three lines: one content line for all
		// Four copies of the item: 4 × 6.00 = 24.00 and 4 × 48.00 = 192.00 in the one content
		// line.
		assertTrue(request, request.contains("<Weight>24.00</Weight></CN22ContentWeight><CN22ContentTotalValue>192.00</CN22ContentTotalValue>"));
	}

	/**
	 * @return the ship confirm request that the UPS module makes for the order the import printed
	 */
	private static String confirmRequest(String imported) {
		UPSConfirmRequest request = new UPSConfirmRequest();
		// The trueid is every digit of the import's output, so that output must hold no other
		// digits.
		request.setTarget(OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(Long.parseLong(imported.replaceAll("\\D", ""))));
		return request.generateQuery();
	}

	@Test
	public void labelOfEachBox() throws Exception {
		String[] tracking = run("ship 5").split("\t")[5].split(",");
		for (int box = 1; box <= 2; box++) {
			run("label 5 " + box + " " + file("ups-label.png"));
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(file("ups-label.png")))));
			// Boxes count from 1 and tracking numbers from 0 in the comma-separated list.
			assertEquals(tracking[box - 1], new MultiFormatReader().decode(bitmap).getText());
		}
	}

	@Test
	public void voidOnceOnly() {
		run("ship 7");
		// A voided shipment keeps its number in the output, marked (VOID) in front.
		assertTrue(run("void 7").matches("7\t2004\t.*\t\\(VOID\\) 1Z\\w{16}\tnot shipped\n"));
		assertTrue(run("void 7").contains("could not be voided. UPS reported an error: Invalid shipment identification number"));
	}

	@Test
	public void trackAShippedBox() {
		String number = run("ship 8").split("\t")[5];
		String tracked = run("track 8");
		assertTrue(tracked, tracked.contains(number) && tracked.contains("Shipper created a label, UPS has not received the package yet."));
	}

	@Test
	public void validateStreetAddresses() {
		List<String> lines = java.util.Arrays.asList(run("validate 5").split("\n"));
		// The first line is the correction and the second the address to review; order 6 gets only
		// the no-match error and its newline.
		assertEquals("Correction: corrected address classification from Commercial to Residential", lines.get(0));
		assertTrue(lines.get(1), lines.get(1).startsWith("Address to review: BOB RAY, 4 ELM RD, BOSTON, Massachusetts 02108"));
		assertEquals("Error: UPS found no address matching this one.\n", run("validate 6"));
	}
}
