/*
 * Connects UPS to the shipping framework. The framework calls initialize, shipImpl, makeLabel,
 * voidImpl, updateRatesFor and the tracking methods, and each passes the work to a UPS helper such
 * as UPSShipper, UPSOrderBox, VoidService, RateRequest or UPSTrackingService. Nearly every setting
 * comes from getActiveUPSAccount, which substitutes NoUPSAccount when no account is active, so the
 * delegating getters never dereference a missing account. A static instance is set by initialize
 * or found by scanning the plugin manager. Labels, the high value report and international forms
 * live in order and box custom fields, and voidImpl clears them after a successful void.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.printing.FileNameGenerator;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.OrderAddressValidator;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.plugins.PluginManagerProvider;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleQueueBuilder;
import com.selsavio.cordage.plugins.ShippingModuleUIProvider;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.registration.accounts.Accounts;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.tracking.PackageTrackingInfo;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.upsonline.tracker.UPSTrackingService;
import com.selsavio.cordage.upsonline.ws.AccessRequestDocument;
import com.selsavio.cordage.upsonline.ws.CustomerClassification;
import com.selsavio.cordage.upsonline.ws.PickupType;
import com.selsavio.cordage.upsonline.ws.Services;
import com.selsavio.cordage.upsonline.ws.UPSCredentials;
import com.selsavio.cordage.upsonline.ws.rates.RateRequest;
import com.selsavio.cordage.upsonline.ws.voiding.VoidService;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.UnformattedImage;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The UPS OnLine shipping module: rates with time in transit, ship (confirm and accept), labels, void, tracking
 * and street address validation through UPS's XML services, for the active UPS account.
 */
public class UPSOnlineShipModule extends ShippingModule implements TrackingInformationProvider {
	/** Box custom field with the label as a base64 PNG. */
	public static final String UPS_LABEL = "_UPS_LABEL_PNG";
	/** Box custom field with a label stored by earlier versions. */
	public static final String OLD_UPS_LABEL = "_UPS_LABEL";
	/** Order custom field with the high value report (control log receipt) as base64 HTML. */
	public static final String HIGH_VALUE_REPORT = "_UPS_HIGH_VALUE_REPORT";

	/** The vendor's UPS developer licence number, sent with the access licence requests. */
	public static final String DEVELOPER_LICENSE_NUMBER = (String) Preferences.get(RegistryKey.UPS_DEVELOPER_LICENSE_NUMBER);
	/** The vendor's UPS.com profile, sent in the security header of the registration requests. */
	public static final UPSCredentials developerAccount = new UPSCredentials(
			(String) Preferences.get(RegistryKey.UPS_DEVELOPER_USERNAME),
			(String) Preferences.get(RegistryKey.UPS_DEVELOPER_PASSWORD),
			(String) Preferences.get(RegistryKey.UPS_DEVELOPER_ACCESS_KEY));

	public final Services services = new Services();

	/**
	 * The cached module: initialize overwrites it with the running module, and instance() fills it
	 * lazily if initialize has not run.
	 */
	@Nullable
	private static UPSOnlineShipModule instance;

	public UPSOnlineShipModule() {
		super();
	}

	/**
	 * @return the module registered with the plugin manager
	 */
	public static UPSOnlineShipModule instance() {
		// The plugins are scanned only while nothing is cached. If no UPS module is registered,
		// null is returned and the next call scans again.
		if (instance == null) {
			for (Plugin plugin : PluginManagerProvider.getInstance().getPluginManager().getPlugins()) {
				if (plugin instanceof UPSOnlineShipModule) {
					instance = (UPSOnlineShipModule) plugin;
					break;
				}
			}
		}
		return instance;
	}

	@Override
	public boolean initialize() {
		// Set before anything else, so that from here on instance() returns this module.
		instance = this;
		pluginUI = UPSPluginUIFactoryProvider.getInstance().getPluginUIFactory().makePluginUI(this);
		initializeDefaultShippingThread();
		for (Account account : getAccounts()) {
			if (account.isConfigured()) {
				// Each configured account gets its own SurePost availability task, scheduled with
				// 1000; unconfigured accounts get none.
				new UPSSurePostAvailabilityCheckTask(this, (UPSAccount) account).schedule(1000);
			}
		}
		// The base initialize runs last, and its result becomes this method's result.
		return super.initialize();
	}

	@Override
	public void deinitialize() {
		// Stops the shipping thread started in initialize before the base class tears down.
		deinitializeShippingThread();
		super.deinitialize();
	}

	@Override
	public String getDebugName() {
		return "UPS OnLine Shipping Module V" + getVersion();
	}

	@Override
	public String getName() {
		return "UPS OnLine Shipper";
	}

	@Override
	public String getDescription() {
		return "Creates UPS shipping labels through a UPS account.";
	}

	@Override
	public String getShipName() {
		return "UPS OnLine";
	}

	@Override
	public String[] getLegacyShipNames() {
		return new String[]{"UPS"};
	}

	@Override
	public String getLegalNoticeText() {
		return "UPS, the UPS brandmark and the color brown are trademarks of United Parcel Service of America, Inc. "
				+ "All rights reserved.";
	}

	// Accounts

	@Override
	public AccountType getAccountType() {
		return UPSAccount.UPS_ACCOUNT_TYPE;
	}

	@Override
	@NotNull
	protected Account createAccountFromConfiguration(ModuleConfiguration configuration) {
		return new UPSAccount(this, configuration);
	}

	@NotNull
	public UPSAccount getActiveUPSAccount() {
		Account account = getActiveAccount();
		// NO_ACCOUNT is compared by identity. Any other active account is cast to UPSAccount,
		// which is the only kind createAccountFromConfiguration makes.
		return account != Accounts.NO_ACCOUNT ? (UPSAccount) account : NoUPSAccount.getInstance();
	}

	@Override
	public boolean isConfigured() {
		// Configuration and test mode follow the active account; with none active, NoUPSAccount
		// answers.
		return getActiveUPSAccount().isConfigured();
	}

	@Override
	public boolean isTestMode() {
		return getActiveUPSAccount().isTestMode();
	}

	@Nullable
	public String getAccessKey() {
		return getActiveUPSAccount().getAccessKey();
	}

	@Nullable
	public String getUserName() {
		return getActiveUPSAccount().getUsername();
	}

	@Nullable
	public String getPassword() {
		return getActiveUPSAccount().getPassword();
	}

	@Nullable
	public String getAccountNumber() {
		return getActiveUPSAccount().getAccountNumber();
	}

	public OrderAddress getShipperAddress() {
		return getActiveUPSAccount().getEffectiveShipperAddress();
	}

	public boolean isNotifyShipper() {
		return getActiveUPSAccount().isNotifyShipper();
	}

	public boolean isNotifyRecipient() {
		return getActiveUPSAccount().isNotifyRecipient();
	}

	public boolean isThirdPartyBilling() {
		return getActiveUPSAccount().isThirdPartyBilling();
	}

	public String getThirdPartyAccountNum() {
		return getActiveUPSAccount().getThirdPartyAccountNum();
	}

	public String getThirdPartyZipCode() {
		return getActiveUPSAccount().getThirdPartyZipCode();
	}

	@NotNull
	public String getThirdPartyCountryCode() {
		String code = getActiveUPSAccount().getThirdPartyCountryCode();
		// A missing country code becomes an empty string, so callers need no null check.
		return code != null ? code : "";
	}

	@Nullable
	public USPSEndorsementService getUSPSEndorsementService() {
		return getActiveUPSAccount().getUSPSEndorsementService();
	}

	// Ship types, packages, options

	@Override
	public ShipType[] getAllShipTypes() {
		return UPSShipType.allTypes;
	}

	@Override
	public ShipType[] getShipTypes(Order o) {
		UPSShipType[] types;
		Country from = OrderAddressService.getCountry(o.getEffectiveFromAddress());
		Country to = OrderAddressService.getCountry(o.getShippingAddress());
		// CoreOrderService decides domestic first. Only non-domestic orders look at the country
		// pair: US to Canada or Canada to US gets the Canada/US list, and any other pair gets the
		// international list.
		if (CoreOrderService.isDomestic(o)) {
			types = UPSShipType.domesticTypes;
		} else if ((from.isUS() && to.isCanada()) || (from.isCanada() && to.isUS())) {
			types = UPSShipType.canadaUSTypes();
		} else {
			types = UPSShipType.internationalTypes;
		}
		UPSAccount account = getActiveUPSAccount();
		List<ShipType> allowed = new ArrayList<>();
		for (UPSShipType type : types) {
			// A type is dropped only when it is SurePost on an account with SurePost off, or Mail
			// Innovations on an account with it off. For example, a SurePost type is left out for
			// an account without SurePost, while other types still pass.
			if ((!type.isUPSSurePost() || account.isSurePostEnabled())
					&& (!type.isMailInnovations() || account.isMailInnovationsEnabled())) {
				allowed.add(type);
			}
		}
		// Allowed types keep the order of the source list and come back in a new array on each
		// call.
		return allowed.toArray(new ShipType[0]);
	}

	@Override
	public String[] getPackageTypes() {
		return UPSPackageType.getPackageTypes();
	}

	@Override
	public String[] getPackageTypes(Order o) {
		return UPSPackageType.getPackageTypes(o);
	}

	@Override
	public String getDefaultPackageType(@Nullable OrderBox box) {
		// The box plays no part; the default comes from the active account.
		return getActiveUPSAccount().getDefaultPackageType();
	}

	@Override
	@NotNull
	public DeliveryConfirmationType[] getDeliveryConfirmationTypes(@NotNull OrderBox box) {
		return UPSShipper.dcAllowedList;
	}

	@Override
	public String[] getInsuranceTypes(OrderBox orderBox) {
		// UPS Insurance is the only choice offered, whatever the box.
		return new String[]{"UPS Insurance"};
	}

	@Override
	public ShippingModuleUIProvider getShippingModuleUIProvider() {
		// Built once, on the first call, with the account active at that moment. Later changes of
		// the active account do not rebuild it.
		if (shippingModuleUIProvider == null) {
			shippingModuleUIProvider = UPSShippingModuleUIFactoryProvider.getInstance().getUPSShippingModuleUIFactory()
					.makeShippingModuleUI(this, getActiveUPSAccount(), new UPSOnlineShipModuleRules());
		}
		return shippingModuleUIProvider;
	}

	// Shipping

	@Override
	public ShippingModuleQueueBuilder getQueueBuilder() {
		return getDefaultQueueBuilder();
	}

	@Override
	public boolean shipImpl(Order o) throws Exception {
		// A new UPSShipper is made per order, and its result is returned as the ship result.
		return new UPSShipper().ship(o);
	}

	@Override
	@NotNull
	public UnformattedImage makeLabel(@NotNull OrderBox box, int dpi) throws IncompleteDataException {
		return new UPSOrderBox(box).makeLabel();
	}

	@Override
	public void voidImpl(Order o) throws VoidException {
		// The void is sent to UPS first. If it throws VoidException, the stored labels, report and
		// forms below are left untouched.
		new VoidService().voidOrder(getActiveUPSAccount().isUseCIE(), o, null);
		for (OrderBox box : o.getBoxes()) {
			// Both the current and the older label fields are cleared on every box.
			box.setCustom(UPS_LABEL, null);
			box.setCustom(OLD_UPS_LABEL, null);
		}
		o.setCustom(HIGH_VALUE_REPORT, null);
		new UPSOrder(o).clearInternationalFormsPDFFile();
	}

	/**
	 * Writes the international forms UPS returned for the box, or for the whole shipment with its first box.
	 */
	@Override
	public void exportSecondaryDocuments(Order o, OrderBox b, File targetDir, boolean notifyUser) {
		UPSOrder upsOrder = new UPSOrder(o);
		// Forms attached to this box belong to it. Otherwise only the first box (compared by
		// identity) may export forms attached to the whole shipment, passed on as a null owner.
		// For example, the second box with no forms of its own returns here, while the first box
		// with shipment forms writes them.
		OrderBox formsOwner = upsOrder.isInternationalFormsPDFAttached(b) ? b : null;
		if (formsOwner == null && (b != o.getBox(0) || !upsOrder.isInternationalFormsPDFAttached(null))) {
			return;
		}
		// The file name is made unique in targetDir from the order, with " UPS International
		// Forms.pdf" at the end.
		File target = FileNameGenerator.getUniqueFileForOrder(o, targetDir, " UPS International Forms.pdf");
		CoreUtil.saveFileFromBytes(target, upsOrder.getInternationalFormsPDFFileData(formsOwner));
		// The console message is added only when the caller asks for it; the file is saved either
		// way.
		if (notifyUser) {
			MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", "UPS International Documents",
					"The UPS international forms of " + o + " were saved as " + target.getName() + ".");
		}
	}

	@Override
	public boolean hasRatesSupport() {
		return true;
	}

	@Override
	public void updateRatesFor(Order order) {
		// Without a configured account, the order gets an error rate result and no request is
		// sent.
		if (!isConfigured()) {
			CoreOrderService.setOrderRates(order, RatesInfo.ERROR.setErrors("No UPS OnLine account is configured."));
			return;
		}
		UPSAccount account = getActiveUPSAccount();
		// The account's CIE and authenticated flags are passed to the request.
		RateRequest request = new RateRequest(account.isUseCIE(), account.isAuthenticated());
		// Access data comes from settings, and pickup type and customer classification are looked
		// up by the names the account stores. Then the request is filled for all rates of the
		// order with the shipper address and account number.
		request.setAccess(AccessRequestDocument.fromSettings());
		request.setPickupType(PickupType.byName(account.getPickupType()));
		request.setCustomerClassification(CustomerClassification.byName(account.getCustomerClassification()));
		request.setAllRatesRequestForOrder(order, getShipperAddress(), account.getAccountNumber());
		// The reply is handled within sendAndProcess; this method returns nothing itself.
		request.sendAndProcess();
	}

	@Override
	@Nullable
	public OrderAddressValidator createOrderAddressValidator(Order order, boolean bypassUpdate) {
		// Returns null, meaning no validator, when the active account has address validation off.
		return getActiveUPSAccount().isAddressValidation() ? new UPSOrderAddressValidator(this, order, bypassUpdate) : null;
	}

	// Tracking

	@Override
	public boolean hasTrackingWindow() {
		return true;
	}

	@Override
	public boolean isOrderBoxTrackable(OrderBox box) {
		// Every box counts as trackable.
		return true;
	}

	@Override
	public TrackingInformationProvider getTrackingInformationProvider() {
		// The module serves tracking itself, since it implements TrackingInformationProvider.
		return this;
	}

	@Override
	public PackageTrackingInfo[] retrieveTrackingInformation(String[] trackingNumbers, Long[] orderNumbers) {
		// Both arrays go to UPSTrackingService in a single call, and its array is returned as is.
		return new UPSTrackingService(trackingNumbers, orderNumbers).call();
	}

	@Override
	public String getTrackingInformationProviderName() {
		return "UPS";
	}

	@Override
	public String getNotice() {
		return "UPS tracking information is provided for tracking packages tendered to UPS for delivery; "
				+ "any other use is not authorized.";
	}
}
