package com.selsavio.cordage.shipping;

import com.google.common.base.Predicate;
import com.selsavio.cordage.automation.Rule;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.base.CoreApplication;
import com.selsavio.cordage.config.CoreKeyHandler;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.PreferencesProvider;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.data.InMemoryOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.data.OrderImporterSource;
import com.selsavio.cordage.data.OrderFileImporter;
import com.selsavio.cordage.email.EmailSendAction;
import com.selsavio.cordage.email.EmailSendActionFactoryProvider;
import com.selsavio.cordage.logging.RSLogger;
import com.selsavio.cordage.noneship.NoneShipModule;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.CorePluginManager;
import com.selsavio.cordage.plugins.MetaPlugin;
import com.selsavio.cordage.plugins.PluginManagerProvider;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.automation.AutomationRule;
import com.selsavio.cordage.plugins.automation.AutomationRuleManager;
import com.selsavio.cordage.plugins.modules.selsavio.OrderCollection2SelsaVioWriter;
import com.selsavio.cordage.plugins.ordermaps.CSVMapParser;
import com.selsavio.cordage.plugins.ordermaps.OrderMap;
import com.selsavio.cordage.plugins.ordermaps.OrderMapManager;
import com.selsavio.cordage.plugins.scripting.automation.PredicateParser;
import com.selsavio.cordage.readycloud.OrderJsonWriter;
import com.selsavio.cordage.readycloud.ReadyCloudJsonOrderParser;
import com.selsavio.cordage.registration.KeyHandlerProvider;
import com.selsavio.cordage.registration.truekey.Key;
import com.selsavio.cordage.registration.truekey.TrueKeyService;
import com.selsavio.cordage.tablestorage.CustomMapOrderExporter;
import com.selsavio.cordage.tablestorage.ExportOrderMap;
import com.selsavio.cordage.tablestorage.ExportOrderMapsManager;
import com.selsavio.cordage.util.CoreTaskProgressHandlerProvider;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.PrintingMessageConsole;
import com.selsavio.cordage.util.TaskProgressHandlerFactoryProvider;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * The start of the standalone program: sets up the core on a library folder, registers the modules, then runs the
 * commands typed on standard input, one per line, until {@code quit} or the end of the input.
 */
public class ShipServiceMain {
	private static final Logger log = Logger.getLogger(ShipServiceMain.class);

	@NotNull
	private final PrintStream out;
	@NotNull
	private final InMemoryOrderBuffer orders = new InMemoryOrderBuffer();
	@NotNull
	private final List<ShippingModule> modules = new ArrayList<>();

	/**
	 * Sets up the core on the library folder; messages and command results go to out.
	 */
	public ShipServiceMain(@NotNull String libraryFolder, @NotNull PrintStream out) {
		this.out = out;
		CoreApplication application = CoreApplication.getInstance();
		application.setCoreLibraryFolder(libraryFolder);
		application.setCustomFormsFolder(libraryFolder);
		application.setPath(libraryFolder + File.separator);
		ApplicationProvider.getInstance().setApplication(application);

		Preferences preferences = Preferences.getInstance();
		preferences.setAutoSave(true);
		PreferencesProvider.getInstance().setPreferences(preferences);

		TaskProgressHandlerFactoryProvider.getInstance().setTaskProgressHandlerFactory(new CoreTaskProgressHandlerProvider());
		MessageConsoleProvider.getInstance().setMessageConsole(new PrintingMessageConsole(out));
		OrderBufferProvider.getInstance().setOrderBuffer(orders);

		modules.add(new NoneShipModule());
		List<MetaPlugin> metaPlugins = new ArrayList<>();
		for (ShippingModule module : modules) {
			module.initialize();
			metaPlugins.add(new MetaPlugin(module.getDebugName(), module));
		}
		PluginManagerProvider.getInstance().setPluginManager(
				CorePluginManager.createStandaloneInstance(metaPlugins.toArray(new MetaPlugin[0])));

		EmailSendActionFactoryProvider.getInstance().setFactory(EmailSendAction::new);
		AutomationRuleManager.getInstance().loadRules();
	}

	/**
	 * Runs one command line and prints its result.
	 *
	 * @return false when the command ends the program
	 */
	public boolean run(@NotNull String line) {
		String[] args = line.trim().split("\\s+");
		try {
			switch (args[0]) {
				case "":
					return true;
				case "quit":
					return false;
				case "get":
					out.println(Preferences.get(registryKey(args[1])));
					return true;
				case "set":
					Preferences.getInstance().setValue(registryKey(args[1]),
							(java.io.Serializable) JSONObject.stringToValue(line.trim().split("\\s+", 3)[2]));
					out.println(Preferences.get(registryKey(args[1])));
					return true;
				case "import":
					importOrders(mapName(line), args[args.length - 1]);
					return true;
				case "orders":
					for (long id : orders.getOrderIds(null)) {
						out.println(describe(orders.getOrderByPK(id)));
					}
					return true;
				case "ship":
					ship(Long.parseLong(args[1]));
					return true;
				case "label":
					label(order(args[1]), Integer.parseInt(args[2]), new File(args[3]));
					return true;
				case "export":
					export(mapName(line), args[args.length - 1]);
					return true;
				case "export-xml":
					OrderCollection2SelsaVioWriter writer = new OrderCollection2SelsaVioWriter(new File(args[1]), orders.getOrderIds(null), orders);
					writer.call();
					out.println("Exported " + orders.getOrderIds(null).length + " orders to " + args[1]);
					return true;
				case "export-json":
					Files.write(Paths.get(args[2]), OrderJsonWriter.write(order(args[1])).getBytes(StandardCharsets.UTF_8));
					out.println("Exported order " + args[1] + " to " + args[2]);
					return true;
				case "import-json":
					JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
					out.println("Imported order " + orders.add(new ReadyCloudJsonOrderParser().parseOrder(json)));
					return true;
				case "filter":
					filter(line.trim().split("\\s+", 2)[1]);
					return true;
				case "rule-add":
					AutomationRule rule = AutomationRule.fromJson(CoreUtil.readStringFromFile(args[1]));
					AutomationRuleManager.getInstance().saveRule(rule);
					out.println("Added rule " + rule.getName());
					return true;
				case "rules":
					for (Rule r : AutomationRuleManager.getInstance().getRules()) {
						AutomationRule automationRule = (AutomationRule) r;
						out.println(automationRule.getName() + "\t" + automationRule.getTrigger().description
								+ "\t" + (automationRule.isEnabled() ? "enabled" : "disabled"));
					}
					return true;
				case "rule-apply":
					ruleApply(mapName(line), Long.parseLong(args[args.length - 1]));
					return true;
				case "key":
					checkKey(new Key(args[1]));
					return true;
				case "modules":
					for (ShippingModule module : modules) {
						out.println(module.getDebugName() + ": " + module.getShipName() + ", account " + module.getActiveAccount().getDescription());
					}
					return true;
				default:
					out.println("Unknown command: " + args[0]);
					return true;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			out.println("Missing argument for " + args[0]);
		} catch (Exception e) {
			log.error(e, e);
			out.println("Error: " + e);
		}
		return true;
	}

	/**
	 * Saves the settings and stops the modules.
	 */
	public void quit() {
		Preferences.getInstance().save();
		for (ShippingModule module : modules) {
			module.deinitialize();
		}
	}

	@NotNull
	private static RegistryKey registryKey(@NotNull String name) {
		return RegistryKey.valueOf(name.toUpperCase().replace('-', '_'));
	}

	/**
	 * @return the words between the command and the last word: a map name may have spaces
	 */
	@NotNull
	private static String mapName(@NotNull String line) {
		String rest = line.trim().split("\\s+", 2)[1];
		return rest.substring(0, rest.lastIndexOf(' ')).trim();
	}

	@NotNull
	private Order order(@NotNull String id) {
		Order o = orders.getOrderByPK(Long.parseLong(id));
		if (o == null) {
			throw new IllegalArgumentException("No order " + id);
		}
		return o;
	}

	@NotNull
	private String describe(@NotNull Order o) {
		List<String> tracking = new ArrayList<>();
		for (OrderBox box : o.getBoxes()) {
			tracking.add(CoreOrderBoxService.getEffectiveTrackingNumber(box).toString(""));
		}
		return o.getTrueIdLong() + "\t" + o.getId() + "\t" + CoreOrderService.getEffectiveShipVia(o) + "\t"
				+ CoreOrderService.getEffectiveShipType(o) + "\t" + o.getBoxes().length + " box(es)\t"
				+ String.join(",", tracking) + "\t" + (o.hasShipped() ? "shipped" : "not shipped");
	}

	private void importOrders(@NotNull String mapName, @NotNull final String file) {
		OrderMap map = (OrderMap) OrderMapManager.getInstance().mapForName(mapName);
		if (map == null) {
			OrderMapManager.getInstance().getMaps();
			map = (OrderMap) OrderMapManager.getInstance().mapForName(mapName);
		}
		if (map == null) {
			out.println("No order map " + mapName);
			return;
		}
		CSVMapParser parser = new CSVMapParser(map);
		int count = 0;
		try {
			if (parser.startImport(new OrderImporterSource() {
				@NotNull
				public List<String> getFileNames(@NotNull OrderFileImporter importer) {
					return Collections.singletonList(file);
				}

				public int getRangeStart() {
					return Preferences.getInstance().getGenerateOrderNumberCurrent();
				}
			}, false)) {
				Order o;
				while ((o = parser.nextOrder()) != null) {
					orders.add(o);
					count++;
				}
			}
		} finally {
			parser.dispose();
		}
		out.println("Imported " + count + " orders");
	}

	private void ship(long id) throws InterruptedException {
		CoreShipHandler.setToShip(id, true);
		Order o = order(String.valueOf(id));
		for (int i = 0; i < 100 && !o.hasShipped() && o.hasToShip(); i++) {
			Thread.sleep(100);
		}
		orders.releaseOrderLock(orders.getAndLockOrder(o)); // the ship thread is done with it
		out.println(describe(o));
	}

	private void label(@NotNull Order o, int boxNumber, @NotNull File file) throws Exception {
		OrderBox box = o.getBoxes()[boxNumber - 1];
		ImageIO.write(CoreOrderService.getShippingModule(o).makeLabel(box, 300).getBufferedImage(), "png", file);
		out.println("Wrote the label of box " + boxNumber + " to " + file);
	}

	private void export(@NotNull String mapName, @NotNull String file) throws Exception {
		ExportOrderMap map = ExportOrderMapsManager.getInstance().findMapByName(mapName);
		if (map == null) {
			out.println("No export map " + mapName);
			return;
		}
		CustomMapOrderExporter exporter = new CustomMapOrderExporter(new File(file), orders.getOrderIds(null), map);
		exporter.call();
		if (exporter.getWriteException() != null) {
			throw exporter.getWriteException();
		}
		out.println("Exported " + orders.getOrderIds(null).length + " orders to " + file);
	}

	private void filter(@NotNull String predicateText) {
		Predicate predicate = PredicateParser.parse(predicateText);
		if (predicate == null) {
			out.println("Not a predicate: " + predicateText);
			return;
		}
		for (long id : orders.getOrderIds(null)) {
			Order o = orders.getOrderByPK(id);
			if (predicate.apply(o)) {
				out.println(describe(o));
			}
		}
	}

	private void ruleApply(@NotNull String name, long id) {
		AutomationRule rule = AutomationRuleManager.getInstance().getRuleByName(name);
		if (rule == null) {
			out.println("No rule " + name);
			return;
		}
		AutomationRuleManager.getInstance().executeRule(new long[]{id}, rule);
		out.println(describe(order(String.valueOf(id))));
	}

	private void checkKey(@NotNull final Key typedKey) throws Exception {
		if (!typedKey.isValid()) {
			out.println("Invalid key: " + typedKey.key);
			return;
		}
		out.println("Valid key: " + typedKey.getDisplayKey());
		KeyHandlerProvider.getInstance().setKeyHandler(new CoreKeyHandler() {
			{
				key = typedKey;
			}
		});
		try {
			out.println("Key service: " + new TrueKeyService().getKeys().size() + " key(s)");
		} catch (org.apache.http.HttpException e) {
			out.println("Key service refused the key: " + e.getMessage());
		}
	}

	/**
	 * {@code ShipServiceMain LIBRARY_FOLDER}: runs the commands read from standard input.
	 */
	public static void main(String[] args) throws IOException {
		PrintStream out = System.out;
		String libraryFolder = new File(args[0]).getAbsolutePath();
		RSLogger.initLogging(Paths.get(libraryFolder, "log4j.properties"), libraryFolder);
		ShipServiceMain main = new ShipServiceMain(libraryFolder, out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && main.run(line)) {
			out.flush();
		}
		main.quit();
		out.flush();
		System.exit(0);
	}
}
