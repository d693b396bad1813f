package com.selsavio.cordage.express1;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.endicia.EndiciaMailpieceShape;
import com.selsavio.cordage.express1.ws.Express1StampsWebserviceImpl;
import com.selsavio.cordage.flaterateselect.FlatRateSelectShipper;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.CoreShippingModuleUI;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.OrderAddressValidator;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.shipping.PurchasePostageResponse;
import com.selsavio.cordage.stamps.StampsShipModule;
import com.selsavio.cordage.stamps.ws.StampsWebservice;
import com.selsavio.cordage.util.UnformattedImage;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.voiding.VoidException;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Express 1: USPS labels with postage through Express 1, on the Stamps.com module. Each account is on one of Express 1's
 * backends: the Stamps-style one goes the inherited Stamps.com way (Express 1's SDCV32 service), the Endicia-style one
 * through an Endicia shipper on Express 1's label service. The module is also the Flat Rate Select shipper whose cubic
 * rate Stamps.com and Endicia rates offer.
 */
public class Express1ShipModule extends StampsShipModule implements FlatRateSelectShipper {
	public static final String EXPRESS_1 = "Express 1";

	/**
	 * Both shippers live as long as the module. getShipper picks one on every call from the active
	 * account, so a changed backend or active account applies at once.
	 */
	@NotNull
	private final Express1StampsShipper stampsShipper = new Express1StampsShipper(this);
	@NotNull
	private final Express1EndiciaShipper endiciaShipper = new Express1EndiciaShipper(this);
	private Express1Insurance insurance;

	@Override
	public String getDebugName() {
		return "Express 1 Shipping Module " + getVersion();
	}

	@Override
	public String getDescription() {
		return "Enables the Express 1 ship via.";
	}

	@Override
	public String getName() {
		return "Express 1 Shipper";
	}

	@Override
	public String getNameForTitles() {
		return EXPRESS_1;
	}

	@Override
	public String getShipName() {
		return EXPRESS_1;
	}

	@Override
	public AccountType getAccountType() {
		return Express1Account.EXPRESS1_ACCOUNT_TYPE;
	}

	@Override
	protected Account createAccountFromConfiguration(ModuleConfiguration configuration) {
		return new Express1Account(configuration, this);
	}

	@NotNull
	@Override
	protected StampsWebservice createStampsWebserviceInstance(boolean isTestEnvironment) {
		return new Express1StampsWebserviceImpl(isTestEnvironment);
	}

	/**
	 * @return true when the active account is on Express 1's Endicia-style backend
	 */
	public boolean isEndiciaBackend() {
		return isEndicia(getStampsAccount());
	}

	/**
	 * A null account, or one of another type, counts as the Stamps-style backend.
	 */
	private static boolean isEndicia(@Nullable Account account) {
		return account instanceof Express1Account && ((Express1Account) account).isEndicia();
	}

	/**
	 * @return whether the box has a label of the Endicia-style backend
	 */
	private static boolean hasEndiciaLabel(@NotNull OrderBox box) {
		// Voiding and labels follow this property of the box, not the active account. A label is
		// therefore voided and redrawn by the backend that made it, even after the account moved.
		return box.hasCustom("_ENDICIA_LABEL");
	}

	@NotNull
	private Express1Shipper getShipper() {
		return isEndiciaBackend() ? endiciaShipper : stampsShipper;
	}

	@Override
	public ShipType[] getAllShipTypes() {
		return getShipper().getAllShipTypes();
	}

	@Override
	public ShipType[] getShipTypes(@NotNull Order o) {
		return getShipper().getShipTypes(o);
	}

	@Override
	public Map<? extends ShipType, List<String>> getPackageTypesPerShipType() {
		// This is the same table on both backends: the Stamps-style shipper's.
		return Express1StampsShipper.packageTypesPerShipType;
	}

	@Override
	@NotNull
	public String[] getPackageTypes(@NotNull Order o) {
		return isEndiciaBackend() ? endiciaShipper.getPackageTypes(o) : super.getPackageTypes(o);
	}

	@Override
	public String[] getPackageTypes() {
		return getShipper().getPackageTypes();
	}

	/**
	 * @return on the Endicia-style backend the first Endicia package type of the order's service (Parcel for Flat Rate
	 * Select, which has none), as Express 1's label service takes Endicia's mail piece shapes; else the Stamps.com
	 * account's default
	 */
	@Override
	public String getDefaultPackageType(OrderBox box) {
		if (!isEndiciaBackend()) {
			return super.getDefaultPackageType(box);
		}
		// Without a box or its order, the package types of all ship types are used.
		String[] options = box != null && box.getOrder() != null ? getPackageTypes(box.getOrder()) : getPackageTypes();
		return options.length > 0 ? options[0] : EndiciaMailpieceShape.Parcel.toString();
	}

	@Override
	@NotNull
	public DeliveryConfirmationType getDeliveryConfirmation(@NotNull OrderBox box) {
		return isEndiciaBackend() ? endiciaShipper.getDeliveryConfirmation(box) : super.getDeliveryConfirmation(box);
	}

	@Override
	public DeliveryConfirmationType[] getDeliveryConfirmationTypes(OrderBox box) {
		return getShipper().getDeliveryConfirmationTypes(box);
	}

	@Override
	@Nullable
	public OrderAddressValidator createOrderAddressValidator(Order order, boolean bypassUpdate) {
		// Null means no address validation, and callers must handle it.
		return isEndiciaBackend() ? null : super.createOrderAddressValidator(order, bypassUpdate);
	}

	@Override
	public void updateRatesFor(@NotNull Order order) {
		if (isEndiciaBackend()) {
			endiciaShipper.updateRatesFor(order, getStampsAccount());
		} else {
			super.updateRatesFor(order);
		}
	}

	@Override
	public boolean shipImpl(@NotNull Order order) throws Exception {
		return isEndiciaBackend() ? endiciaShipper.shipImpl(order) : super.shipImpl(order);
	}

	@Override
	public void voidImpl(@NotNull Order order) throws VoidException {
		// An order without boxes goes the Stamps.com way. Only the first box is checked, so all
		// boxes of an order are taken to come from one backend.
		if (order.getBoxes().length > 0 && hasEndiciaLabel(order.getBoxes()[0])) {
			endiciaShipper.voidImpl(order);
		} else {
			super.voidImpl(order);
		}
	}

	@Override
	@NotNull
	public UnformattedImage makeLabel(@NotNull OrderBox box, int dpi) throws IncompleteDataException {
		return hasEndiciaLabel(box) ? endiciaShipper.makeLabel(box, dpi) : super.makeLabel(box, dpi);
	}

	@Override
	@NotNull
	public DBMoney getPostageBalance(@NotNull ShipperPostageAccount account) throws Exception {
		// The given account's backend decides, not the active account's, so the balance of an
		// inactive account comes from its own server.
		return isEndicia(account) ? endiciaShipper.getPostageBalance(account) : super.getPostageBalance(account);
	}

	@Override
	public PurchasePostageResponse purchasePostage(ShipperPostageAccount account, @NotNull DBMoney amount) throws Exception {
		return isEndicia(account) ? endiciaShipper.purchasePostage(account, amount) : super.purchasePostage(account, amount);
	}

	@Override
	public boolean isFlatRateConfigured() {
		// Flat Rate Select is offered on either backend as soon as the module is configured.
		return isConfigured();
	}

	@Override
	@Nullable
	public Rate getFlatRateSelectRate(OrderBox box) {
		return getShipper().getFlatRateSelectRate(box);
	}

	/**
	 * Initializes as the Stamps.com module, with Express 1's rules; registers the Express 1 insurance and moves the
	 * accounts kept on the wrong backend.
	 */
	@Override
	public boolean initialize() {
		boolean initialized = super.initialize();
		// This is set after super.initialize(), so Express 1's rules replace whatever the
		// Stamps.com module set.
		shippingModuleUIProvider = new CoreShippingModuleUI(new Express1ShipModuleRules());
		// deinitialize unregisters this insurance, so deinitialize has to follow a run of
		// initialize.
		insurance = new Express1Insurance(this);
		insurance.register();
		// This runs as a background task about a second later, so initialize does not wait on it.
		new Issue4084FixExpress1AccountBackendsTask(this).asBackgroundTask().schedule(1000);
		return initialized;
	}

	@Override
	public void deinitialize() {
		insurance.unregister();
		super.deinitialize();
	}
}
