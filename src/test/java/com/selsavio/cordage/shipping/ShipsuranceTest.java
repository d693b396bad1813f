package com.selsavio.cordage.shipping;

import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.CorePluginManager;
import com.selsavio.cordage.plugins.MetaPlugin;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleQueueBuilder;
import com.selsavio.cordage.shipsurance.voiding.VoidShipmentRequest;
import com.selsavio.cordage.shipsurance.ws.Environment;
import com.selsavio.cordage.util.UnformattedImage;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * ShipSurance insurance through the start's commands, on the stand-in server. ShipSurance insures only carriers it
 * knows, and no module for one is built yet: {@link DhlTestModule} ships "DHL" orders.
 */
public class ShipsuranceTest extends ProgramTest {
	private static final DhlTestModule dhl = new DhlTestModule();

	@BeforeClass
	public static void accountAndOrders() throws Exception {
		main.quit();
		Path settings = file("settings7.json").toPath();
		JSONObject json = new JSONObject(new String(Files.readAllBytes(settings), StandardCharsets.UTF_8));
		// the file swaps '_' and '-' in names: the module's POLICY_NO is "POLICY-NO" there
		json.put("modules", new JSONObject().put("Shipsurance Insurance Module 1",
				new JSONArray().put(new JSONObject().put("POLICY-NO", "P-7710").put("EMAIL-ID", "shop@shop.example"))));
		Files.write(settings, json.toString().getBytes(StandardCharsets.UTF_8));
		startProgram();
		List<MetaPlugin> plugins = new ArrayList<>();
		for (Iterator<Plugin> i = CorePluginManager.pluginIterator(); i.hasNext(); ) {
			Plugin plugin = i.next();
			plugins.add(new MetaPlugin(plugin.getDebugName(), plugin));
		}
		plugins.add(new MetaPlugin(dhl.getDebugName(), dhl));
		CorePluginManager.createStandaloneInstance(plugins.toArray(new MetaPlugin[0]));

		run("set shipsurance-url " + standIn.getUrl());
		StringBuilder csv = new StringBuilder("ORDER ID,SHIP VIA,SHIP TYPE,NAME,COMPANY,ADDRESS,CITY,STATE,ZIP,COUNTRY,SKU,QTY,PRICE,WEIGHT,TOTAL\n");
		for (int id = 2001; id <= 2004; id++) {
			csv.append(id).append(",DHL,Express,Dee Hall,,7 Birch Ln,Omaha,NE,68102,US,HAM-1,1,9.50,1.5,9.50\n");
		}
		Files.write(file("insured.csv").toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
		run("import Shop CSV " + file("insured.csv"));
		run("rule-add " + file("rules/shipsurance.json"));
	}

	@Test
	public void ratesDownloadAndPremium() {
		run("rule-apply Insure with ShipSurance 1");
		String printed = run("insurance 1");
		assertTrue(printed, printed.contains("DHL (4) domestic: 0.60 USD international: 1.25 USD"));
		// $250 is three hundreds at 0.60
		assertTrue(printed, printed.contains("box 1\tShipsurance Insurance\t250.00 USD\tpremium 1.80 USD\tNot Updated\n"));
	}

	@Test
	public void shipRecordsInsuranceButNotInTestMode() {
		run("rule-apply Insure with ShipSurance 2");
		run("ship 2");
		assertTrue(run("insurance 2"), recordId("2") != null);
		run("rule-apply Insure with ShipSurance 3");
		dhl.testMode = true;
		try {
			run("ship 3");
		} finally {
			dhl.testMode = false;
		}
		String printed = run("insurance 3");
		assertTrue(printed, printed.endsWith("\tNot Updated\n"));
	}

	@Test
	public void voidVoidsInsurance() throws Exception {
		run("rule-apply Insure with ShipSurance 4");
		run("ship 4");
		String recordId = recordId("4");
		assertTrue(run("void 4").trim().endsWith("not shipped"));
		String printed = run("insurance 4");
		assertTrue(printed, printed.endsWith("\tVoided\n"));
		// the insurer no longer has the record
		VoidShipmentRequest again = new VoidShipmentRequest().setRecordedShipmentId(recordId);
		again.setEnvironment(new Environment("30", "user", "password", standIn.getUrl() + "/api.net/"))
				.setExtPolicyId("P-7710").setPersonEmail("shop@shop.example");
		assertFalse(again.send().isAccepted());
	}

	/**
	 * @return the insurer's record id kept on the order's box, or null
	 */
	private static String recordId(String orderId) {
		Matcher m = Pattern.compile("\tUpdated (\\d+)\n").matcher(run("insurance " + orderId));
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Ships "DHL" orders at once, with a blank label; in test mode when the test sets it.
	 */
	static class DhlTestModule extends ShippingModule {
		volatile boolean testMode;

		@Override
		public String getDebugName() {
			return "DHL Test Module";
		}

		@Override
		public String getShipName() {
			return "DHL";
		}

		@Override
		public ShipType[] getAllShipTypes() {
			return new ShipType[]{new ShipType("Express")};
		}

		@Override
		public boolean isTestMode() {
			return testMode;
		}

		@Override
		public boolean verifyAndMakeWarnings(Order o) {
			return true;
		}

		@Override
		public UnformattedImage makeLabel(OrderBox box, int dpi) {
			return new UnformattedImage(new BufferedImage(400, 600, BufferedImage.TYPE_BYTE_BINARY));
		}

		@Override
		public ShippingModuleQueueBuilder getQueueBuilder() {
			return new ShippingModuleQueueBuilder() {
				@Override
				public void setQueue(long[] ids) {
					for (long id : ids) {
						Order o = OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(id);
						ShipHandlerProvider.getInstance().getShipHandler().handleShippedOrder(o, testMode);
					}
				}

				@Override
				public Exception getException() {
					return null;
				}
			};
		}
	}
}
