/*
 * Plugs FedEx into the shipping-module framework. It answers which ship vias, ship types, package
 * types and delivery confirmation options apply to an order, and routes shipping, voiding, rating,
 * tracking and address validation to service objects built from a Login. A Login combines the
 * effective account data and the integration data, and both are chosen by isTestMode. isTestMode
 * first checks a per-thread override set by setOrderShippedSettingsRequired, and otherwise uses
 * the active account's setting. Voiding sets that override to the order's own test mode around the
 * delete call. initialize registers storage links and starts the shipping thread, and deinitialize
 * undoes both.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.base.ConsoleErrorMessageExceptionHandler;
import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.fedex.ws.AccountData;
import com.selsavio.cordage.fedex.ws.AddressValidationService;
import com.selsavio.cordage.fedex.ws.DeleteService;
import com.selsavio.cordage.fedex.ws.IntegrationData;
import com.selsavio.cordage.fedex.ws.RateService;
import com.selsavio.cordage.lcos.LargeCustomObjectLink;
import com.selsavio.cordage.lcos.LcosProvider;
import com.selsavio.cordage.lcos.ObjectStorage;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.CorePluginUIManager;
import com.selsavio.cordage.plugins.CoreShippingModuleUI;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.OrderAddressValidator;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleQueueBuilder;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.registration.accounts.Accounts;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.TaskProgressHandlerFactoryProvider;
import com.selsavio.cordage.util.UnformattedImage;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FedExShipModule extends ShippingModule {
  /**
   * Key of the box custom field that holds the label image as Base64 text; makeLabel decodes it
   * from there.
   */
  public static final String CONFIG_LABEL_NAME = "_FEDEX_LABEL";
  /**
   * Storage link for label images, registered with object storage in initialize and unregistered
   * in deinitialize.
   */
  private static final LargeCustomObjectLink FEDEX_LABEL_LINK = new LargeCustomObjectLink(
      CONFIG_LABEL_NAME, "labels", "fedex_label", "png", true
  );
  public static final String FEDEX_INSURANCE = "FedEx Insurance";
  public static final String[] DEFAULT_FEDEX_INSURANCE_TYPES = {FEDEX_INSURANCE};

  public static final String FEDEX = "FedEx";
  public static final String FEDEX_SMARTPOST = "FedEx SmartPost";
  /**
   * Set both by the constructor and by initialize; getInstance returns null until one of them has
   * run.
   */
  private static FedExShipModule instance;

  public synchronized static FedExShipModule getInstance() {
    return instance;
  }

  public FedExShipModule() {
    instance = this;
    REPORTS_DIR = "reports";
  }

  @Override
  public boolean initialize() {
    instance = this;
    // UI managers are set up before the storage links are registered and the shipping thread
    // starts; the superclass initialize runs last and its result is returned.
    pluginUI = new CorePluginUIManager();
    shippingModuleUIProvider = new CoreShippingModuleUI(new FedExShipModuleRules());

    // If no object storage is available, registration is skipped and initialization still
    // proceeds.
    final ObjectStorage storage = LcosProvider.getInstance().getObjectStorage();
    if (storage != null) {
      storage.register(FEDEX_LABEL_LINK);
      storage.register(FedExOrderBox.COMMERCIAL_INVOICE_DATA_LCOS);
      storage.register(FedExOrderBox.NAFTA_DATA_LCOS);
      storage.register(FedExOrderBox.SED_DATA_LCOS);
    }
    initializeDefaultShippingThread();

    return super.initialize();
  }

  @Override
  public void deinitialize() {
    // Stops the shipping thread first, then unregisters the same four links that initialize
    // registered.
    deinitializeShippingThread();

    final ObjectStorage storage = LcosProvider.getInstance().getObjectStorage();
    if (storage != null) {
      storage.unregister(FEDEX_LABEL_LINK);
      storage.unregister(FedExOrderBox.COMMERCIAL_INVOICE_DATA_LCOS);
      storage.unregister(FedExOrderBox.NAFTA_DATA_LCOS);
      storage.unregister(FedExOrderBox.SED_DATA_LCOS);
    }
    super.deinitialize();
  }

  @Override
  @NotNull
  public ShipType[] getAllShipTypes() {
    // Every FedEx type, followed by every SmartPost type.
    final List<ShipType> shipTypes = new ArrayList<>();
    shipTypes.addAll(Arrays.asList(FedExShipType.allTypes));
    shipTypes.addAll(Arrays.asList(FedExSmartPostShipType.all));
    return shipTypes.toArray(new ShipType[shipTypes.size()]);
  }

  @Override
  @NotNull
  public ShipType[] getShipTypes(@NotNull final DBString shipVia) {
    // Any ship via other than FedEx (case ignored) gets the SmartPost types. For FedEx, the result
    // joins the domestic, international and Puerto Rico types.
    if (shipVia.toString("").equalsIgnoreCase(FEDEX)) {
      ShipType[] fedexShipTypes = ShipType.join(FedExShipType.domesticTypes, FedExShipType.internationalTypes);
      return fedexShipTypes = ShipType.join(fedexShipTypes, FedExShipType.internationalToPuertoRicoTypes());
    } else {
      return FedExSmartPostShipType.all;
    }
  }

  @Override
  @NotNull
  public String getDebugName() {
    return "FedEx API Shipping Module V" + getVersion();
  }


  @Override
  public AccountType getAccountType() {
    return FedExAccount.FEDEX_ACCOUNT_TYPE;
  }

  @Override
  @NotNull
  protected Account createAccountFromConfiguration(final ModuleConfiguration configuration) {
    return new FedExAccount(configuration, this);
  }

  @NotNull
  public FedExAccount getFedExAccount() {
    final Account activeAccount = getActiveAccount();
    if (activeAccount != Accounts.NO_ACCOUNT) {
      return (FedExAccount) activeAccount;
    } else {
      return NoFedExAccount.getInstance();
    }
  }

  @Override
  @NotNull
  public String getDescription() {
    return "Creates FedEx shipping labels through a FedEx account.";
  }

  @Override
  @NotNull
  public String getName() {
    return "FedEx";
  }

  @Override
  @NotNull
  public ShippingModuleQueueBuilder getQueueBuilder() {
    return getDefaultQueueBuilder();
  }

  @Override
  @NotNull
  public String getShipName() {
    return "FedEx";
  }

  @Override
  @NotNull
  public String[] getShipVias() {
    // one module per ship via: FedEx SmartPost is the SmartPost EPDI module's when the setting smartpost-epdi says so
    return Preferences.getBool(RegistryKey.SMARTPOST_EPDI) ? new String[]{FEDEX} : new String[]{FEDEX, FEDEX_SMARTPOST};
  }

  @Override
  @Nullable
  public String getActualShipVia(@NotNull final Order order) {
    // Matching ignores case but returns the module's own spelling, so "fedex" becomes "FedEx". Any
    // other ship via is returned as stored, possibly null.
    if (CoreOrderService.getEffectiveShipVia(order).toString("").equalsIgnoreCase(FEDEX)) {
      return FEDEX;
    } else if (CoreOrderService.getEffectiveShipVia(order).toString("").equalsIgnoreCase(FEDEX_SMARTPOST)) {
      return FEDEX_SMARTPOST;
    } else {
      return CoreOrderService.getEffectiveShipVia(order).toString(null);
    }
  }

  @Override
  public ShipType[] getShipTypes(@NotNull final Order o) {
    // Any ship via that is not FedEx is treated as SmartPost here.
    if (CoreOrderService.getEffectiveShipVia(o).toString("").equalsIgnoreCase(FEDEX)) {
      return getFedExShipTypes(o);
    } else {
      return getFedExSmartPostShipTypes(o);
    }

  }

  private ShipType[] getFedExSmartPostShipTypes(@NotNull Order o) {
    // SmartPost offers types only for domestic orders; international orders get an empty array.
    if (CoreOrderService.isDomestic(o)) {
      return FedExSmartPostShipType.all;
    } else {
      return new ShipType[0];
    }
  }

  @NotNull
  private ShipType[] getFedExShipTypes(@NotNull final Order o) {
    // Domestic lists depend on the origin country: the US and Canada each have their own list, and
    // any other origin yields none. International lists depend on the destination, and Puerto Rico
    // gets its own set.
    if (CoreOrderService.isDomestic(o)) {
      if (OrderAddressService.getCountry(o.getEffectiveFromAddress()).isUS()) {
        return FedExShipType.domesticTypes;
      } else if (OrderAddressService.getCountry(o.getEffectiveFromAddress()).isCanada()) {
        return FedExShipType.domesticTypesForCanada();
      } else {
        return new ShipType[0];
      }
    } else {
      if (OrderAddressService.getCountry(o.getShippingAddress()).isPuertoRico()) {
        return FedExShipType.internationalToPuertoRicoTypes();
      } else {
        return FedExShipType.internationalTypes;
      }
    }
  }


  /**
   * Created lazily by getShipper and reused for every later shipment.
   */
  private Shipper shipper;

  @NotNull
  public synchronized Shipper getShipper() {
    // The method is synchronized, so concurrent first calls create only one Shipper.
    if (shipper == null) {
      shipper = new Shipper(this);
    }
    return shipper;
  }

  @Override
  public boolean shipImpl(final Order o) throws Exception {
    return getShipper().ship(o);
  }

  @Override
  @NotNull
  public UnformattedImage makeLabel(@NotNull final OrderBox box, final int DPI) throws IncompleteDataException {
    // The stored Base64 text is decoded and returned as is, so the DPI argument does not affect
    // the result. A null or empty field raises IncompleteDataException.
    final String label = box.getCustom(CONFIG_LABEL_NAME);
    if (label != null && label.length() != 0) {
      return new UnformattedImage(Base64.base64Decode(label));
    } else {
      throw new IncompleteDataException("No label has been stored for this order.");
    }
  }

  @Override
  public void voidImpl(@NotNull final Order o) throws VoidException {
    // Account problems are wrapped in VoidException, so callers see a single failure type.
    try {
      checkAccount();
    } catch (final Exception e) {
      throw new VoidException(e);
    }

    // Forces isTestMode on this thread to the order's test mode, so getLogin inside
    // voidShipmentWithService picks credentials that match how the order was shipped. The finally
    // block clears the override even when deletion throws.
    setOrderShippedSettingsRequired(true, o.isTestMode());
    try {
      voidShipmentWithService(o);
    } finally {
      setOrderShippedSettingsRequired(false, false);
    }

    // Box fields are cleaned up only after the delete call returned without an exception.
    for (final OrderBox b : o.getBoxes()) {
      new FedExOrderBox(b).cleanupFieldsAfterVoid();
    }
  }

  private void voidShipmentWithService(@NotNull final Order o) throws VoidException {
    // Returns sent as email labels are deleted as pending shipments through OpenShipService; every
    // other order goes through DeleteService.
    if (o.isReturn().booleanValue(false) && o.isEmailLabel().booleanValue(false)) {
      new OpenShipService(getLogin(), this).deletePendingShipment(o);
    } else {
      new DeleteService(getLogin()).deleteShipment(o);
    }
  }


  @Override
  @NotNull
  public String[] getInsuranceTypes(final OrderBox orderBox) {
    // Every box gets the same single insurance option.
    return DEFAULT_FEDEX_INSURANCE_TYPES;
  }

  @Override
  public final boolean hasTrackingWindow() {
    return true;
  }

  @Override
  public boolean hasRatesSupport() {
    return true;
  }

  @Override
  public void updateRatesFor(@NotNull final Order order) {
    // A configuration or integration failure sets the order's rates to the error info carrying the
    // exception message, and no box is rated.
    try {
      checkAccount();
    } catch (final Exception e) {
      CoreOrderService.setOrderRates(order, RatesInfo.ERROR.setErrors(e.getMessage()));
      return;
    }

    final RateService rateService = new RateService(getLogin(), this);
    // Stops at the first box without rates and makes that box's result the order's rates. Example:
    // with three visible boxes where the second fails, the first keeps its stored rates, the third
    // is never queried, and the order shows the second box's result. Only when every box succeeds
    // does the order get the summary of the box rates.
    for (final OrderBox orderBox : order.getVisibleBoxes()) {
      final RatesInfo boxRates = rateService.getRatesFor(orderBox);
      if (!boxRates.isRatesAvailable()) {
        CoreOrderService.setOrderRates(order, boxRates);
        return;
      }
      orderBox.setRates(boxRates);
    }

    CoreOrderService.setOrderRates(order, CoreOrderService.calculateSummaryRatesOfBoxes(order));
  }

  @Override
  @NotNull
  public String[] getPackageTypes() {
    return CoreUtil.toString(FedExPackageType.values());
  }

  @Override
  @NotNull
  public String[] getPackageTypes(@NotNull final Order o) {
    // Package types come from the order's ship type; a ship type from neither FedEx class gives an
    // empty array.
    final ShipType shipType = CoreOrderService.getModulesShipType(o);
    if (shipType instanceof FedExShipType) {
      return CoreUtil.toString(((FedExShipType) shipType).getPackageTypes());
    } else if (shipType instanceof FedExSmartPostShipType) {
      return CoreUtil.toString(((FedExSmartPostShipType) shipType).getPackageTypes());
    } else {
      return new String[0];
    }
  }

  @Override
  public Map<DBString, DBString> getContentTypeMapping() {
    return FedExContentType.contentTypeMapping;
  }


  /**
   * An unconfigured account fails with IllegalStateException; the product integration check runs
   * only outside test mode.
   */
  public void checkAccount() throws Exception {
    if (!isConfigured()) {
      throw new IllegalStateException("Account is not configured");
    }

    if (!isTestMode()) {
      final FedExAccount account = getFedExAccount();
      account.checkClientProductIntegration();
    }
  }

  @Override
  public boolean isConfigured() {
    return getEffectiveAccountData().isAllSet();
  }


  @Override
  public boolean isTestMode() {
    // A per-thread override from setOrderShippedSettingsRequired takes precedence over the
    // account's own test-mode setting; index 0 holds the forced value.
    final boolean[] settings = orderShippedSettings.get();
    if (settings != null) {
      return settings[0];
    }
    return getFedExAccount().isTestMode();
  }

  @NotNull
  public AccountData getEffectiveAccountData() {
    // Because isTestMode can be overridden per thread, the same module can return test credentials
    // on one thread and live ones on another.
    return isTestMode() ? getTestModeAccountData() : getAccountData();
  }

  @NotNull
  protected AccountData getTestModeAccountData() {
    final AccountData modulesTestAccount = getModulesTestAccount();
    // Falls back to the shared AccountData.testAccount when the module's own test credentials are
    // empty, which includes the case of having no account.
    return !modulesTestAccount.isEmpty() ? modulesTestAccount : AccountData.testAccount;
  }

  @NotNull
  private AccountData getModulesTestAccount() {
    return hasAccount() ?
        new AccountData(getFedExAccount().getTestModeAccountNumber(),
            getFedExAccount().getTestModeMeterNumber(),
            getFedExAccount().getTestModeUserKey(),
            getFedExAccount().getTestModeUserPassword()
        )
        : new AccountData("", "", "", "");
  }

  @NotNull
  private AccountData getAccountData() {
    return new AccountData(getFedExAccount().getAccountNumber(),
        getFedExAccount().getMeterNumber(),
        getFedExAccount().getUsername(),
        getFedExAccount().getPassword()
    );
  }

  @NotNull
  public IntegrationData getIntegrationData() {
    // Test integration data is used when the account targets the test environment or test mode is
    // in effect; live data is used only when both are off.
    return getFedExAccount().isTestEnvironment() || isTestMode() ? IntegrationData.testIntegrationData
        : IntegrationData.liveIntegrationData;
  }

  @NotNull
  public Login getLogin() {
    // A new Login is built on each call, so it reflects the current test-mode state, including any
    // thread override.
    return new Login(getEffectiveAccountData(), getIntegrationData());
  }

  /**
   * These static fields hold the arguments of the latest setOrderShippedSettingsRequired call from
   * any thread; isTestMode reads only the thread-local.
   */
  public static boolean predefinedSettings = false;
  public static boolean orderTestMode = false;
  private static final ThreadLocal<boolean[]> orderShippedSettings = new ThreadLocal<>();

  /**
   * Passing true stores the test mode for the calling thread. Passing false removes the override,
   * so isTestMode goes back to the account's setting. Calls are meant to be paired, as voidImpl
   * does with try/finally.
   */
  public void setOrderShippedSettingsRequired(boolean oShipSettingRequired, boolean oTestMode) {
    predefinedSettings = oShipSettingRequired;
    orderTestMode = oTestMode;
    if (oShipSettingRequired) {
      orderShippedSettings.set(new boolean[]{oTestMode});
    } else {
      orderShippedSettings.remove();
    }
  }

  public OrderAddress getEffectiveAccountAddress() {
    return getFedExAccount().getEffectiveAccountAddress();
  }

  @Override
  public String getDefaultPackageType(final OrderBox box) {
    // SmartPost orders use the superclass default; all others use the account's configured default
    // package type.
    if (CoreOrderService.getEffectiveShipVia(box.getOrder()).toString("").equalsIgnoreCase(FEDEX_SMARTPOST)) {
      return super.getDefaultPackageType(box);
    }
    return getFedExAccount().getDefaultPackageType();
  }

  public void closeShipDay() {
    // Runs the close as a background task and reports errors through a console handler labelled
    // for Ground.
    final GroundCloseShipDayTask t = new GroundCloseShipDayTask(this);
    TaskProgressHandlerFactoryProvider.getInstance().getTaskProgressHandlerFactory()
        .makeTaskProgressHandler(t.asBackgroundTask())
        .executeTask(false, new ConsoleErrorMessageExceptionHandler("Ground Close Ship Day Error"));
  }

  public void closeSmartPostShipDay() {
    final SmartPostCloseShipDayTask t = new SmartPostCloseShipDayTask(this);
    TaskProgressHandlerFactoryProvider.getInstance().getTaskProgressHandlerFactory()
        .makeTaskProgressHandler(t.asBackgroundTask())
        .executeTask(false, new ConsoleErrorMessageExceptionHandler("SmartPost Close Ship Day Error"));
  }

  /**
   * Assigned once in the constructor; getReportsFolder resolves it under the module folder and
   * creates the folder if needed.
   */
  @NotNull
  private final String REPORTS_DIR;

  public String getReportsFolder() {
    return CoreUtil.getOrCreateDirectory(getFolder(), REPORTS_DIR);
  }

  @Override
  @NotNull
  public Order.Freezer[] getOrderFreezers() {
    // Freezers for three order-level FedEx fields and the box-level One Rate field.
    return new Order.Freezer[]{
        //order
        FedExOrder.shippingChargesPayorFreezer,
        FedExOrder.shipperTaxIdFreezer,
        FedExOrder.shipperTaxIdTypeFreezer,
        //boxes
        FedExOrderBox.getFedExOneRateFreezer()
    };
  }

  public void versionCapture() {
    final VersionCaptureTask versionCaptureTask = new VersionCaptureTask();
    // The task reads its module from a field, so the field is set before the task is started.
    versionCaptureTask.module = this;
    TaskProgressHandlerFactoryProvider.getInstance().getTaskProgressHandlerFactory()
        .makeTaskProgressHandler(versionCaptureTask.asBackgroundTask())
        .executeTask();
  }

  public void exportElectronicTradeDocuments(@NotNull final long[] orderTrueIds) {
    TaskProgressHandlerFactoryProvider.getInstance().getTaskProgressHandlerFactory()
        .makeTaskProgressHandler(new ExportExtraDocumentsTask(orderTrueIds).asBackgroundTask())
        .executeTask();
  }

  @NotNull
  @Override
  public OrderAddressValidator createOrderAddressValidator(final Order order, boolean bypassUpdate) {
    return new AddressValidationService(this, order, bypassUpdate);
  }

  @Override
  public boolean isOrderBoxTrackable(final OrderBox box) {
    return true;
  }

  @Override
  @NotNull
  public DeliveryConfirmationType[] getDeliveryConfirmationTypes(@NotNull OrderBox box) {
    // The four usual options are always offered; indirect signature is added only when the
    // shipping address is effectively residential. Example: a residential address yields five
    // options, and a commercial one yields four.
    List<DeliveryConfirmationType> targetOptions = new ArrayList<>();
    List<DeliveryConfirmationType> usual = Arrays.asList(new DeliveryConfirmationType[]{
        DeliveryConfirmationType.DISABLED,
        DeliveryConfirmationType.NO_SIGNATURE_REQUIRED,
        DeliveryConfirmationType.SIGNATURE_REQUIRED,
        DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED
    });
    targetOptions.addAll(usual);

    boolean indirectAvailable = OrderAddressService.getEffectiveResidential(box.getOrder().getShippingAddress()).isTrue();
    if (indirectAvailable) {
      targetOptions.add(DeliveryConfirmationType.INDIRECT_SIGNATURE_REQUIRED);
    }

    return targetOptions.toArray(new DeliveryConfirmationType[targetOptions.size()]);
  }

  @Override
  public TrackingInformationProvider getTrackingInformationProvider() {
    // The tracker gets a Login built at call time, so it uses the credentials in effect when
    // tracking is requested.
    return new PackageTracker(getLogin());
  }
}
