/*
 * Supplies the default carrier behaviour that concrete shipping plugins inherit, so a subclass
 * must supply only its ship name, ship types and queue builder and can override the rest. Incoming
 * ship-via text is matched case-insensitively against the module's ship vias to decide whether it
 * can label an order. The daily ship time and the address validation flag are stored through
 * setting accessors keyed by the module instance, and the ship time drives the cutoff arithmetic
 * for future ship dates. A background update thread, once started, is handed to the default queue
 * builder, and account selection reads and writes an active flag on each configured account.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.Accounts;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.shipping.PurchasePostageResponse;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBTimeOfDay;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

/**
 * This partially implements the {@link Shipper} interface.  Extend this class for your custom shipping module. 
 *
 */
public abstract class ShippingModule extends LabelModule implements Shipper {
	private static Logger log = Logger.getLogger(ShippingModule.class);
	/**
	 * The accessor is static, but every read and write passes the module instance, so each module
	 * reads its own setting through the one shared object.
	 */
	private static final PropertyAccessor<DBTimeOfDay> dailyShipTime = new SettingPropertyAccessor("DAILY_SHIP_TIME").withConversionTo(DBTimeOfDay.class);
	private static final PropertyAccessor<Boolean> applyAddressValidation = new SettingPropertyAccessor("ADDRESS_VALIDATION_APPLY").withConversionTo(Boolean.class);
	private GeneralShippingUpdateThread shippingThread;
	protected ShippingModuleUIProvider shippingModuleUIProvider;
	
	public abstract String getShipName();
	
	public String[] getShipVias() {
		return new String[] { getShipName() };
	}
	
	/**
	 * Only the incoming value is trimmed, and case is ignored, so " ups " matches a ship via of
	 * "UPS", while a ship via stored with spaces of its own would never match; null is rejected up
	 * front.
	 */
	public boolean hasShipVia(@Nullable String shipVia) {
		if (shipVia == null) {
			return false;
		}
		
		shipVia = shipVia.trim();
		for (String moduleShipVia : getShipVias()) {
			if (shipVia.equalsIgnoreCase(moduleShipVia)) {
				return true;
			}
		}
		return false;
	}
	
	public String[] getLegacyShipNames() {
		return new String[0];
	}
	
	@Nullable
	public String getActualShipVia(Order order) {
		return getShipName();
	}
	
	public boolean canMakeLabelFor(@NotNull Order o) {
		// An unset effective ship via becomes the empty string, which matches only if the module
		// lists an empty ship via.
		return hasShipVia(CoreOrderService.getEffectiveShipVia(o).toString(""));
	}
	
	@Override
	public String getLabelTypeIdentifier() {
		return getShipName();
	}
	
	@Override
	@Nullable
	public ShipType[] getShipTypes(Order o) {
		return getAllShipTypes();
	}
	
	@Override
	@Nullable
	public abstract ShipType[] getAllShipTypes();

	@NotNull
	public ShipType[] getShipTypes(@NotNull DBString shipVia) {
		return getAllShipTypes();
	}
	
	@Override
	@NotNull
	public DeliveryConfirmationType[] getDeliveryConfirmationTypes(@NotNull OrderBox box) {
		// Modules without confirmation services offer only NOT_SET, so the caller always gets a
		// non-empty array.
		DeliveryConfirmationType[] notsetOnly = new DeliveryConfirmationType[] { DeliveryConfirmationType.NOT_SET };
		return notsetOnly;
	}
	
	@NotNull
	public ShipType getShipType(@NotNull DBString name) {
		for (ShipType shipType : getAllShipTypes()) {
			// The DBString name is compared with equals against each ShipType, and when nothing
			// matches, an unknown type carrying that name is returned instead of null.
			if (name.equals(shipType)) {
				return shipType;
			}
		}
		return ShipType.unknownWithName(name);
	}

	public GeneralShippingUpdateThread getShippingThread() {
		return shippingThread;
	}

	public void setShippingThread(GeneralShippingUpdateThread shippingThread) {
		this.shippingThread = shippingThread;
	}

	/**
	 * Starting the thread here must come before getDefaultQueueBuilder, which passes whatever
	 * thread is stored; before this call that field is still null.
	 */
	public void initializeDefaultShippingThread() {
		this.setShippingThread(new GeneralShippingUpdateThread(this));
		getShippingThread().start();
	}
	
	public void deinitializeShippingThread() {
		// The null check lets shutdown be requested for a module whose thread was never started.
		if(getShippingThread()!=null) {
			getShippingThread().shutdown();
		}
	}
	
	@Nullable
	public abstract ShippingModuleQueueBuilder getQueueBuilder();
	
	protected ShippingModuleQueueBuilder getDefaultQueueBuilder() {
		return new GeneralShippingQueueBuilder(this, getShippingThread());
	}
	
	@Override
	public String[] getPackageTypes() {
		return new String[] { "Package" };
	}
	
	@Override
	public String[] getPackageTypes(Order o) {
		return getPackageTypes();
	}
	
	/**
	 * With the default getPackageTypes, both branches yield {"Package"}, so the result is
	 * "Package"; null is returned only when a subclass gives an empty array.
	 */
	@Nullable
	public String getDefaultPackageType(@Nullable OrderBox box) {
		String[] options = null; 
		if(box != null) {
			Order order = box.getOrder();
			if(order != null) {
				options = getPackageTypes(order);
			}
		}
		if(options == null) {
			options = getPackageTypes();
		}
		
		if (options.length > 0) {
			return options[0];
		}
		return null;
	}

	public DBString getSortType(Order order) {
		return DBString.of();
	}	
	
	public DBString getStandardDefaultSortType() {
		return DBString.of(); 
	}
	
	public DBString getDefaultEntryFacility() {
		return DBString.of(); 
	}
	
	@NotNull
	public DBString getShippingPackageType(@NotNull OrderBox box) {
		DBString effectivePackageType = CoreOrderBoxService.getEffectivePackageType(box);

		Order order = box.getOrder();
        String[] options = getPackageTypes(order);
		// An effective type that the order's options accept is kept; otherwise the default is
		// used, for example "Envelope" against {"Package"} becomes "Package".
		if (CoreUtil.stringMatch(effectivePackageType.toString(""), options)) {
			return effectivePackageType;
		}
		return DBString.of(getDefaultPackageType(box));
	}

	public boolean hasTrackingWindow() {
		return false;
	}
	
	public String[] getInsuranceTypes(OrderBox orderBox) {
		return new String[] {};
	}
	
	@NotNull
	public DBString getInsuranceValueIndicator(OrderBox orderBox) {
		return DBString.of();
	}

	public void exportSecondaryDocuments(Order o, OrderBox b, File targetDir, boolean notifyUser) throws IncompleteDataException {
	}

	public boolean hasRatesSupport() {
		return false;
	}
	
	public void updateRatesFor(Order order) {
		// Callers are expected to check hasRatesSupport first, since the base class has no rate
		// source and fails outright.
		throw new UnsupportedOperationException("Plugin " + getDebugName() + " does not provide rates");
	}

	@Override
	public boolean shipImpl(Order o) throws Exception {
		return false;
	}
	
	@Nullable
	public Order.Freezer[] getOrderFreezers() {
		return null;
	}

	@Override
	public void voidImpl(Order order) throws VoidException {
		
	}
	
	/**
	 * @return the configured daily ship time, or the module default when none is set.
	 */
	@Nullable
	public DBTimeOfDay getDailyShipTime() {
		// When the stored setting is unset, the subclass default is used, which in this class is
		// itself an unset time of day.
		return dailyShipTime.getValue(this).isSet() ? dailyShipTime.getValue(this) : getDefaultDailyShipTime();
	}

	@NotNull
	protected DBTimeOfDay getDefaultDailyShipTime() {
		return DBTimeOfDay.of();
	}
	
	
	public void setDailyShipTime(DBTimeOfDay dailyShipTime) {
		this.dailyShipTime.setValue(this, dailyShipTime);
	}

	@NotNull
	public DateTime withEndOfDayTime(@NotNull DateTime original) {
		// Moves the date to one second before the ship time on the same day: with a ship time of
		// 17:00, any time on that day becomes 16:59:59.000. With no ship time set, the input is
		// returned unchanged.
		return getDailyShipTime().isSet() ? original.withHourOfDay(getDailyShipTime().getHours()).withMinuteOfHour(getDailyShipTime().getMinutes()).withSecondOfMinute(0).withMillisOfSecond(0).minusSeconds(1) : original;
	}
	
	@NotNull
	public DBLong getEffectiveFutureShipTime(Order order) {
		// Starts from the current time, which is returned as is when no cutoff applies.
		DateTime shipTime = new DateTime();
		
		if (getDailyShipTime().isSet()) {
			int hour = shipTime.getHourOfDay();
			int minute = shipTime.getMinuteOfHour();
			// At or after the cutoff the ship time rolls to the next day: with a cutoff of 15:30,
			// 15:30 gives tomorrow at 15:29:59, while 15:29 keeps the current time.
			if (hour > getDailyShipTime().getHours() || (hour == getDailyShipTime().getHours() && minute >= getDailyShipTime().getMinutes())) {
				shipTime = withEndOfDayTime(shipTime.plusDays(1));
			}
		}
		return DBLong.of(shipTime.toDate());
	}
	
	public boolean isWeightRequired() {
		return true;
	}
	
	public boolean isConfigured() {
		return true;
	}
	
	public boolean isUnknown() {
		return false;
	}
	
	@Nullable
	public Map<DBString, DBString> getContentTypeMapping() {
		return null;
	}

	public DBString getContentType(DBString contentType) {
		Map<DBString, DBString> mapping = getContentTypeMapping();
		// Content types without a mapping, or any type when the mapping is null, pass through
		// unchanged.
		return mapping != null && mapping.containsKey(contentType) ? mapping.get(contentType) : contentType;
	}
	
	/**
	 * Is this module in test mode?  Shipping plugins should operate as normal, but should generically operate against a test server (i.e. not print labels, etc)
	 * that will not validate the actual shipment in the carrier system. 
	 * @return test mode or not
	 */
	public boolean isTestMode() {
		return false;
	}
	
	@Nullable
	public OrderAddressValidator createOrderAddressValidator(Order order, boolean bypassUpdate) {
		return null;
	}	
	
	@NotNull
	public String getPendingAddressPropName() {
		return "orderPendingAddress";
	}
	
	@NotNull
	public String getBypassAddressValidationPropName() {
		return "orderBypassAddressValidation";
	}

	@Nullable
	public Boolean isApplyAddressValidation() {
		Boolean v = applyAddressValidation.getValue(this);
		// A missing setting is reported as false, so callers of this method never see null.
		return (v != null) ? v : false;
	}
	
	public void setApplyAddressValidation(Boolean v) {
		applyAddressValidation.setValue(this, v);
	}

// Accounts
	
	@Override
	@Nullable
	protected Account createAccountFromConfiguration(ModuleConfiguration configuration) {
		return new ShipperAccount(getAccountType(), this, configuration);
	}

	@Override
	@NotNull
	public Account getActiveAccount() {
		// The first account flagged active wins; otherwise the first account is used, and with no
		// accounts the NO_ACCOUNT sentinel is returned instead of null.
		List<Account> accounts = getAccounts();
		for (Account each : accounts) {
			if (each.getActiveProp()) {
				return each;
			}
		}
		return accounts.size() > 0 ? accounts.get(0) : Accounts.NO_ACCOUNT;
	}
	
	public void setActiveAccount(Account account) {
		for (Account each : getAccounts()) {
			// Accounts are compared by identity, so passing an account that is not in getAccounts
			// clears every flag and getActiveAccount then falls back to the first account.
			each.setActiveProp(each == account);
		}
	}
	
	public void showAccountSettings() {
		// Relies on a UI provider having been set through setShippingModuleUIProvider.
		getShippingModuleUIProvider().showSettingsView(this);
	}

	@Override
	public void handleLink(@NotNull String link) {
		// Any link starting with "accounts" opens the settings view, and all other links are
		// ignored.
		if(link.startsWith("accounts")) {
			showAccountSettings();
		}
	}
	
	@Nullable
	public Account getAccountByDescription(String description) {
		for(Account acc : getAccounts()){
			// Case is ignored and the first matching description wins; null means no account
			// matched.
			if(acc.getDescription().equalsIgnoreCase(description)) {
				return acc;
			}
		}
		return null;
	}
	
	@NotNull
	public DBMoney getPostageBalance(@NotNull ShipperPostageAccount account) throws Exception {
		return DBMoney.of();
	}
	
	@NotNull
	public PurchasePostageResponse purchasePostage(ShipperPostageAccount account, DBMoney amount) throws Exception {
		throw new UnsupportedOperationException();
	}
	
	public String[] getPostagePurchaseAmounts() {
		return new String[] { };
	}
	
	@Override
	@NotNull
	public DeliveryConfirmationType getDeliveryConfirmation(@NotNull OrderBox box) {
		return box.getShipOptions().getConfirmationType();
	}
	
	public boolean isHiddenPostage(Order o) {
		// An override on the order takes precedence; otherwise the active account's setting is
		// unboxed, which may come from the NO_ACCOUNT sentinel when no accounts exist.
		return o.isHiddenPostageOverride() ? o.isHiddenPostage() : (boolean)getActiveAccount().isHiddenPostage();
	}
	
	/**
	 * @param box
	 * @return true if the order box is trackable, false otherwise;
	 */
	public boolean isOrderBoxTrackable(OrderBox box) {
		return false;
	}

	public void runVerifyServicesTask() {
	}

	public ShippingModuleUIProvider getShippingModuleUIProvider() {
		return shippingModuleUIProvider;
	}

	public void setShippingModuleUIProvider(ShippingModuleUIProvider shippingModuleUIProvider) {
		this.shippingModuleUIProvider = shippingModuleUIProvider;
	}

	@Override
	public boolean verifyAndMakeWarnings(@NotNull Order o) throws ShippingModuleGeneralImpossibilityException {		
		// Warnings are produced by the UI provider, so it must be set before orders are verified.
		return getShippingModuleUIProvider().verifyAndMakeWarnings(o);
	}
	
	@Nullable
	public TrackingInformationProvider getTrackingInformationProvider() {
		return null;
	}
}
