/*
 * Covers the basic commands: settings that outlive a restart, CSV import grouped into orders,
 * export through named maps and to XML, ReadyCloud JSON in and out, key checks, and the Jython
 * helper modules. JUnit does not fix the order of these tests, and shipAndLabel ships order 3 on
 * the shared program. settingSurvivesRestart also replaces the program itself, so the assertions
 * on the order list only check fields or prefixes that must hold at that point. The order list is
 * the tab-separated text printed by the orders command.
 */
package com.selsavio.cordage.shipping;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;
import org.junit.Test;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The first jobs, each run through the start's commands on the example library folder.
 */
public class ShipServiceMainTest extends ProgramTest {
	@Test
	public void settingSurvivesRestart() throws Exception {
		run("set options-box-weight 2.5");
		// quit() has to come before the file is read; the assertion expects the setting to be in
		// settings7.json by then.
		main.quit();
		assertTrue(new String(Files.readAllBytes(file("settings7.json").toPath())).contains("\"options-box-weight\": 2.5"));
		// A new instance is built on the same library folder, and it has to read 2.5 back from the
		// file.
		startProgram();
		assertEquals("2.5", run("get options-box-weight").trim());
		// The orders are imported again for the tests that run after this one on the new instance.
		run("import Shop CSV " + file("orders.csv"));
	}

	@Test
	public void importGroupsRowsIntoOrders() {
		List<String> lines = java.util.Arrays.asList(run("orders").split("\n"));
		// The fields are id, order number, ship via, ship type, box count, tracking number and
		// state; the tracking field is empty, hence the two tabs before "not shipped".
		assertEquals("1\t1001\tForm Only\tPick Up\t1 box(es)\t\tnot shipped", lines.get(0));
		assertTrue(lines.get(1).startsWith("2\t1002\tForm Only"));
		assertTrue(lines.get(2).startsWith("3\t1003\tForm Only\tFreight"));
	}

	@Test
	public void importReportsMissingColumn() {
		String printed = run("import Shop CSV " + file("orders-bad.csv"));
		assertTrue(printed, printed.contains("Import Error: (Shop CSV): The column 'SHIP TYPE' is not available."));
		// A file without the SHIP TYPE column imports no order at all.
		assertTrue(printed.contains("Imported 0 orders"));
	}

	@Test
	public void shipAndLabel() throws Exception {
		// ship prints the order's line, and its state becomes "shipped".
		assertTrue(run("ship 3").trim().endsWith("\tshipped"));
		File label = file("label.png");
		run("label 3 1 " + label);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(label))));
		// The label barcode carries the order number 1003.
		assertEquals("1003", new MultiFormatReader().decode(bitmap).getText());
	}

	@Test
	public void exportThroughMaps() throws Exception {
		run("export Standard " + file("standard.csv"));
		List<String> standard = Files.readAllLines(file("standard.csv").toPath());
		assertEquals("Order Number,Primary ID,Ship Via,Ship Type,Tracking Number,Ship Date,Ship Cost,Weight", standard.get(0));
		// The export has one header line plus one line per order listed by the orders command.
		assertEquals(run("orders").split("\n").length + 1, standard.size());
		run("export Shipped " + file("shipped.csv"));
		List<String> shipped = Files.readAllLines(file("shipped.csv").toPath());
		// The Shipped map writes quoted, tab-separated fields; index 2 is the line after the
		// header and order 1001, that is order 1002, with its part numbers joined by ", ".
		assertTrue(shipped.get(2).startsWith("\"1002\"\t\"Bob Ray\"\t\"Boston\"\t"));
		assertTrue(shipped.get(2).endsWith("\"6\"\t\"NAIL-9, SAW-2\""));
		assertEquals("No export map Nope\n", run("export Nope " + file("nope.csv")));
	}

	@Test
	public void exportTrueOrderXml() throws Exception {
		run("export-xml " + file("orders.xml"));
		Document xml = new SAXReader().read(file("orders.xml"));
		List<Element> orders = xml.getRootElement().elements("order");
		// There are three orders; index 1 is order 1002, whose single box holds two items.
		assertEquals(3, orders.size());
		Element shipData = orders.get(1).element("ship_data");
		assertEquals("Boston", shipData.element("address").elementText("city"));
		assertEquals(2, shipData.element("box").elements("item").size());
	}

	@Test
	public void readyCloudJsonInAndOut() throws Exception {
		// The id is taken from "Imported order <id>" and passed to export-json.
		String id = run("import-json " + file("readycloud-order.json")).replace("Imported order ", "").trim();
		run("export-json " + id + " " + file("order.json"));
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file("order.json").toPath()), StandardCharsets.UTF_8));
		assertEquals("RC-5001", json.getString("primary_id"));
		assertEquals("Portland", json.getJSONObject("shipping").getJSONObject("ship_to").getString("city"));
		assertEquals("LAMP-4", json.getJSONArray("boxes").getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("part_number"));
		// The file just exported cannot be imported back; the import reports that it failed to
		// parse the ReadyCloud id.
		assertTrue(run("import-json " + file("order.json")).contains("Failed to parse order's ReadyCloud Id."));
	}

	@Test
	public void keyCheckedLocallyAndRefusedByTheService() {
		// The two keys differ only in their last character. The first is rejected locally, while
		// the second passes the local check, is shown masked and is then refused by the key
		// service.
		assertEquals("Invalid key: A1TESTKEY015E8D195D\n", run("key A1TESTKEY015E8D195D"));
		String printed = run("key A1TESTKEY015E8D195C");
		assertTrue(printed, printed.startsWith("Valid key: XXXX-XXXX-XXXX-E8D1-95C\n"));
		assertTrue(printed, printed.contains("Key service refused the key: The key service refused GET /api/v1/keys"));
	}

	@Test
	public void jythonModulesRun() throws Exception {
		PythonInterpreter python = new PythonInterpreter();
		// The modules are found on the interpreter's Python path, and both imports must succeed
		// before eval can call them.
		python.exec("from OrderUtil import OrderUtil\nfrom Util import Util");
		String id = python.eval("OrderUtil().generateUniqueId()").toString();
		// The id is 24 characters from digits, letters and "_.~-", and two calls must give
		// different ids.
		assertTrue(id, id.matches("[0-9A-Za-z_.~-]{24}"));
		assertTrue(!id.equals(python.eval("OrderUtil().generateUniqueId()").toString()));
		PyObject size = python.eval("Util().getFolderSize('" + library.getPath() + "')");
		long expected = 0;
		// Walks the whole library and adds the lengths of regular files only, since folders count
		// as zero; getFolderSize must give the same total.
		for (Path p : (Iterable<Path>) Files.walk(library.toPath())::iterator) {
			expected += p.toFile().isFile() ? p.toFile().length() : 0;
		}
		assertEquals(expected, size.asLong());
	}
}
