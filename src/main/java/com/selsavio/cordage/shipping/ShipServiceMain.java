/*
 * Runs the shipping core as a console program: main builds one ShipServiceMain on a library
 * folder, passes each line of standard input to run, and calls quit once input ends or run returns
 * false. The constructor installs process-wide providers, such as the message console, order
 * buffer, print threads and plugin manager, which the rest of the core reads, so it must finish
 * before any command runs. run splits a line on whitespace and picks a private helper by its first
 * word. Helpers find orders in the shared in-memory buffer and modules in the modules list.
 * Helpers that change an order lock it through the buffer and release it in a finally block;
 * failures are caught in run and printed, and the loop goes on.
 */
package com.selsavio.cordage.shipping;

import com.google.common.base.Predicate;
import com.selsavio.cordage.automation.Rule;
import com.selsavio.cordage.base.CoreApplication;
import com.selsavio.cordage.config.CoreKeyHandler;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.data.InMemoryOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.data.OrderImporterSource;
import com.selsavio.cordage.data.OrderFileImporter;
import com.selsavio.cordage.email.EmailSendAction;
import com.selsavio.cordage.email.EmailSendActionFactoryProvider;
import com.selsavio.cordage.express1.Express1Account;
import com.selsavio.cordage.express1.Express1ShipModule;
import com.selsavio.cordage.express1.ws.CustomerService;
import com.selsavio.cordage.express1.ws.CustomerWebSignup;
import com.selsavio.cordage.express1.ws.Environment;
import com.selsavio.cordage.express1.ws.Express1EndiciaService;
import com.selsavio.cordage.fedex.FedExAccount;
import com.selsavio.cordage.insurance.InsuranceTypeProvider;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.fedex.FedExShipModule;
import com.selsavio.cordage.fedex.GroundCloseShipDayTask;
import com.selsavio.cordage.fedex.RegisterFedExAccountTask;
import com.selsavio.cordage.fedex.SmartPostCloseShipDayTask;
import com.selsavio.cordage.fedex.ws.ValidateShipmentTask;
import com.selsavio.cordage.fedexsmartpost.FedExSmartPostShipModule;
import com.selsavio.cordage.fedexsmartpost.FedExSmartpostOrdersManagerProvider;
import com.selsavio.cordage.fedexsmartpost.OrderBufferSmartpostOrdersManager;
import com.selsavio.cordage.logging.RSLogger;
import com.selsavio.cordage.upsonline.UPSAccount;
import com.selsavio.cordage.upsonline.UPSAccountCreationWorkflow;
import com.selsavio.cordage.upsonline.UPSException;
import com.selsavio.cordage.upsonline.UPSOnlineShipModule;
import com.selsavio.cordage.endicia.EndiciaAccount;
import com.selsavio.cordage.endicia.EndiciaShipModule;
import com.selsavio.cordage.endicia.ws.EndiciaScanFormResponse;
import com.selsavio.cordage.endicia.ws.EndiciaServiceBase;
import com.selsavio.cordage.endicia.ws.EndiciaService;
import com.selsavio.cordage.endicia.ws.EndiciaUserSignUpRequest;
import com.selsavio.cordage.usps.CoreUspsWarningForPostageShipments;
import com.selsavio.cordage.usps.UspsWarningForPostageShipmentsFactory;
import com.selsavio.cordage.usps.UspsWarningForPostageShipmentsFactoryProvider;
import com.selsavio.orders.OrderBoxRefCollection;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.pitneybowes.PitneyBowesError;
import com.selsavio.cordage.pitneybowes.PitneyBowesErrorsMap;
import com.selsavio.cordage.pitneybowes.PitneyBowesException;
import com.selsavio.cordage.pitneybowes.model.AddressFactory;
import com.selsavio.cordage.pitneybowes.model.MerchantInformation;
import com.selsavio.cordage.pitneybowes.response.CreateManifestResponse;
import com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesAccount;
import com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesShipModule;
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
import com.selsavio.cordage.printing.CorePrintHandler;
import com.selsavio.cordage.printing.CorePrintJobThread;
import com.selsavio.cordage.printing.FileNameGenerator;
import com.selsavio.cordage.printing.JinjaHtmlForm;
import com.selsavio.cordage.printing.PrintJobThreadFactory;
import com.selsavio.cordage.printing.PrintJobThreadFactoryProvider;
import com.selsavio.cordage.readycloud.OrderJsonWriter;
import com.selsavio.cordage.readycloud.ReadyCloudJsonOrderParser;
import com.selsavio.cordage.registration.KeyHandlerProvider;
import com.selsavio.cordage.registration.truekey.Key;
import com.selsavio.cordage.registration.truekey.TrueKeyService;
import com.selsavio.cordage.shipsurance.ShipsuranceInsurance;
import com.selsavio.cordage.stamps.StampsAccount;
import com.selsavio.cordage.stamps.StampsException;
import com.selsavio.cordage.stamps.StampsOrderBox;
import com.selsavio.cordage.stamps.StampsShipModule;
import com.selsavio.cordage.stamps.ws.ScanForm;
import com.selsavio.cordage.stamps.ws.StampsAddress;
import com.selsavio.cordage.stamps.ws.StampsSignUpOptions;
import com.selsavio.cordage.stamps.ws.StampsWebservice;
import com.selsavio.cordage.shipsurance.ShipsuranceModule;
import com.selsavio.cordage.shipsurance.ShipsuranceOrderBox;
import com.selsavio.cordage.shipsurance.rates.CarrierRates;
import com.selsavio.cordage.tablestorage.CustomMapOrderExporter;
import com.selsavio.cordage.tablestorage.ExportOrderMap;
import com.selsavio.cordage.tablestorage.ExportOrderMapsManager;
import com.selsavio.cordage.util.CoreTaskProgressHandlerProvider;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.PrintingMessageConsole;
import com.selsavio.cordage.util.CoreSFeedbackMessanger;
import com.selsavio.cordage.util.SFeedbackMessangerProvider;
import com.selsavio.cordage.util.TaskProgressHandlerFactoryProvider;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OriginDefinition;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.odbc.JdbcOdbcSourceFactory;
import com.selsavio.cordage.odbc.OdbcSourceFactoryProvider;
import com.selsavio.cordage.plugins.ordermaps.OdbcMapParser;
import com.selsavio.cordage.plugins.ordermaps.OrderMapParser;
import com.selsavio.cordage.tablestorage.OdbcCustomMapOrderExporter;
import com.selsavio.cordage.taxrate.TaxRateService;
import com.selsavio.orders.DisplayRatesCalculator;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.plugins.OrderAddressValidator;
import com.selsavio.cordage.plugins.OrderAddressValidationResult;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.tracking.PackageTrackingInfo;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.util.dbtypes.DBMoney;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.datacontract.schemas._2004._07.ExpressOne_Services.CustomerCredentials;
import org.json.JSONObject;

/**
 * The start of the standalone program: sets up the core on a library folder, registers the modules, then runs the
 * commands typed on standard input, one per line, until {@code quit} or the end of the input.
 */
public class ShipServiceMain {
	/**
	 * Receives the full stack trace of any command failure caught in run; the console itself shows
	 * only the exception's toString.
	 */
	private static final Logger log = Logger.getLogger(ShipServiceMain.class);

	/**
	 * Target of every command result and, through the PrintingMessageConsole and feedback
	 * messenger installed in the constructor, of the core's own messages as well.
	 */
	@NotNull
	private final PrintStream out;
	/**
	 * Registered as the global order buffer, so imports, the ship thread, rules and the helpers
	 * here all read and change these same orders. Commands look orders up in it by the number
	 * typed, through getOrderByPK.
	 */
	@NotNull
	private final InMemoryOrderBuffer orders = new InMemoryOrderBuffer();
	/**
	 * Filled in the constructor: first the modules the plugin manager reports after initModules,
	 * then smartPost last. module() returns the first match in this list, so this order decides
	 * which module a short typed name picks.
	 */
	@NotNull
	private final List<ShippingModule> modules = new ArrayList<>();
	/**
	 * Insurance plugin, initialized in the constructor and registered with the plugin manager
	 * after the shipping modules. insurance() starts from its insurance unless the order's first
	 * box has a provider of the same class.
	 */
	@NotNull
	private final ShipsuranceModule shipsurance = new ShipsuranceModule();
	/**
	 * Loads the preferences, creates the core shipping modules in initModules and resets them in
	 * quit.
	 */
	@NotNull
	private final ShipService service = new ShipService();
	/**
	 * Created, initialized and deinitialized by this class itself, unlike the modules service
	 * creates.
	 */
	@NotNull
	private final FedExSmartPostShipModule smartPost; // the EPDI module, which ShipService leaves out

	/**
	 * Sets up the core on the library folder; messages and command results go to out.
	 */
	public ShipServiceMain(@NotNull String libraryFolder, @NotNull PrintStream out) {
		this.out = out;
		CoreApplication application = CoreApplication.getInstance();
		// Both folder paths are set before the preferences load; setPath gets the folder with a
		// trailing separator, the custom forms folder without one.
		application.setCustomFormsFolder(libraryFolder);
		application.setPath(libraryFolder + File.separator);
		EmailSendActionFactoryProvider.getInstance().setFactory(EmailSendAction::new); // before the rules are built
		service.loadPrefs(libraryFolder);
		// Autosave is switched on only after loading, on the instance getInstance returns at this
		// point; settingsJson repeats the same pairing when it swaps the settings.
		Preferences.getInstance().setAutoSave(true);

		TaskProgressHandlerFactoryProvider.getInstance().setTaskProgressHandlerFactory(new CoreTaskProgressHandlerProvider());
		// Core messages print to the same stream as command results, so the console shows them in
		// the order they happen.
		MessageConsoleProvider.getInstance().setMessageConsole(new PrintingMessageConsole(out));
		// The buffer given to the core here is the same one passed on the next line to the
		// SmartPost orders manager, so both see the same orders.
		OrderBufferProvider.getInstance().setOrderBuffer(orders);
		FedExSmartpostOrdersManagerProvider.getInstance().setOrderManager(new OrderBufferSmartpostOrdersManager(orders));
		// Both message kinds print straight to out and return at once, so waitForDismissal never
		// makes a message block the command that raised it.
		SFeedbackMessangerProvider.getInstance().setFeedbackMessanger(new CoreSFeedbackMessanger() {
			@Override
			public void displayMessage(@NotNull String message, boolean waitForDismissal) {
				out.println(message);
			}

			@Override
			public void displayError(@NotNull String message) {
				out.println(message);
			}
		});

		// initModules creates the modules that getShippingModules reports on the next line, so it
		// has to run first, and before the plugin manager is built from them.
		service.initModules();
		modules.addAll(CorePluginManager.getShippingModules());
		smartPost = new FedExSmartPostShipModule();
		modules.add(smartPost); // after FedEx: "close-day fedex" names the FedEx module
		// Initialized here because service does not handle this module; quit deinitializes it to
		// match.
		smartPost.initialize();
		// Each shipping module, then the insurance module, is wrapped as a MetaPlugin under its
		// debug name and handed to a standalone plugin manager, which code asking the plugin
		// manager for modules then sees.
		List<MetaPlugin> metaPlugins = new ArrayList<>();
		for (ShippingModule module : modules) {
			metaPlugins.add(new MetaPlugin(module.getDebugName(), module));
		}
		// Initialized before it is wrapped and registered, like smartPost above.
		shipsurance.initialize();
		metaPlugins.add(new MetaPlugin(shipsurance.getDebugName(), shipsurance));
		PluginManagerProvider.getInstance().setPluginManager(
				CorePluginManager.createStandaloneInstance(metaPlugins.toArray(new MetaPlugin[0])));

		// A new warning object is made on every request, each with the initializer block below
		// setting its flag before the core reads it.
		UspsWarningForPostageShipmentsFactoryProvider.getInstance().setUspsWarningForPostageShipmentsFactory(new UspsWarningForPostageShipmentsFactory() {
			@NotNull
			@Override
			public CoreUspsWarningForPostageShipments makeUspsWarningForPostageShipments() {
				return new CoreUspsWarningForPostageShipments() {
					{
						shipItSelected = true; // typing "ship ID" answers the warning about labels without postage
					}
				};
			}
		});
		// ODBC import and export maps get their data sources through the JDBC-backed factory
		// installed here.
		OdbcSourceFactoryProvider.getInstance().setFactory(new JdbcOdbcSourceFactory());
		// Every print job gets the Printer folder under the library folder as its target. mkdirs
		// runs on each job, so the folder is made again if it was removed meanwhile; on an
		// existing folder it changes nothing.
		final String printer = libraryFolder + File.separator + "Printer";
		PrintJobThreadFactoryProvider.getInstance().setPrintJobThreadFactory(new PrintJobThreadFactory() {
			@NotNull
			@Override
			public CorePrintJobThread makePrintJobThread(long[] printSet) {
				new File(printer).mkdirs();
				return new CorePrintJobThread(printSet, printer);
			}
		});
		// Form templates are copied on every start and overwrite copies already in the library
		// folder, before the rules load.
		copyShippedForm(libraryFolder);
		// Rules load last, once the email factory and every provider above are in place.
		AutomationRuleManager.getInstance().loadRules();
	}

	/**
	 * Runs one command line and prints its result.
	 *
	 * @return false when the command ends the program
	 */
	public boolean run(@NotNull String line) {
		// Splits on runs of whitespace after trimming: a blank line gives one empty word, handled
		// by the first case. Later words are positional arguments. A missing one throws
		// ArrayIndexOutOfBoundsException, which the catch below reports as a missing argument.
		String[] args = line.trim().split("\\s+");
		try {
			switch (args[0]) {
				case "":
					return true;
				case "quit":
					return false;
				case "get":
					// The setting is typed in lower case with dashes and mapped by registryKey,
					// e.g. readycloud-token to READYCLOUD_TOKEN.
					out.println(Preferences.get(registryKey(args[1])));
					return true;
				case "set":
					// The value is the rest of the line after the setting name, spaces included:
					// "set foo-bar a b" gives "a b". An enum setting takes the constant of that
					// name. Any other value goes through JSONObject.stringToValue, so "true"
					// becomes a Boolean, "42" an Integer and other text stays a String.
					String value = line.trim().split("\\s+", 3)[2];
					java.io.Serializable current = Preferences.get(registryKey(args[1]));
					Preferences.getInstance().setValue(registryKey(args[1]), current instanceof Enum
							? Enum.valueOf(((Enum) current).getDeclaringClass(), value) : (java.io.Serializable) JSONObject.stringToValue(value));
					// Reads the stored value back, so the line shows what was actually kept.
					out.println(Preferences.get(registryKey(args[1])));
					return true;
				case "import":
					// The map name is every word between the command and the last word, and the
					// last word is the file: "import My Map a.csv" gives map "My Map" and file
					// "a.csv".
					importOrders(mapName(line), args[args.length - 1]);
					return true;
				case "orders":
					// Prints one describe line for each id the buffer returns for a null argument.
					for (long id : orders.getOrderIds(null)) {
						out.println(describe(orders.getOrderByPK(id)));
					}
					return true;
				case "ship":
					// The id is parsed here, so a non-number fails with NumberFormatException and
					// is printed as an error.
					ship(Long.parseLong(args[1]));
					return true;
				case "print":
					print(order(args[1]), new File(args[2]));
					return true;
				case "form":
					// Arguments are order id, template path and output folder; the message names
					// form.html inside the output folder.
					new JinjaHtmlForm(Paths.get(args[2])).write(order(args[1]), Paths.get(args[3]));
					out.println("Wrote the form of order " + args[1] + " to " + Paths.get(args[3], "form.html"));
					return true;
				case "label":
					// The box number is 1-based; label subtracts one to index the order's boxes.
					label(order(args[1]), Integer.parseInt(args[2]), new File(args[3]));
					return true;
				case "origin":
					// Takes everything after the command and splits it on "|" with limit -1, which
					// keeps trailing empty fields. "A||1 Main|X|ST|1|US" gives seven fields with
					// an empty company; fewer than seven fail in origin as a missing argument.
					origin(line.trim().split("\\s+", 2)[1].split("\\|", -1));
					return true;
				case "export":
					export(mapName(line), args[args.length - 1]);
					return true;
				case "import-odbc":
					// An ODBC import reads no file: the whole rest of the line is the map name,
					// and an empty file name is passed on.
					importOrders(line.trim().split("\\s+", 2)[1], "");
					return true;
				case "export-odbc":
					exportOdbc(line.trim().split("\\s+", 2)[1]);
					return true;
				case "convert":
					// Currency codes are upper-cased, so "convert 10 usd eur" asks for USD to EUR.
					convert(args[1], args[2].toUpperCase(), args[3].toUpperCase());
					return true;
				case "tax":
					Order taxed = order(args[1]);
					// toString("none") prints "none" in place of an empty tax rate; the tax itself
					// is computed separately by CoreOrderService.
					out.println("Order " + taxed.getId() + ", " + taxed.getShippingAddress().getState() + ": tax rate "
							+ TaxRateService.getTaxRate(taxed).toString("none") + ", tax " + CoreOrderService.getCalculatedTax(taxed));
					return true;
				case "export-xml":
					// Writes every order the buffer lists; the count in the message comes from a
					// second call after the write.
					OrderCollection2SelsaVioWriter writer = new OrderCollection2SelsaVioWriter(new File(args[1]), orders.getOrderIds(null), orders);
					writer.call();
					out.println("Exported " + orders.getOrderIds(null).length + " orders to " + args[1]);
					return true;
				case "export-json":
					// Both export-json and import-json use UTF-8, so a file written by one reads
					// back with the other.
					Files.write(Paths.get(args[2]), OrderJsonWriter.write(order(args[1])).getBytes(StandardCharsets.UTF_8));
					out.println("Exported order " + args[1] + " to " + args[2]);
					return true;
				case "import-json":
					JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
					// Prints whatever add returns for the parsed order.
					out.println("Imported order " + orders.add(new ReadyCloudJsonOrderParser().parseOrder(json)));
					return true;
				case "filter":
					// The predicate is the whole rest of the line, spaces included.
					filter(line.trim().split("\\s+", 2)[1]);
					return true;
				case "rule-add":
					// Reads the rule's JSON from the file named, then saves it through the manager
					// that the rules command and rule-apply read from.
					AutomationRule rule = AutomationRule.fromJson(CoreUtil.readStringFromFile(args[1]));
					AutomationRuleManager.getInstance().saveRule(rule);
					out.println("Added rule " + rule.getName());
					return true;
				case "rules":
					for (Rule r : AutomationRuleManager.getInstance().getRules()) {
						// The cast assumes every rule the manager holds is an AutomationRule. Each
						// line is name, trigger description and state, tab-separated.
						AutomationRule automationRule = (AutomationRule) r;
						out.println(automationRule.getName() + "\t" + automationRule.getTrigger().description
								+ "\t" + (automationRule.isEnabled() ? "enabled" : "disabled"));
					}
					return true;
				case "choose-rate":
					// The rate name may hold spaces and " via ", so it is everything between the
					// command and the order id at the end.
					chooseRate(mapName(line), order(args[args.length - 1]));
					return true;
				case "rule-apply":
					// As with choose-rate, the rule name may have spaces; the last word is the
					// order id.
					ruleApply(mapName(line), Long.parseLong(args[args.length - 1]));
					return true;
				case "key":
					checkKey(new Key(args[1]));
					return true;
				case "rates":
					rates(order(args[1]));
					return true;
				case "void":
					// Waits for the void to finish, then looks the order up again, so the line
					// shows its state afterwards.
					CoreShipHandler.voidOrderAndWait(order(args[1]));
					out.println(describe(order(args[1])));
					return true;
				case "track":
					track(order(args[1]));
					return true;
				case "validate":
					Order toValidate = orders.getAndLockOrder(order(args[1])); // a proposed address is stored on the order
					try {
						// The validator is made by the order's own shipping module; a module
						// without one returns null, and the next line reports that the module has
						// no address validation.
						OrderAddressValidator validator = CoreOrderService.getShippingModule(toValidate).createOrderAddressValidator(toValidate, true);
						OrderAddressValidationResult result = validator == null ? null : validator.validate(toValidate.getShippingAddress());
						out.println(result == null ? CoreOrderService.getEffectiveShipVia(toValidate) + " has no address validation" : result);
						// When validation proposes another address, the module stores it on the
						// order in a custom property it names. It is read back while the order is
						// still locked.
						if (result != null && result.hasAddressToReview) {
							out.println("Address to review: " + toValidate.getOrderAddressFromCustomProperty(
									CoreOrderService.getShippingModule(toValidate).getPendingAddressPropName()).toOneLine());
						}
					} finally {
						// Released in finally, so a validator that throws does not leave the order
						// locked for the ship thread or other commands.
						orders.releaseOrderLock(toValidate);
					}
					return true;
				case "balance":
					// module() matches by substring, so "balance stamps" uses the first listed
					// module whose names contain "stamps".
					ShippingModule balanceModule = module(args[1]);
					out.println(balanceModule.getPostageBalance(postageAccount(balanceModule)));
					if (balanceModule instanceof StampsShipModule && ((StampsAccount) balanceModule.getActiveAccount()).hasMeterNumber()) { // and the account's postage meter
						out.println("Meter " + ((StampsShipModule) balanceModule).getMeterNumber(postageAccount(balanceModule)));
					}
					return true;
				case "buy-postage":
					ShippingModule postageModule = module(args[1]);
					// The amount is always read as US dollars, e.g. "buy-postage stamps 25" buys
					// 25 USD.
					out.println(postageModule.purchasePostage(postageAccount(postageModule), DBMoney.of(args[2], "USD")));
					return true;
				case "register":
					// Words after the module are KEY=VALUE. A word without "=" continues the
					// previous value, joined with one space: "name=Ann Lee city=X" gives name "Ann
					// Lee". A first word without "=" fails as a missing argument, and a repeated
					// key keeps its last value. LinkedHashMap keeps the typed order, so
					// registerSmartPost sets settings in that order.
					Map<String, String> values = new LinkedHashMap<>();
					String key = null;
					for (int i = 2; i < args.length; i++) {
						if (key != null && !args[i].contains("=")) {
							values.put(key, values.get(key) + " " + args[i]); // a value with spaces
						} else {
							key = args[i].split("=", 2)[0];
							values.put(key, args[i].split("=", 2)[1]);
						}
					}
					register(module(args[1]), values);
					return true;
				case "close-day":
					// Only FedExShipModule and FedExSmartPostShipModule have a close-day action;
					// closeDay reports any other module.
					closeDay(module(args[1]));
					return true;
				case "scan-form":
					// Every word after the module is an order id. With none, the empty array makes
					// the helpers' order(orderIds[0]) fail as a missing argument.
					scanForm(module(args[1]), Arrays.copyOfRange(args, 2, args.length));
					return true;
				case "insurance":
					insurance(order(args[1]));
					return true;
				case "validate-shipment":
					validateShipment(order(args[1]));
					return true;
				case "trade-documents":
					tradeDocuments(order(args[1]), new File(args[2]));
					return true;
				case "upload-catalog":
					uploadCatalog(module(args[1]));
					return true;
				case "modules":
					for (ShippingModule module : modules) {
						List<String> accounts = new ArrayList<>();
						// A module with no stored accounts still lists its active account, so
						// every module prints at least one account.
						for (Account account : module.getAccounts().isEmpty() ? Collections.singletonList(module.getActiveAccount()) : module.getAccounts()) {
							accounts.add("account " + account.getDescription());
						}
						out.println(module.getDebugName() + ": " + module.getShipName() + ", " + String.join(", ", accounts));
					}
					return true;
				case "settings-json":
					// Replaces every setting from the JSON file and makes each module read its
					// accounts again.
					settingsJson(new File(args[1]));
					return true;
				default:
					out.println("Unknown command: " + args[0]);
					return true;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Any missing positional word lands here, and so does an
			// ArrayIndexOutOfBoundsException thrown inside a helper, such as a box number past the
			// order's boxes.
			out.println("Missing argument for " + args[0]);
		} catch (Exception | AssertionError e) {
			log.error(e, e);
			out.println("Error: " + e);
		}
		// Reached only after a caught failure; the loop always goes on.
		return true;
	}

	/**
	 * Saves the settings and stops the modules.
	 */
	public void quit() {
		// Settings are saved before anything is stopped. service resets the modules it created,
		// and the two modules created in this class are deinitialized here by hand.
		Preferences.getInstance().save();
		service.reset();
		smartPost.deinitialize();
		shipsurance.deinitialize();
	}

	/**
	 * Replaces the settings with those of a JSON file, as settings7.json holds them (missing ones get their
	 * defaults); the modules take their accounts from them.
	 */
	private void settingsJson(@NotNull File file) throws Exception {
		Preferences before = Preferences.getInstance();
		// The current settings are saved before being replaced, so values set by earlier commands
		// reach the file.
		before.save();
		service.loadPrefsWithJSON(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// Autosave is turned off on the instance read before loading and on for the one
		// getInstance returns now. When both are the same object, the second call wins and
		// autosave stays on.
		before.setAutoSave(false);
		Preferences.getInstance().setAutoSave(true);
		for (ShippingModule module : modules) {
			// Modules drop the accounts they hold, so each reads its accounts from the newly
			// loaded settings.
			module.clearAccounts();
		}
		out.println("Settings loaded from " + file);
	}

	@NotNull
	private static RegistryKey registryKey(@NotNull String name) {
		// "readycloud-token" becomes READYCLOUD_TOKEN. An unknown name makes valueOf throw
		// IllegalArgumentException, which run prints as an error.
		return RegistryKey.valueOf(name.toUpperCase().replace('-', '_'));
	}

	/**
	 * @return the words between the command and the last word: a map name may have spaces
	 */
	@NotNull
	private static String mapName(@NotNull String line) {
		// "import My Map a.csv" gives rest "My Map a.csv", and cutting at the last space gives "My
		// Map". With one word after the command, lastIndexOf is -1 and substring throws, which run
		// prints as an error. With none, the split has no second element and fails as a missing
		// argument.
		String rest = line.trim().split("\\s+", 2)[1];
		return rest.substring(0, rest.lastIndexOf(' ')).trim();
	}

	@NotNull
	private Order order(@NotNull String id) {
		// A non-numeric id throws NumberFormatException, and an unknown one the
		// IllegalArgumentException below; run prints both.
		Order o = orders.getOrderByPK(Long.parseLong(id));
		if (o == null) {
			throw new IllegalArgumentException("No order " + id);
		}
		return o;
	}

	@NotNull
	private String describe(@NotNull Order o) {
		// Builds one tab-separated line: true id, order id, effective ship via and ship type, box
		// count, tracking numbers joined by commas (empty for a box without one), and shipped
		// state.
		List<String> tracking = new ArrayList<>();
		for (OrderBox box : o.getBoxes()) {
			tracking.add(CoreOrderBoxService.getEffectiveTrackingNumber(box).toString(""));
		}
		return o.getTrueIdLong() + "\t" + o.getId() + "\t" + CoreOrderService.getEffectiveShipVia(o) + "\t"
				+ CoreOrderService.getEffectiveShipType(o) + "\t" + o.getBoxes().length + " box(es)\t"
				+ String.join(",", tracking) + "\t" + (o.hasShipped() ? "shipped" : "not shipped");
	}

	private void importOrders(@NotNull String mapName, @NotNull final String file) {
		// getMaps is called between the two lookups, so a map the manager has not listed yet can
		// still be found on the second try.
		OrderMap map = (OrderMap) OrderMapManager.getInstance().mapForName(mapName);
		if (map == null) {
			OrderMapManager.getInstance().getMaps();
			map = (OrderMap) OrderMapManager.getInstance().mapForName(mapName);
		}
		if (map == null) {
			out.println("No order map " + mapName);
			return;
		}
		// Any map that is not CSV is read with the ODBC parser.
		OrderMapParser parser = map.isCSV() ? new CSVMapParser(map) : new OdbcMapParser(map);
		int count = 0;
		try {
			// The source gives the parser the one typed file and the current generated order
			// number as the start of its range. If startImport returns false, nothing is read and
			// "Imported 0 orders" is printed.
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
				// Each parsed order goes into the shared buffer as soon as it is read, so orders
				// read before a failure stay imported.
				while ((o = parser.nextOrder()) != null) {
					orders.add(o);
					count++;
				}
			}
		} finally {
			// dispose runs whether or not parsing throws.
			parser.dispose();
		}
		out.println("Imported " + count + " orders");
	}

	private void ship(long id) throws InterruptedException {
		// setToShip marks the order for the ship thread. The loop below then polls every 100 ms,
		// at most 100 times (about 10 seconds), until the order has shipped or is no longer marked
		// to ship.
		CoreShipHandler.setToShip(id, true);
		Order o = order(String.valueOf(id));
		// When the polling ends without a shipment, the describe line printed below shows "not
		// shipped".
		for (int i = 0; i < 100 && !o.hasShipped() && o.hasToShip(); i++) {
			Thread.sleep(100);
		}
		orders.releaseOrderLock(orders.getAndLockOrder(o)); // the ship thread is done with it
		out.println(describe(o));
	}

	/**
	 * Puts the shipped form into the library's forms folder, where JasperReportsTemplateHandler looks for forms.
	 */
	private static void copyShippedForm(@NotNull String libraryFolder) {
		try {
			// Both files come from the classpath under /form_templates/ and go to form_templates
			// in the library folder, replacing any existing copy.
			for (String name : new String[]{"forms.xml", "PackingSlip.jasper"}) {
				FileUtils.copyURLToFile(ShipServiceMain.class.getResource("/form_templates/" + name),
						new File(libraryFolder, "form_templates" + File.separator + name));
			}
		} catch (IOException e) {
			// A failed copy is rethrown unchecked, so the constructor fails and no command runs.
			throw new UncheckedIOException(e);
		}
	}

	private void print(@NotNull Order o, @NotNull File folder) {
		// A unique file name per order keeps earlier documents in the same folder. The 300 passed
		// here is the same value label passes to makeLabel.
		File pdf = FileNameGenerator.getUniqueFileForOrder(o, folder, ".pdf");
		CorePrintHandler.saveShippingDocument(o, pdf, 300);
		// Success is judged by a non-empty file; File.length is 0 for an empty or missing file,
		// and then nothing is printed.
		if (pdf.length() > 0) {
			out.println("Wrote the shipping document of order " + o.getTrueIdLong() + " to " + pdf);
		}
	}

	/**
	 * Makes NAME|COMPANY|ADDRESS|CITY|STATE|ZIP|COUNTRY the active ship origin, the from address of orders without one.
	 */
	private void origin(@NotNull String[] fields) {
		OrderAddress address = new OrderAddress();
		address.setName(DBString.of(fields[0]));
		address.setCompany(DBString.of(fields[1]));
		address.setAddress1(DBString.of(fields[2]));
		address.setCity(DBString.of(fields[3]));
		address.setState(DBString.of(fields[4]));
		address.setZip(DBString.of(fields[5]));
		address.setCountryString(DBString.of(fields[6]));
		// The typed name is both the origin's name and the address's name; the new origin replaces
		// the active one in the preferences.
		Preferences.getInstance().replaceActiveShipOrigin(new OriginDefinition(fields[0], address));
		out.println("Ship origin: " + String.join(", ", fields));
	}

	private void label(@NotNull Order o, int boxNumber, @NotNull File file) throws Exception {
		// Box numbers start at 1. Box 0, or one past the count, throws
		// ArrayIndexOutOfBoundsException, which run reports as a missing argument.
		OrderBox box = o.getBoxes()[boxNumber - 1];
		// The label comes from the order's own shipping module and is always written as PNG,
		// whatever the file's extension.
		ImageIO.write(CoreOrderService.getShippingModule(o).makeLabel(box, 300).getBufferedImage(), "png", file);
		out.println("Wrote the label of box " + boxNumber + " to " + file);
	}

	private void export(@NotNull String mapName, @NotNull String file) throws Exception {
		ExportOrderMap map = ExportOrderMapsManager.getInstance().findMapByName(mapName);
		if (map == null) {
			out.println("No export map " + mapName);
			return;
		}
		// Exports every order the buffer lists through the named map.
		CustomMapOrderExporter exporter = new CustomMapOrderExporter(new File(file), orders.getOrderIds(null), map);
		exporter.call();
		// A write failure is read from getWriteException and rethrown, so run prints it instead of
		// the success line.
		if (exporter.getWriteException() != null) {
			throw exporter.getWriteException();
		}
		out.println("Exported " + orders.getOrderIds(null).length + " orders to " + file);
	}

	private void exportOdbc(@NotNull String mapName) throws Exception {
		ExportOrderMap map = ExportOrderMapsManager.getInstance().findMapByName(mapName);
		// A map of that name that is not ODBC is reported the same way as a missing one. A
		// successful ODBC export prints nothing.
		if (map == null || !map.isODBC()) {
			out.println("No ODBC export map " + mapName);
			return;
		}
		OdbcCustomMapOrderExporter exporter = new OdbcCustomMapOrderExporter(orders.getOrderIds(null), map);
		exporter.call();
		if (exporter.getWriteException() != null) {
			throw exporter.getWriteException();
		}
	}

	/**
	 * Converts money through the currency rates; the ReadyCloud token of the settings is handed to the core first.
	 */
	private void convert(@NotNull String amount, @NotNull String from, @NotNull String to) {
		// A non-empty token is posted as AuthorizationSucceededNotification, which hands it to the
		// core before the conversion; an empty token posts nothing.
		String token = (String) Preferences.get(RegistryKey.READYCLOUD_TOKEN);
		if (!token.isEmpty()) {
			NotificationCenter.defaultCenter().postNotification("AuthorizationSucceededNotification", token);
		}
		// "convert 10 usd eur" makes 10 USD and prints it next to its EUR value. Missing rates
		// give a message instead of an error line.
		DBMoney money = DBMoney.of(amount, from);
		try {
			out.println(money + " = " + money.convertedTo(to));
		} catch (DBMoney.RatesUnavailableException e) {
			out.println("No rate from " + from + " to " + to + ": " + e.getMessage());
		}
	}

	private void filter(@NotNull String predicateText) {
		// Text the parser cannot read gives null and is reported. Otherwise every order is tested,
		// and each match gets a describe line.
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
		// Runs the named rule on this one order, then prints the order again to show what the rule
		// changed.
		AutomationRule rule = AutomationRuleManager.getInstance().getRuleByName(name);
		if (rule == null) {
			out.println("No rule " + name);
			return;
		}
		AutomationRuleManager.getInstance().executeRule(new long[]{id}, rule);
		out.println(describe(order(String.valueOf(id))));
	}

	@NotNull
	private static ShipperPostageAccount postageAccount(@NotNull ShippingModule module) {
		// Postage commands need an active account that is a ShipperPostageAccount; any other
		// module fails here with an error line.
		if (!(module.getActiveAccount() instanceof ShipperPostageAccount)) {
			throw new IllegalArgumentException(module.getDebugName() + " has no postage account");
		}
		return (ShipperPostageAccount) module.getActiveAccount();
	}

	/**
	 * @return the registered module whose debug name or ship name contains the given name, any case
	 */
	@NotNull
	private ShippingModule module(@NotNull String name) {
		for (ShippingModule module : modules) {
			// The debug and ship names are joined, lower-cased and stripped of spaces, then
			// searched for the typed name lower-cased. "fedex" matches a module named FedEx. A
			// typed name with a space never matches, because spaces are removed only on the module
			// side.
			if ((module.getDebugName() + " " + module.getShipName()).toLowerCase().replace(" ", "").contains(name.toLowerCase())) {
				return module;
			}
		}
		throw new IllegalArgumentException("No module " + name);
	}

	/**
	 * Signs the module's account up or registers it with the carrier, from the values typed as KEY=VALUE.
	 */
	private void register(@NotNull ShippingModule module, @NotNull Map<String, String> values) throws Exception {
		// Types are checked in this order and the first match wins; a module of none of these
		// types only prints that it has no registration.
		if (module instanceof PitneyBowesShipModule) {
			registerPitneyBowes((PitneyBowesShipModule) module, values);
			return;
		}
		if (module instanceof EndiciaShipModule) {
			registerEndicia((EndiciaShipModule) module, values);
			return;
		}
		if (module instanceof FedExShipModule) {
			registerFedEx((FedExShipModule) module, values);
			return;
		}
		if (module instanceof UPSOnlineShipModule) {
			registerUps((UPSOnlineShipModule) module, values);
			return;
		}
		if (module instanceof FedExSmartPostShipModule) {
			registerSmartPost((FedExSmartPostShipModule) module, values);
			return;
		}
		if (module instanceof Express1ShipModule) {
			registerExpress1((Express1ShipModule) module, values);
			return;
		}
		if (module instanceof StampsShipModule) {
			registerStamps((StampsShipModule) module, values);
			return;
		}
		out.println(module.getDebugName() + " has no registration");
	}

	/**
	 * Stamps.com sign-up with the ship origin as contact: {@code username= password= email= question1= answer1=
	 * question2= answer2= card= expires=MM/YYYY} (questions by code, e.g. PetsName, BirthCity; cardType= and
	 * accountType= are Visa and Individual unless given). The new account is added in Stamps.com's test environment
	 * and test mode (sample labels).
	 */
	private void registerStamps(@NotNull StampsShipModule module, @NotNull Map<String, String> values) throws Exception {
		// The address returned for the active ship origin is used as the contact, and the typed
		// email is set on it; with no origin, an empty address is used.
		OrderAddress contact = Preferences.getInstance().getActiveShipOrigin() != null
				? Preferences.getInstance().getActiveShipOrigin().getAddress() : new OrderAddress();
		contact.setEmail(DBString.of(values.getOrDefault("email", "")));
		// A value "MM/YYYY" splits into month and year. Without a "/" the year is passed empty;
		// without the key the month is empty too.
		String[] expires = values.getOrDefault("expires", "").split("/");
		StampsSignUpOptions.StampsSecurityQuestion question1 = StampsSignUpOptions.StampsSecurityQuestion.values.getByCode(DBString.of(values.get("question1")));
		StampsSignUpOptions.StampsSecurityQuestion question2 = StampsSignUpOptions.StampsSecurityQuestion.values.getByCode(DBString.of(values.get("question2")));
		// A question code that getByCode does not know gives null. This is reported before
		// anything is sent to the service.
		if (question1 == null || question2 == null) {
			out.println("question1= and question2= take a security question's code: MothersMaidenName, PetsName, BirthCity, ...");
			return;
		}
		StampsWebservice.RegisterAccountResult result;
		try {
			// A StampsException from the sign-up call counts as a refusal: its message is printed
			// and no account is added.
			result = module.getStampsWebServiceInstance(false, true).registerAccount(
					StampsSignUpOptions.StampsAccountType.values.getByCode(DBString.of(values.getOrDefault("accountType", "Individual"))),
					new StampsWebservice.CredentialsSettings(values.get("username"), values.get("password"),
							question1, values.get("answer1"), question2, values.get("answer2")),
					contact, new StampsWebservice.CreditCardSettings(contact, values.get("card"), values.get("cvn"),
							StampsSignUpOptions.StampsCreditCardType.values.getByCode(DBString.of(values.getOrDefault("cardType", "Visa"))),
							contact.getName().toString(""), expires[0], expires.length > 1 ? expires[1] : ""),
					StampsSignUpOptions.StampsPromoCode.REGULAR_ACCOUNT);
		} catch (StampsException e) {
			out.println("Stamps.com refused the sign-up: " + e.getMessage());
			return;
		}
		// A result that is not a success carries a suggested free username, printed for the next
		// try.
		if (!result.isSuccess) {
			out.println("Stamps.com refused the sign-up: the username is taken; " + result.suggestedUsername + " is free");
			return;
		}
		// The new account is made active before its meter number is requested and stored on it;
		// the balance is then read with the same account.
		StampsAccount account = (StampsAccount) module.createEmptyAccount();
		account.setUsername(values.get("username"));
		account.setPassword(values.get("password"));
		account.setTestEnvironment(true);
		account.setTestMode(true);
		module.setActiveAccount(account);
		account.setMeterNumber(account.requestMeterNumber());
		out.println("Stamps.com account " + account.getUsername() + " added, meter " + account.getMeterNumber()
				+ ", balance " + module.getPostageBalance(account));
	}

	/**
	 * UPS: company= name= title= address= city= state= zip= country= phone= email= account= (test=false for UPS's
	 * production servers; invoice= invoice-date=yyyyMMdd invoice-amount= control-id= for negotiated rates). The first
	 * account gets UPS's access licence agreement, printed until accept=yes, then a licence and a new UPS.com
	 * profile; later accounts join the first one's profile.
	 */
	private void registerUps(@NotNull UPSOnlineShipModule module, @NotNull Map<String, String> values) throws Exception {
		// Values go into the workflow's address and fields before either call. title and the
		// invoice data are set only when typed.
		UPSAccountCreationWorkflow workflow = new UPSAccountCreationWorkflow(module);
		UPSAccount.UPSAccountAddress address = workflow.address;
		address.setCompany(DBString.of(values.get("company")));
		address.setName(DBString.of(values.get("name")));
		if (values.containsKey("title")) {
			address.setTitle(DBString.of(values.get("title")));
		}
		address.setAddress1(DBString.of(values.get("address")));
		address.setCity(DBString.of(values.get("city")));
		address.setState(DBString.of(values.get("state")));
		address.setZip(DBString.of(values.get("zip")));
		address.setCountryString(DBString.of(values.get("country")));
		address.setPhone(DBString.of(values.get("phone")));
		address.setEmail(DBString.of(values.get("email")));
		workflow.accountNumber = values.get("account");
		// Any test value other than "false", or none at all, keeps the test environment.
		workflow.isTestEnvironment = !"false".equals(values.get("test"));
		if (values.containsKey("invoice")) {
			workflow.invoiceData = new UPSAccount.InvoiceData(values.get("invoice"), values.get("invoice-date"),
					values.get("invoice-amount"), values.get("control-id"));
		}
		try {
			// An account that needs the licence runs call twice. The first call leaves the
			// agreement text in licenseAgreementText, printed here. Without accept=yes the command
			// stops and must be typed again. With it, the second call below finishes the
			// registration; other accounts need only that call.
			if (workflow.needsToGetNewLicenseAndCreateUserProfile()) {
				workflow.call();
				out.println(workflow.licenseAgreementText);
				if (!"yes".equals(values.get("accept"))) {
					out.println("Type the command again with accept=yes to accept the UPS access licence agreement.");
					return;
				}
			}
			workflow.call();
		} catch (UPSException e) {
			out.println("UPS refused the registration: " + e.getReadableMessage());
			return;
		}
		// The registered account's number, username and access key are read from createdAccount
		// after the final call.
		out.println("UPS account " + workflow.createdAccount.getAccountNumber() + " registered, user "
				+ workflow.createdAccount.getUsername() + ", access licence " + workflow.createdAccount.getAccessKey()
				+ ": " + workflow.accountRegisteredMessage);
	}

	/**
	 * Sets the Pitney Bowes account up from emailId, testEnvironment, testMode, strictAddressValidation and
	 * defaultPackageType, then looks its merchant up; an unknown merchant gets the sign-up link.
	 */
	private void registerPitneyBowes(@NotNull PitneyBowesShipModule module, @NotNull Map<String, String> values) throws Exception {
		// An active account of this type is reused and changed in place; otherwise a new empty one
		// is made. Either way it is made active before its fields are set.
		PitneyBowesAccount account = module.getActiveAccount() instanceof PitneyBowesAccount
				? (PitneyBowesAccount) module.getActiveAccount() : (PitneyBowesAccount) module.createEmptyAccount();
		module.setActiveAccount(account);
		account.setUsername(values.get("emailId"));
		// Boolean.parseBoolean gives true only for "true" in any case, so a missing key or any
		// other text means false.
		account.setTestEnvironment(Boolean.parseBoolean(values.get("testEnvironment")));
		account.setTestMode(Boolean.parseBoolean(values.get("testMode")));
		account.setStrictAddressValidation(Boolean.parseBoolean(values.get("strictAddressValidation")));
		if (values.containsKey("defaultPackageType")) {
			account.setDefaultPackageType(values.get("defaultPackageType"));
		}
		try {
			// getRegisteredMerchant throws for a merchant the service does not know. Each of its
			// errors is printed, then the sign-up link for the account's environment.
			MerchantInformation merchant = module.getRegisteredMerchant(account);
			out.println("Pitney Bowes merchant " + merchant.merchantId + ", account " + merchant.accountNumber + ", "
					+ merchant.merchantStatus + ": " + merchant.fullName + " <" + merchant.emailId + ">");
		} catch (PitneyBowesException e) {
			for (PitneyBowesError error : e.getErrors()) {
				out.println(PitneyBowesErrorsMap.getAdaptedErrorMsg(error));
			}
			out.println("Sign up with Pitney Bowes: " + PitneyBowesShipModule.getSignUpLink(account.isTestEnvironment()));
		}
	}

	/**
	 * Endicia sign-up: {@code email= phone= webPassword= passPhrase= question= answer=} signs up with the ship origin
	 * as contact and a generated pass phrase, kept with the user's until {@code account=NUMBER} (the number Endicia
	 * sends) changes it to the user's and adds the account, in Endicia's test environment and test mode.
	 */
	private void registerEndicia(@NotNull EndiciaShipModule module, @NotNull Map<String, String> values) throws Exception {
		// Second step: account= finishes a sign-up stored by an earlier register command; with
		// none stored, nothing is changed.
		if (values.containsKey("account")) {
			EndiciaShipModule.EndiciaTempAccountSettings signUp = module.getTemporaryAccountSettings();
			if (signUp == null) {
				out.println("No Endicia sign-up to finish");
				return;
			}
			// The pass phrase is changed from the generated one to the user's before the stored
			// sign-up is cleared. If the change throws, the sign-up stays stored and the step can
			// be tried again.
			EndiciaService.changePassPhrase(values.get("account"), signUp.generatedPassPhrase, signUp.userPassPhrase, true);
			module.storeTemporaryAccountSettings(null);
			EndiciaAccount account = (EndiciaAccount) module.createEmptyAccount();
			account.setUsername(values.get("account"));
			account.setPassword(signUp.userPassPhrase);
			account.setTestEnvironment(true);
			account.setTestMode(true);
			module.setActiveAccount(account);
			out.println("Endicia account " + account.getUsername() + " added, balance " + module.getPostageBalance(account));
			return;
		}
		OrderAddress contact = Preferences.getInstance().getActiveShipOrigin() != null
				? Preferences.getInstance().getActiveShipOrigin().getAddress() : new OrderAddress();
		contact.setEmail(DBString.of(values.getOrDefault("email", "")));
		contact.setPhone(DBString.of(values.getOrDefault("phone", "")));
		// First step: the pass phrase is the first 12 characters of a random UUID, that is 8 hex
		// digits, a dash and 3 hex digits. It is sent with the sign-up and kept next to the user's
		// own pass phrase.
		String generatedPassPhrase = java.util.UUID.randomUUID().toString().substring(0, 12);
		DBString confirmation = EndiciaService.signUp(contact, new EndiciaUserSignUpRequest.SecuritySettings(values.getOrDefault("webPassword", ""),
				generatedPassPhrase, values.getOrDefault("question", ""), values.getOrDefault("answer", "")), null, true);
		// Stored in the module, so the second step can run in a later command.
		module.storeTemporaryAccountSettings(new EndiciaShipModule.EndiciaTempAccountSettings(confirmation.toString(),
				generatedPassPhrase, values.getOrDefault("passPhrase", "")));
		out.println("Endicia sign-up confirmation " + confirmation + "; finish with: register endicia account=NUMBER");
	}

	/**
	 * Express 1 sign-up on the backend of {@code backend=stamps} (the default) or {@code backend=endicia}: without more
	 * it prints the link to Express 1's sign-up pages; {@code confirmation=URL}, the page the browser reached at the end
	 * of the sign-up, fetches the customer's credentials and adds the account, in Express 1's test environment and
	 * test mode (unless {@code testMode=false}). {@code account=ID} makes an added account the active one (and sets its
	 * test mode when {@code testMode=} is given).
	 */
	private void registerExpress1(@NotNull Express1ShipModule module, @NotNull Map<String, String> values) throws Exception {
		// account= only switches among accounts already added, matched exactly by username; an
		// unknown one is reported.
		if (values.containsKey("account")) {
			for (Account account : module.getAccounts()) {
				if (values.get("account").equals(account.getUsername())) {
					module.setActiveAccount(account);
					if (values.containsKey("testMode")) {
						account.setTestMode(Boolean.parseBoolean(values.get("testMode")));
					}
					out.println("Express 1 account " + account.getUsername() + " is active" + (account.isTestMode() ? ", test mode" : ""));
					return;
				}
			}
			out.println("No Express 1 account " + values.get("account"));
			return;
		}
		// Only "endicia", in any case, picks that backend; any other value, or none, means the
		// Stamps.com-style backend.
		boolean endicia = "endicia".equalsIgnoreCase(values.get("backend"));
		Environment environment = Environment.getEnvironment(endicia, true);
		CustomerWebSignup signUp = new CustomerWebSignup(environment);
		if (!values.containsKey("confirmation")) {
			out.println("Sign up with Express 1: " + signUp.generateSignUpUrl());
			return;
		}
		// The typed URL is only checked to be the sign-up's confirmation page. The credentials are
		// then fetched from the customer service for the same environment.
		if (!signUp.isSignupConfirmationUrl(values.get("confirmation"))) {
			out.println("The Express 1 sign-up is not finished: " + values.get("confirmation") + " is not its confirmation page");
			return;
		}
		CustomerCredentials credentials = new CustomerService(environment).getCustomerCredentials();
		Express1Account account = (Express1Account) module.createEmptyAccount();
		account.setUsername(credentials.getAccountID());
		account.setPassword(credentials.getPassPhrase());
		account.setEndicia(endicia);
		account.setTestEnvironment(true);
		// Test mode is on unless testMode is exactly "false".
		account.setTestMode(!"false".equals(values.get("testMode")));
		module.setActiveAccount(account);
		// A meter number is requested only for an account that has one.
		if (account.hasMeterNumber()) {
			account.setMeterNumber(account.requestMeterNumber());
		}
		out.println("Express 1 account " + account.getUsername() + " added on the " + (endicia ? "Endicia" : "Stamps.com")
				+ "-style backend" + (account.hasMeterNumber() ? ", meter " + account.getMeterNumber() : "") + ", balance " + module.getPostageBalance(account));
	}

	/**
	 * Chooses one of the order's rates, named as the rate list shows it: by its ship type, followed by " via " and the
	 * ship via when its change moves the order to another (Express 1's Flat Rate Select). Its change applies to the order.
	 */
	private void chooseRate(@NotNull String shipType, @NotNull Order o) {
		// "Ground via X" splits into ship type "Ground" and via "X". Without " via ", the rate's
		// via must be empty. A rate matches only when both parts agree and it carries an order
		// change.
		String[] named = shipType.split(" via ", 2);
		// Rates are computed and the change is applied on the locked order. The lock is released
		// in finally, also when no rate matches.
		o = orders.getAndLockOrder(o);
		try {
			for (Rate rate : new DisplayRatesCalculator().getRates(o).getRates()) {
				if (rate.getShipType() != null && rate.getShipType().equals(named[0]) && rate.getOrderChange() != null
						&& via(rate).equals(named.length > 1 ? named[1].trim() : "")) {
					rate.getOrderChange().applyChange(o);
					out.println(describe(o));
					return;
				}
			}
		} finally {
			orders.releaseOrderLock(o);
		}
		// Reached only when no rate matched, after the lock has been released.
		out.println("No rate " + shipType + " for order " + o.getTrueIdLong() + "; ask for the rates first");
	}

	/**
	 * Closes the module's shipping day: manifests, reports, uploads.
	 */
	private void closeDay(@NotNull ShippingModule module) throws Exception {
		// A FedExShipModule closes the ground day and then the SmartPost day. If the ground task
		// throws, the SmartPost task does not run.
		if (module instanceof FedExShipModule) {
			new GroundCloseShipDayTask((FedExShipModule) module).call();
			new SmartPostCloseShipDayTask((FedExShipModule) module).call();
			return;
		}
		if (module instanceof FedExSmartPostShipModule) {
			((FedExSmartPostShipModule) module).handleCloseShipDay();
			return;
		}
		out.println(module.getDebugName() + " has no close day");
	}

	/**
	 * FedEx SmartPost (EPDI module): keeps the account's settings, named as the module names them (CUSTOMER_ID,
	 * FEDEX_CUSTOMER_NO, USPS_MAILBOX_ID, USPS_MAILER_ID, HUB_ID, DISTRIBUTION_CENTER, SFTP_HOST, SFTP_PORT, SFTP_PATH,
	 * SFTP_USERNAME, SFTP_PASSWORD, ...). FedEx issues them with the SmartPost contract; nothing is sent.
	 */
	private void registerSmartPost(@NotNull FedExSmartPostShipModule module, @NotNull Map<String, String> values) {
		// Each typed key is passed unchanged as a setting name, so keys must be typed in the
		// module's upper-case names. The summary line reads the values back from the module.
		for (Map.Entry<String, String> value : values.entrySet()) {
			module.setSetting(value.getKey(), value.getValue());
		}
		out.println("FedEx SmartPost account " + module.getSmartPostCustomerId() + ", FedEx customer " + module.getFedExCustomerNumber()
				+ ", mailer ID " + module.getUspsMailerId() + ", uploads to " + module.getSFTPUsername() + "@"
				+ module.getEffectiveSFTPHost() + ":" + module.getEffectiveSFTPPort());
	}

	/**
	 * Builds the module's product catalog and uploads it.
	 */
	private void uploadCatalog(@NotNull ShippingModule module) {
		// Only the SmartPost module builds and uploads a catalog; other modules are reported.
		if (module instanceof FedExSmartPostShipModule) {
			((FedExSmartPostShipModule) module).uploadProductCatalogManifest();
			return;
		}
		out.println(module.getDebugName() + " has no product catalog");
	}

	/**
	 * Registers a FedEx account (register, subscribe, version capture) from accountNumber, smartPostHubId,
	 * testEnvironment, testMode and the contact nameFirst, nameLast, company, address1, city, state, zip, country,
	 * phone, email; a refused account is removed again.
	 */
	private void registerFedEx(@NotNull FedExShipModule module, @NotNull Map<String, String> values) throws Exception {
		// A new account is made for each registration, and its fields are filled in before the
		// task runs.
		FedExAccount account = (FedExAccount) module.createEmptyAccount();
		account.setAccountNumber(values.get("accountNumber"));
		account.setSmartPostHubId(values.get("smartPostHubId"));
		account.setTestEnvironment(Boolean.parseBoolean(values.get("testEnvironment")));
		account.setTestMode(Boolean.parseBoolean(values.get("testMode")));
		OrderAddress address = account.getAddress();
		address.setNameFirst(DBString.of(values.get("nameFirst")));
		address.setNameLast(DBString.of(values.get("nameLast")));
		address.setCompany(DBString.of(values.get("company")));
		address.setAddress1(DBString.of(values.get("address1")));
		address.setCity(DBString.of(values.get("city")));
		address.setState(DBString.of(values.get("state")));
		address.setZip(DBString.of(values.get("zip")));
		// Country is the only contact field with a default, US.
		address.setCountryString(DBString.of(values.containsKey("country") ? values.get("country") : "US"));
		address.setPhone(DBString.of(values.get("phone")));
		address.setEmail(DBString.of(values.get("email")));
		try {
			new RegisterFedExAccountTask(account).call();
		} catch (Exception e) {
			// Any failure of the registration task removes the account from the module again, so a
			// refused account is not left among its accounts.
			module.removeAccount(account);
			out.println("FedEx refused account " + account.getAccountNumber() + ": " + e.getMessage());
			return;
		}
		module.setActiveAccount(account);
		// After registration the account's username holds the key issued, and the line prints it
		// as the key.
		out.println("FedEx account " + account.getAccountNumber() + " registered: key " + account.getUsername() + ", meter "
				+ account.getMeterNumber() + (account.isTestMode() ? ", test mode" : ""));
	}

	/**
	 * Asks FedEx to validate the order's shipment without shipping it.
	 */
	private void validateShipment(@NotNull Order o) throws Exception {
		ShippingModule module = CoreOrderService.getShippingModule(o);
		if (!(module instanceof FedExShipModule)) {
			out.println(CoreOrderService.getEffectiveShipVia(o) + " has no shipment validation");
			return;
		}
		// Only orders of a FedExShipModule reach the task, which is given the order's true id.
		new ValidateShipmentTask((FedExShipModule) module, o.getTrueIdLong()).call();
	}

	/**
	 * Exports the electronic trade documents of a shipped FedEx order (commercial invoice, NAFTA, export declaration)
	 * to the folder, as the program's international forms folder.
	 */
	private void tradeDocuments(@NotNull Order o, @NotNull File folder) {
		ShippingModule module = CoreOrderService.getShippingModule(o);
		if (!(module instanceof FedExShipModule)) {
			out.println(CoreOrderService.getEffectiveShipVia(o) + " has no electronic trade documents");
			return;
		}
		// The folder becomes the program-wide international forms folder and stays set for later
		// commands.
		folder.mkdirs();
		CoreApplication.getInstance().setInternationalFormsFolder(folder.getPath());
		((FedExShipModule) module).exportElectronicTradeDocuments(new long[]{o.getTrueIdLong()});
	}

	/**
	 * Makes the module's SCAN form for the given orders.
	 */
	private void scanForm(@NotNull ShippingModule module, @NotNull String[] orderIds) throws Exception {
		// Checks run in this order. An Express1ShipModule that is not on the Endicia backend goes
		// on to the later checks and is handled there only if it is also of one of those types.
		if (module instanceof EndiciaShipModule) {
			endiciaScanForm(new EndiciaService(((EndiciaShipModule) module).getEndiciaAccount()), orderIds);
			return;
		}
		if (module instanceof Express1ShipModule && ((Express1ShipModule) module).isEndiciaBackend()) {
			endiciaScanForm(new Express1EndiciaService(((Express1ShipModule) module).getStampsAccount()), orderIds);
			return;
		}
		if (module instanceof StampsShipModule) {
			stampsScanForm((StampsShipModule) module, orderIds);
			return;
		}
		if (module instanceof PitneyBowesShipModule) {
			pitneyBowesManifest((PitneyBowesShipModule) module, orderIds);
			return;
		}
		out.println(module.getDebugName() + " has no SCAN form");
	}

	/**
	 * Pitney Bowes' manifest (SCAN form) of the shipped orders' boxes, from the first order's ship-from address, written
	 * to the library folder as manifest-ID.pdf.
	 */
	private void pitneyBowesManifest(@NotNull PitneyBowesShipModule module, @NotNull String[] orderIds) throws Exception {
		// Only visible boxes of shipped orders count, but the ship-from address is the first named
		// order's even if that order has not shipped.
		List<String> trackingNumbers = new ArrayList<>();
		for (OrderBox box : shippedBoxes(orderIds)) {
			trackingNumbers.add(box.getTrackingNumber().toString(""));
		}
		CreateManifestResponse manifest = module.getShipper().getService(module.isTestEnvironment()).createManifest(
				AddressFactory.createShipmentAddress(order(orderIds[0]).getEffectiveFromAddress()), trackingNumbers, null);
		File file = new File(CoreApplication.getInstance().getCoreLibraryFolder(), "manifest-" + manifest.manifestId + ".pdf");
		// Only the first document in the response is decoded from Base64 and written.
		Files.write(file.toPath(), com.selsavio.cordage.util.Base64.base64Decode(manifest.Documents.get(0).contents));
		out.println("Manifest " + manifest.manifestId + " (" + manifest.manifestTrackingNumber + ") for " + trackingNumbers.size()
				+ " parcel(s) written to " + file);
	}

	/**
	 * Stamps.com's SCAN form of the orders' labels, from the first order's ship-from address, saved in the module's
	 * folder as SCANForm-ID.pdf.
	 */
	private void stampsScanForm(@NotNull StampsShipModule module, @NotNull String[] orderIds) throws Exception {
		// Unlike the other forms, every named order counts here, shipped or not: each visible box
		// with a transaction id is included.
		List<String> transactionIds = new ArrayList<>();
		for (String id : orderIds) {
			for (OrderBox box : order(id).getVisibleBoxes()) {
				if (new StampsOrderBox(box).getTransactionId() != null) {
					transactionIds.add(new StampsOrderBox(box).getTransactionId());
				}
			}
		}
		// The service may return several forms. Each is downloaded and saved where the form
		// chooses, and printed with the total label count.
		for (ScanForm form : module.getStampsWebServiceInstance(false, module.getStampsAccount()).createScanForms(
				transactionIds.toArray(new String[0]), StampsAddress.fromOrderAddress(order(orderIds[0]).getEffectiveFromAddress()))) {
			form.download();
			form.saveToFile();
			out.println("SCAN form " + form.getId() + " for " + transactionIds.size() + " label(s) written to " + form.getFilePathNameToSave());
		}
	}

	/**
	 * @return the visible boxes of the shipped orders among the named ones (not those of voided or unshipped orders)
	 */
	@NotNull
	private List<OrderBox> shippedBoxes(@NotNull String[] orderIds) {
		List<OrderBox> boxes = new ArrayList<>();
		for (String id : orderIds) {
			Order o = order(id);
			// Unshipped orders are skipped, but order(id) still throws for an unknown id, so one
			// bad id stops the whole form.
			if (o.hasShipped()) {
				boxes.addAll(Arrays.asList(o.getVisibleBoxes()));
			}
		}
		return boxes;
	}

	/**
	 * Endicia's (or Express 1's Endicia-style) SCAN form of the shipped orders' boxes (not those of voided or unshipped
	 * ones), from the first order's ship-from address, written to the library folder as scan-form-ID.pdf.
	 */
	private void endiciaScanForm(@NotNull EndiciaServiceBase service, @NotNull String[] orderIds) throws Exception {
		// The first named order's from address is used whether or not that order shipped.
		OrderBoxRefCollection boxes = new OrderBoxRefCollection();
		for (OrderBox box : shippedBoxes(orderIds)) {
			boxes.add(box);
		}
		EndiciaScanFormResponse form = service.generateScanForm(boxes, order(orderIds[0]).getEffectiveFromAddress());
		File file = new File(CoreApplication.getInstance().getCoreLibraryFolder(), "scan-form-" + form.formId + ".pdf");
		Files.write(file.toPath(), com.selsavio.cordage.util.Base64.base64Decode(form.base64Image));
		out.println("SCAN form " + form.formId + " for " + boxes.size() + " box(es) written to " + file);
	}

	/**
	 * Prints the ShipSurance rates (downloaded when needed) and each box's insurance: type, value, premium, record.
	 */
	private void insurance(@NotNull Order o) {
		ShipsuranceInsurance insurance = shipsurance.getShipsuranceInsurance();
		// An order without boxes has no provider and keeps the insurance module's insurance. Only
		// the first box's provider is looked at.
		InsuranceTypeProvider provider = o.getBoxes().length > 0 ? CoreOrderBoxService.getThirdPartyInsuranceTypeProvider(o.getBoxes()[0]) : null;
		if (provider instanceof ShipsuranceInsurance) { // ShipSurance's or another sold the same way (Express 1's)
			insurance = (ShipsuranceInsurance) provider;
		}
		insurance.waitForInsureTaskToFinish(); // shipped orders are insured in the background
		// The carrier rates print once, before the per-box lines.
		for (CarrierRates rates : insurance.getRates().getRatesPerCarrierSync()) {
			out.println(rates);
		}
		OrderBox[] boxes = o.getBoxes();
		// Box numbers print from 1, the same numbering label takes.
		for (int i = 0; i < boxes.length; i++) {
			OrderBox box = boxes[i];
			ShipsuranceOrderBox insured = new ShipsuranceOrderBox(box);
			out.println("box " + (i + 1) + "\t" + CoreOrderBoxService.getEffectiveInsuranceType(box) + "\t"
					+ CoreOrderBoxService.getEffectiveInsuredValue(box) + "\tpremium " + CoreOrderBoxService.getEffectiveInsuranceCost(box)
					+ "\t" + insured.getInsuranceStatus() + (insured.hasTransactionId() ? " " + insured.getTransactionId() : ""));
		}
	}

	private void rates(@NotNull Order o) {
		ShippingModule module = CoreOrderService.getShippingModule(o);
		// A module without rate support is reported before the order is locked.
		if (!module.hasRatesSupport()) {
			out.println(CoreOrderService.getEffectiveShipVia(o) + " has no rates");
			return;
		}
		// Rates are updated on the locked order. The lock is released before
		// DisplayRatesCalculator reads them, also when the update throws.
		o = orders.getAndLockOrder(o);
		try {
			module.updateRatesFor(o);
		} finally {
			orders.releaseOrderLock(o);
		}
		RatesInfo rates = new DisplayRatesCalculator().getRates(o);
		if (rates.getDescription() != null) {
			out.println(rates.getDescription());
		}
		for (Rate rate : rates.getRates()) { // one line per rate, with the ship via it moves the order to
			// The via suffix is the same one chooseRate compares against, worked out by via() on a
			// scratch order.
			String via = via(rate);
			out.println(rate + (via.isEmpty() ? "" : " via " + via));
		}
		out.println();
		if (rates.hasErrors()) {
			out.println(rates.getErrors());
		}
	}

	/**
	 * @return the ship via that the rate's change moves an order to (Express 1 for its Flat Rate Select), else ""
	 */
	@NotNull
	private static String via(@NotNull Rate rate) {
		// Applies the rate's change to a blank scratch order and reads its ship via. A rate
		// without a change, or one that leaves ship via unset, gives "".
		Order changed = new Order();
		if (rate.getOrderChange() != null) {
			rate.getOrderChange().applyChange(changed);
		}
		return changed.getShipVia().toString("");
	}

	private void track(@NotNull Order o) throws Exception {
		TrackingInformationProvider provider = CoreOrderService.getShippingModule(o).getTrackingInformationProvider();
		if (provider == null) {
			out.println(CoreOrderService.getEffectiveShipVia(o) + " has no tracking");
			return;
		}
		List<String> trackingNumbers = new ArrayList<>();
		// Each tracking number is taken through getEffectiveTrackingNumber; a box without one adds
		// an empty string.
		for (OrderBox box : o.getVisibleBoxes()) { // invisible boxes carry extra documents, not packages
			trackingNumbers.add(CoreOrderBoxService.getEffectiveTrackingNumber(box).toString(""));
		}
		// Each tracking number is paired with the same order number: three boxes give three copies
		// of the true id.
		Long[] orderNumbers = Collections.nCopies(trackingNumbers.size(), o.getTrueIdLong()).toArray(new Long[0]);
		for (PackageTrackingInfo info : provider.retrieveTrackingInformation(trackingNumbers.toArray(new String[0]), orderNumbers)) {
			// The tracking text is HTML. Style blocks are removed, tags become spaces, runs of
			// spaces collapse, the ends are trimmed and entities are decoded: "<b>Out for
			// delivery</b>" gives "Out for delivery", and "&amp;" gives "&".
			out.println(StringEscapeUtils.unescapeHtml4(info.toString().replaceAll("(?s)<style.*?</style>", "").replaceAll("<[^>]*>", " ").replaceAll(" +", " ").trim()));
		}
	}

	private void checkKey(@NotNull final Key typedKey) throws Exception {
		// A key that fails its own validity check is reported without contacting the key service.
		if (!typedKey.isValid()) {
			out.println("Invalid key: " + typedKey.key);
			return;
		}
		out.println("Valid key: " + typedKey.getDisplayKey());
		// The typed key becomes the key of a new global key handler, replacing any earlier one, so
		// later key-service calls use it.
		KeyHandlerProvider.getInstance().setKeyHandler(new CoreKeyHandler() {
			{
				key = typedKey;
			}
		});
		try {
			// Only the number of keys the service returns is printed. An HttpException counts as a
			// refusal; any other failure goes to run's error line.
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
		// args[0] is the library folder, made absolute. Without it, main throws before anything is
		// set up.
		String libraryFolder = new File(args[0]).getAbsolutePath();
		// Logging is configured from log4j.properties in the library folder before the constructor
		// runs, so failures during setup are logged too.
		RSLogger.initLogging(Paths.get(libraryFolder, "log4j.properties"), libraryFolder);
		ShipServiceMain main = new ShipServiceMain(libraryFolder, out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		// The loop ends at end of input or when run returns false for quit; out is flushed after
		// every command.
		while ((line = in.readLine()) != null && main.run(line)) {
			out.flush();
		}
		// quit runs either way, and System.exit then ends the process even if core threads are
		// still running.
		main.quit();
		out.flush();
		System.exit(0);
	}
}
