/*
 * ODBC import and export are checked against the local database, along with currency conversion
 * and tax. Setup loads the example SQL script once. The sql helper opens a new connection for each
 * call, runs the given statements and, when a query result comes back, turns each row into its
 * first three columns joined by tabs. Tests use it to break the import table, to read back
 * exported rows and, with run, to compare the program's output. The tax test copies a rates file
 * into config and removes it and its folder afterwards.
 */
package com.selsavio.cordage.shipping;

import com.selsavio.cordage.data.OrderBufferProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ODBC import and export against the local MariaDB of the README (database, user and password "cordage", set up by
 * .ci/run), currency conversion through the stand-in rates, tax from the state rates.
 */
public class OrdersDataTest extends ProgramTest {

	@BeforeClass
	public static void loadExampleTables() throws Exception {
		// The script holds several statements; the allowMultiQueries flag in sql lets one execute
		// call run them all.
		sql(new String(Files.readAllBytes(Paths.get("example/orders.sql")), StandardCharsets.UTF_8));
	}

	/**
	 * @return the rows of the last statement, if it is a query, columns joined by tabs
	 */
	private static List<String> sql(String statements) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/cordage?allowMultiQueries=true", "cordage", "cordage");
			 Statement st = c.createStatement()) {
			// execute returns true only when its first result is a result set, so pure DDL or DML
			// calls return an empty list.
			if (st.execute(statements)) {
				ResultSet rs = st.getResultSet();
				while (rs.next()) {
					// Exactly three columns are read, so queries passed here must select at least
					// three.
					rows.add(rs.getString(1) + "\t" + rs.getString(2) + "\t" + rs.getString(3));
				}
			}
		}
		return rows;
	}

	@Test
	public void importOdbc() throws Exception {
		assertEquals("Imported 3 orders\n", run("import-odbc Shop ODBC"));
		String line = run("orders").split("\n")[4];
		assertTrue(line, line.contains("\t2002\tForm Only\tPick Up\t"));
		// The first column of the listing row is the program's own order number, used to look the
		// order up in the buffer.
		long trueId = Long.parseLong(line.split("\t")[0]);
		assertEquals(2, OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(trueId).getBoxes()[0].getItems().length);
		// Dropping the source table makes the second import fail, and the database's error text
		// must reach the printed import error.
		sql("DROP TABLE shop_orders");
		String printed = run("import-odbc Shop ODBC");
		assertTrue(printed, printed.contains("Import Error: (Shop ODBC): A connection error occurred: ")
				&& printed.contains("Table 'cordage.shop_orders' doesn't exist"));
	}

	@Test
	public void exportOdbc() throws Exception {
		assertTrue(run("export-odbc ShippedODBC").contains(" orders exported to ShippedODBC."));
		List<String> rows = sql("SELECT order_no, items, parts FROM shipped_orders");
		// The table must hold as many rows as the orders listing has lines.
		assertEquals(run("orders").split("\n").length, rows.size());
		// order_no, items and parts joined by tabs: order 1002 exports 6 items with parts NAIL-9
		// and SAW-2.
		assertTrue(rows.toString(), rows.contains("1002\t6\tNAIL-9, SAW-2"));
	}

	@Test
	public void convertThroughStandInRates() {
		run("set readycloud-url " + standIn.getUrl());
		run("set google-currency-url " + standIn.getUrl());
		run("set readycloud-token T-1");
		assertEquals("100.00 USD = 92.00 EUR\n", run("convert 100 USD EUR"));
		// Currency codes are case-insensitive here.
		assertEquals("100.00 USD = 90.00 CHF\n", run("convert 100 usd chf")); // not in ReadyCloud's table: Google's
		// For a code neither source knows, the rate cannot be parsed and convert prints a message
		// instead of a number.
		assertEquals("No rate from USD to XYZ: Unable to parse rate\n", run("convert 5 USD XYZ"));
	}

	@Test
	public void taxFromStateRates() throws Exception {
		File rates = new File("config", "staterates.xml");
		rates.getParentFile().mkdirs();
		// Files.copy fails if the target already exists, which is why the finally block deletes
		// the file and its folder.
		Files.copy(Paths.get("example/staterates.xml"), rates.toPath());
		try {
			run("set tax-rate-calc-method TAX_TABLE");
			run("set charges-subtotal-method calculated");
			assertEquals("Order 1001, TX: tax rate 6.25, tax 1.19 USD\n", run("tax 1"));
			// After the first tax, the rates file is gone from config and its rates are in the
			// state-rates setting.
			assertFalse(rates.exists());
			// The rate is held in thousandths of a percent: 6.25 % is stored as 6250.
			assertTrue(run("get state-rates").contains("US-TX={tax=6250, enabled=true}"));
			// MA has no rate in the table, so the tax is 0.00.
			assertEquals("Order 1002, MA: tax rate none, tax 0.00 USD\n", run("tax 2"));
			run("set tax-rate-calc-method DEFAULT");
			run("set tax-rate-default-rate 4.5");
			assertEquals("Order 1003, CO: tax rate 4.50, tax 0.23 USD\n", run("tax 3")); // 5.00 at 4.5 % is 0.225
		} finally {
			rates.delete();
			rates.getParentFile().delete();
		}
	}
}
