/*
 * Drives the program through its text commands to check automation: the filter command's predicate
 * grammar, and rules from JSON files, code or a factory, applied by hand or fired on import and
 * shipping. Each test starts from a restarted program with no rules and the example CSV orders
 * imported.
 */
package com.selsavio.cordage.shipping;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.selsavio.cordage.automation.shiptypeconvertor.ShipTypeConvertorRuleFactory;
import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder.ComparisonOperator;
import com.selsavio.cordage.automation.wizard.action.item.SetUnitWeightItemAction;
import com.selsavio.cordage.automation.wizard.filter.item.PartNumberItemFilter;
import com.selsavio.cordage.automation.wizard.filter.order.WeightOrderFilter;
import com.selsavio.cordage.automation.wizard.trigger.ManualTrigger;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.email.EmailSendActionFactoryProvider;
import com.selsavio.cordage.plugins.automation.AutomationRuleManager;
import com.selsavio.plugins.automation.AutomationRulesList;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Predicates and rules, run through the start's commands.
 */
public class AutomationTest extends ProgramTest {

	@Before
	public void restartWithTheExampleOrders() {
		// Rules live in preferences, so they are emptied before the restart; otherwise rules added
		// by an earlier test would load and fire on the import below.
		Preferences.getInstance().setValue(RegistryKey.AUTOMATION_RULES, new AutomationRulesList());
		main.quit();
		startProgram();
		run("import Shop CSV " + file("orders.csv"));
	}

	private static String filter(String predicate) {
		// Keeps the text before the first tab of each line and joins lines with spaces, so
		// "1\t..\n2\t..\n" becomes "1 2"; no match gives an empty string.
		return run("filter " + predicate).replaceAll("\t[^\n]*", "").trim().replace("\n", " ");
	}

	private static String unitWeights(String orderId) throws Exception {
		run("export-json " + orderId + " " + file("order.json"));
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file("order.json").toPath()), StandardCharsets.UTF_8));
		StringBuilder weights = new StringBuilder();
		// Reads only the first box's items, giving pairs such as "SAW-2=2267.962 g".
		for (Object item : json.getJSONArray("boxes").getJSONObject(0).getJSONArray("items")) {
			weights.append(((JSONObject) item).getString("part_number")).append('=').append(((JSONObject) item).getString("unit_weight")).append(' ');
		}
		return weights.toString().trim();
	}

	@Test
	public void filterPrintsMatchingOrders() {
		assertEquals("1 2", filter("shipTo.country ==[cd] \"us\" AND NOT shipType IN \"Freight,Local Delivery\""));
		assertEquals("2", filter("WEIGHT > \"WEIGHT('3.2 lbs')\""));
		assertEquals("3", filter("ORDER MATCHES[cd] \"DUNN\" OR TOTAL_COST > \"MONEY('100.00 USD')\""));
		assertEquals("Not a predicate: shipType ==", run("filter shipType ==").trim());
	}

	@Test
	public void andBindsTighterThanOr() {
		// Read as TRUE OR (FALSE AND FALSE), true for every order; the next line's parentheses
		// make the whole predicate false, so nothing matches.
		assertEquals("1 2 3", filter("TRUEPREDICATE OR FALSEPREDICATE AND FALSEPREDICATE"));
		assertEquals("", filter("(TRUEPREDICATE OR FALSEPREDICATE) AND FALSEPREDICATE"));
		// NOT applies to each comparison before AND joins them, leaving the one order in neither
		// city.
		assertEquals("2", filter("NOT shipTo.city == \"Austin\" AND NOT shipTo.city == \"Denver\""));
	}

	@Test
	public void typedLiteralsAreNotStrings() {
		// The quoted WEIGHT and MONEY calls are compared as a weight and an amount with units, not
		// as text.
		assertEquals("2", filter("WEIGHT >= \"WEIGHT('1.5 kg')\""));
		assertEquals("1 2", filter("TOTAL_COST > \"MONEY('10.00 USD')\""));
	}

	@Test
	public void rulesAddedSurviveRestartAndFireOnImport() {
		assertEquals("Added rule Heavy orders go freight\n", run("rule-add " + file("rules/heavy-freight.json")));
		main.quit();
		// The rule comes back from preferences on this start and then meets the newly imported
		// orders.
		startProgram();
		assertEquals("Heavy orders go freight\tOn New Orders\tenabled\n", run("rules"));
		run("import Shop CSV " + file("orders.csv"));
		assertEquals("1 2", filter("shipType == \"Freight\" AND shipVia == \"Form Only\" AND WEIGHT >= \"WEIGHT('3 lbs')\""));
		assertEquals("3", filter("shipType == \"Freight\" AND WEIGHT < \"WEIGHT('3 lbs')\""));
	}

	@Test
	public void itemActionChangesOnlyMatchedItems() throws Exception {
		run("rule-add " + file("rules/saw-items.json"));
		run("rule-apply Saws weigh more 2");
		// 5 lbs is 5 × 453.59237 g = 2267.96185 g, shown as 2267.962 g; the nail item stays at
		// 45.359 g.
		assertEquals("SAW-2=2267.962 g NAIL-9=45.359 g", unitWeights("2"));
		// Copies the rule under a new name, switching its action from unit weight to the Schedule
		// B commodity code and its value from a weight to a code.
		Files.write(file("saw-schedule-b.json").toPath(), new String(Files.readAllBytes(file("rules/saw-items.json").toPath()), StandardCharsets.UTF_8)
				.replace("Saws weigh more", "Saws are tools").replace("IMPORTED_UNIT_WEIGHT", "SCHEDULEB_COMMODITY_CODE").replace("5 lbs", "8202100000")
				.getBytes(StandardCharsets.UTF_8));
		run("rule-add " + file("saw-schedule-b.json"));
		run("rule-apply Saws are tools 2");
		run("export-json 2 " + file("order.json"));
		String json = new String(Files.readAllBytes(file("order.json").toPath()), StandardCharsets.UTF_8);
		assertTrue(json, json.contains("\"scheduleb_commodity_code\":\"8202100000\""));
	}

	@Test
	public void builtRuleRunsWithoutReload() throws Exception {
		AutomationRuleBuilder builder = new AutomationRuleBuilder("Heavy hammers");
		builder.addTrigger(new ManualTrigger());
		builder.addFilter(new WeightOrderFilter(ComparisonOperator.GTE, "3 lbs"));
		builder.addFilter(new PartNumberItemFilter(ComparisonOperator.EQ, "HAM-1"));
		builder.addAction(new SetUnitWeightItemAction("2 lbs"));
		// Saving through the manager is enough; the rule is applied below with no restart or
		// rule-add.
		AutomationRuleManager.getInstance().saveRule(builder.getRule());
		run("rule-apply Heavy hammers 1");
		// The 2 lbs set by the action is 2 × 453.59237 g = 907.18474 g, shown as 907.185 g.
		assertEquals("HAM-1=907.185 g", unitWeights("1"));

		AutomationRuleManager.getInstance().saveRule(ShipTypeConvertorRuleFactory.makeShipTypeConversionRule("Pick up to local",
				"Pick Up", "Local Delivery", DBWeight.of("2 lbs"), DBWeight.of("10 lbs"), null, null, null));
		run("rule-apply Pick up to local 2");
		assertTrue(run("orders").contains("2\t1002\tForm Only\tLocal Delivery"));
	}

	@Test
	public void ruleShipsEveryImportedOrder() throws Exception {
		Files.write(file("ship-all.json").toPath(), ("{\"name\": \"Ship on import\", \"graph\": [{\"node\": \"imported-orders\", \"id\": \"t1\"},"
				+ " {\"node\": \"action-ship-order\", \"id\": \"a1\", \"inputs\": {\"orders\": \"t1.orders\"}, \"params\": {}}]}").getBytes(StandardCharsets.UTF_8));
		run("rule-add " + file("ship-all.json"));
		run("import Shop CSV " + file("orders.csv"));
		String orders = run("orders");
		// Shipping runs in the background, so the list is polled up to 50 times, 100 ms apart,
		// until three rows read shipped; split yields one more piece than matches.
		for (int i = 0; i < 50 && orders.split("\tshipped").length < 4; i++) {
			Thread.sleep(100);
			orders = run("orders");
		}
		assertEquals(orders, 4, orders.split("\tshipped").length); // the three imported orders 4, 5 and 6
	}

	@Test
	public void shippingTriggersRulesAndEmail() throws Exception {
		// Port 0 lets the SMTP server take a free local port, read back below for the program's
		// settings.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("shop@shop.example", "shop@shop.example", "secret");
		smtp.start();
		try {
			run("set email-smtp-server-host 127.0.0.1");
			run("set email-smtp-server-port " + smtp.getSmtp().getPort());
			run("set email-smtp-server-user shop@shop.example");
			run("set email-smtp-server-password secret");
			run("rule-add " + file("rules/shipped-email.json"));
			run("rule-add " + file("rules/before-ship-local.json"));
			EmailSendActionFactoryProvider.getInstance().setFactory(() -> null); // as in a new program
			main.quit(); // the rule's e-mail step is built again at the start
			startProgram();
			run("import Shop CSV " + file("orders.csv"));
			run("ship 1");
			// Waits up to 5000 ms for one message; the body's Form Only local delivery shows the
			// before-ship rule changed the order before the e-mail was written.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage message = smtp.getReceivedMessages()[0];
			assertEquals("Order 1001 shipped", message.getSubject());
			assertEquals("customer@shop.example", message.getAllRecipients()[0].toString());
			assertEquals("Hello Ann, your order 1001 left by Form Only local delivery.", message.getContent().toString().trim());
		} finally {
			// Stops the server even when an assertion fails.
			smtp.stop();
		}
	}
}
