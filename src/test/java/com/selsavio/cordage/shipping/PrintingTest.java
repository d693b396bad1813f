/*
 * Runs the print, ship and form commands through the inherited run helper, then reads back the
 * files they write: PDF pages with the com.lowagie reader, HTML as text, and label and barcode
 * images with ImageIO and ZXing. All three tests write into the temporary library folder that
 * ProgramTest copies once per class, so files and settings left by one test are still there for
 * the others. The ship test cannot read its PDF at once, so it polls for the file instead of
 * reading it straight away.
 */
package com.selsavio.cordage.shipping;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Printing through the start's commands: the shipping document PDF, the print queue after shipping, the Jinja form.
 */
public class PrintingTest extends ProgramTest {
	@Test
	public void shippingDocumentOfOneAndTwoBoxes() throws Exception {
		File folder = file("documents");
		// The result of mkdir is not checked, so an existing folder is simply reused.
		folder.mkdir();
		// The whole output must match, trailing newline included; the file is named after the
		// order number 1001, while the command takes the order id 1.
		assertEquals("Wrote the shipping document of order 1 to " + new File(folder, "1001.pdf") + "\n", run("print 1 " + folder));
		PdfReader one = new PdfReader(new File(folder, "1001.pdf").getPath());
		assertEquals(1, one.getNumberOfPages());
		assertTrue(new PdfTextExtractor(one).getTextFromPage(1).contains("HAM-1"));

		// Two boxes give a two-page document, one page per box, with weights of 2 × 2 lbs = 4.0
		// lbs on the first page and 1 × 0.5 lbs = 0.5 lbs on the second.
		Files.write(file("two-boxes.json").toPath(), ("{\"url\": \"/api/v2/orgs/42/orders/Zk4/\", \"primary_id\": \"RC-6001\","
				+ " \"unique_id\": \"0000000000000000000RC601\", \"order_number\": 6001, \"shipping\": {\"ship_via\": \"Form Only\","
				+ " \"ship_to\": {\"first_name\": \"Eve\", \"last_name\": \"Moss\", \"city\": \"Portland\", \"country\": \"US\"}},"
				+ " \"boxes\": [{\"items\": [{\"part_number\": \"LAMP-4\", \"quantity\": 2, \"unit_weight\": \"2 lbs\"}]},"
				+ " {\"items\": [{\"part_number\": \"SHADE-1\", \"quantity\": 1, \"unit_weight\": \"0.5 lbs\"}]}]}").getBytes(StandardCharsets.UTF_8));
		// import-json prints "Imported order <id>", so removing the prefix and trimming leaves the
		// id that the print command needs.
		String id = run("import-json " + file("two-boxes.json")).replace("Imported order ", "").trim();
		run("print " + id + " " + folder);
		PdfReader two = new PdfReader(new File(folder, "6001.pdf").getPath());
		assertEquals(2, two.getNumberOfPages());
		String first = new PdfTextExtractor(two).getTextFromPage(1);
		assertTrue(first, first.contains("Box 1 of 2") && first.contains("LAMP-4") && first.contains("Box weight 4.0 lbs"));
		String second = new PdfTextExtractor(two).getTextFromPage(2);
		assertTrue(second, second.contains("Box 2 of 2") && second.contains("SHADE-1") && second.contains("Box weight 0.5 lbs"));
		// Each page may list only its own box's items.
		assertTrue(first, !first.contains("SHADE-1") && !second.contains("LAMP-4"));

		run("set settings-form-style Nope");
		String printed = run("print 1 " + folder);
		// The style is restored before the assertion, so a failed assertion cannot leave later
		// tests with the unknown style.
		run("set settings-form-style ReadyLabel TFLG1 Style A");
		assertEquals("Other Messages: Error The form template selected in Settings couldn't be found. save to PDF cancelled.\n", printed);
	}

	@Test
	public void shippedOrderGoesToThePrinterFolder() throws Exception {
		run("ship 2");
		String text = null;
		// Polls up to 100 times at 100 ms, about ten seconds, until the PDF can be parsed. If it
		// never appears, text stays null and the assertion ends in a NullPointerException rather
		// than a message.
		for (int i = 0; i < 100 && text == null; i++) {
			Thread.sleep(100);
			try {
				text = new PdfTextExtractor(new PdfReader(file("Printer/1002.pdf").getPath())).getTextFromPage(1);
			} catch (IOException e) {
				// not yet written
			}
		}
		assertTrue(text, text.contains("SAW-2"));
	}

	@Test
	public void jinjaFormWithLabelAndBarcode() throws Exception {
		File folder = file("html");
		assertEquals("Wrote the form of order 1 to " + new File(folder, "form.html") + "\n",
				run("form 1 " + file("forms/packing-slip.html") + " " + folder));
		String html = new String(Files.readAllBytes(new File(folder, "form.html").toPath()), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<td>HAM-1</td>") && html.contains("src=\"lbl_0\""));
		// The label image must be 1200 pixels wide.
		assertEquals(1200, ImageIO.read(new File(folder, "lbl_0")).getWidth());
		// The barcode image has to decode to the order number, 1001, not to the order id 1.
		BinaryBitmap barcode = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(new File(folder, "bc_0")))));
		assertEquals("1001", new MultiFormatReader().decode(barcode).getText());
	}
}
