/*
 * Provides one shared shipping module that reports itself as unknown and unconfigured, answers
 * every query with an empty, false or null result, and throws UnsupportedOperationException for
 * every operation that would label, ship, void, export, validate addresses, set the ship time or
 * manage accounts. getInstance creates the single instance lazily. The constructor builds the
 * plugin UI and shipping-module UI through the default factory providers. Callers can test
 * isUnknown, isConfigured, hasAccount or canMakeLabelFor first and so never reach a method that
 * throws.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.util.UnformattedImage;
import com.selsavio.cordage.util.dbtypes.DBTimeOfDay;
import com.selsavio.cordage.voiding.VoidException;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills in for a shipping module that is unknown to truShip. Provides limited
 * capabilities for managing the data of an order but cannot do anything within
 * the shipping procedure.
 *
 */
public class UnknownShippingModule extends ShippingModule {

	/**
	 * Holds the single lazily created instance; it is written only inside the synchronized block
	 * of getInstance.
	 */
	private static UnknownShippingModule _instance;

	@NotNull
	public static UnknownShippingModule getInstance() {
		// Reads the field once into a local so that, once the instance exists, the call returns
		// without taking the class lock.
		UnknownShippingModule r = _instance;
		if (r == null) {
			synchronized (UnknownShippingModule.class) {
				// Checked again under the lock because another thread may have created the
				// instance between the first check and acquiring the lock; without this second
				// check two instances could be built.
				if (_instance == null) {
					_instance = new UnknownShippingModule();
				}
				// Re-read under the lock so this thread returns whichever instance ended up in the
				// field, its own or another thread's.
				r = _instance;
			}
		}
		return r;
	}

	/**
	 * Private so that the only way to obtain an instance is getInstance.
	 */
	private UnknownShippingModule() {
		pluginUI = DefaultPluginUIFactoryProvider.getInstance().getShippingModuleUIFactory().makePluginUI(this);

		// The shipping UI is built with null for its first two arguments and a new
		// ShippingModuleRules, while the plugin UI above receives this module itself.
		shippingModuleUIProvider = DefaultShippingModuleUIFactoryProvider.getInstance().getShippingModuleUIFactory().makeShippingModuleUI(null, null, new ShippingModuleRules());
	}

	@Override
	public boolean isUnknown() {
		return true;
	}

	@Override
	@NotNull
	public String getShipName() {
		return "Unknown";
	}

	@Override
	@NotNull
	public ShipType[] getAllShipTypes() {
		// No ship types, ship vias, legacy names or package types exist, so each of these getters
		// returns a zero-length array rather than null, honouring its @NotNull contract.
		return new ShipType[0];
	}

	@Override
	@NotNull
	public ShippingModuleQueueBuilder getQueueBuilder() {
		// Throws rather than returning a builder, even though the method is declared @NotNull.
		throw new UnsupportedOperationException(
				"Not allowed for UnknownShippingModule!");
	}

	@Override
	@NotNull
	public UnformattedImage makeLabel(@NotNull OrderBox box, int dpi)
			throws IncompleteDataException {
		throw new UnsupportedOperationException(
				"Not allowed for UnknownShippingModule!");
	}

	@Override
	@NotNull
	public String getDebugName() {
		// Appends the inherited getVersion value after the letter V, e.g. a version of 3 gives
		// "Unknown Shipping Module V3".
		return "Unknown Shipping Module V" + getVersion();
	}

	@Override
	@NotNull
	public String[] getShipVias() {
		return new String[0];
	}

	@Override
	public boolean hasShipVia(String shipVia) {
		return false;
	}

	@Override
	@NotNull
	public String[] getLegacyShipNames() {
		return new String[0];
	}

	@Override
	public boolean canMakeLabelFor(Order o) {
		// Always false, matching makeLabel, which throws; callers that check this first never
		// reach makeLabel.
		return false;
	}

	@Override
	@NotNull
	public String[] getPackageTypes() {
		return new String[0];
	}

	@Override
	@Nullable
	public String getDefaultPackageType(OrderBox box) {
		// With no package types there is no default, so callers must handle null here.
		return null;
	}

	@Override
	public void exportSecondaryDocuments(Order o, OrderBox b, File targetDir, boolean notifyUser)
			throws IncompleteDataException {
		throw new UnsupportedOperationException(
				"Not allowed for UnknownShippingModule!");
	}

	@Override
	public boolean shipImpl(Order o) throws Exception {
		throw new UnsupportedOperationException(
				"Not allowed for UnknownShippingModule!");
	}

	@Override
	public void voidImpl(Order order) throws VoidException {
		throw new UnsupportedOperationException(
				"Not allowed for UnknownShippingModule!");
	}

	@Override
	public void setDailyShipTime(DBTimeOfDay dailyShipTime) {
		throw new UnsupportedOperationException(
				"Not allowed for UnknownShippingModule!");
	}

	@Override
	public boolean isConfigured() {
		// Always unconfigured, so code gated on configuration skips the shipping operations below
		// that throw.
		return false;
	}

	@Override
	@NotNull
	public OrderAddressValidator createOrderAddressValidator(Order order, boolean bypassUpdate) {
		throw new UnsupportedOperationException(
				"Not allowed for UnknownShippingModule!");
	}

	@Override
	@NotNull
	public Boolean isApplyAddressValidation() {
		// Returns FALSE rather than null to keep the @NotNull contract, even though the matching
		// setter throws.
		return Boolean.FALSE;
	}

	@Override
	public void setApplyAddressValidation(Boolean v) {
		throw new UnsupportedOperationException(
				"Not allowed for UnknownShippingModule!");
	}

	@Override
	public boolean hasAccount() {
		// Always false, so callers that check for an account skip the account methods below, each
		// of which throws.
		return false;
	}

	@Override
	@NotNull
	protected Account createAccountFromConfiguration(ModuleConfiguration configuration) {
		throw new UnsupportedOperationException(
				"Not allowed for UnknownShippingModule!");
	}

	@Override
	@NotNull
	public Account createEmptyAccount() {
		throw new UnsupportedOperationException(
				"Not allowed for UnknownShippingModule!");
	}

	@Override
	public void removeAccount(Account account) {
		throw new UnsupportedOperationException(
			"Not allowed for UnknownShippingModule!");
	}

	@Override
	public void setActiveAccount(Account account) {
		throw new UnsupportedOperationException(
			"Not allowed for UnknownShippingModule!");
	}

	@Override
	public void showAccountSettings() {
		throw new UnsupportedOperationException(
			"Not allowed for UnknownShippingModule!");
	}

}
