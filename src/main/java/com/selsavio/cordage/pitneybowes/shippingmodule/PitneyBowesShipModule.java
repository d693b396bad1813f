/*
 * Connects a Pitney Bowes postage account to the host shipping-module framework for USPS labels,
 * and also acts as its tracking provider. Most operations go to one lazily created
 * PitneyBowesShipper. Settings that depend on the account, such as the default package type,
 * strict address checks and the test flags, are read from the active account at each call. A
 * failed shipment is logged, the order is voided, and the errors become console messages for that
 * order. A failed void is reported the same way, so neither method throws on failure.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.pitneybowes.BadResponseException;
import com.selsavio.cordage.pitneybowes.PitneyBowesError;
import com.selsavio.cordage.pitneybowes.PitneyBowesErrorsMap;
import com.selsavio.cordage.pitneybowes.PitneyBowesException;
import com.selsavio.cordage.pitneybowes.model.MerchantInformation;
import com.selsavio.cordage.pitneybowes.model.ScanDetails;
import com.selsavio.cordage.pitneybowes.response.TrackingResponse;
import com.selsavio.cordage.plugins.CorePluginUIManager;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.OrderAddressValidator;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleQueueBuilder;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.registration.accounts.Accounts;
import com.selsavio.cordage.tracking.DeliveryDateTime;
import com.selsavio.cordage.tracking.PackageTrackingInfo;
import com.selsavio.cordage.tracking.TrackingEvent;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.UnformattedImage;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBTimeOfDay;
import com.selsavio.cordage.voiding.VoidException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PitneyBowesShipModule extends ShippingModule implements TrackingInformationProvider {


	private static Logger log = Logger.getLogger(PitneyBowesShipModule.class);
	private static final Logger trace = Logger.getLogger("trace");
	private static final String PITNEY_BOWES = "Pitney Bowes";
	/**
	 * Created on first use by getShipper and then shared by every delegating method, so all of
	 * them talk to the same shipper instance.
	 */
	private PitneyBowesShipper pbShipper;

	public PitneyBowesShipModule() {
		// The UI provider is set up in the constructor, so it exists before initialize runs.
		shippingModuleUIProvider = new PitneyBowesShipModuleUI(new PitneyBowesShippingModuleRules());
	}

	@Override
	public boolean initialize() {
		pluginUI = new CorePluginUIManager();
		// The default shipping thread is started before the superclass initializes, and the
		// superclass result becomes this method's result.
		initializeDefaultShippingThread();
		return super.initialize();
	}

	@Override
	public void deinitialize() {
		// The shipping thread is stopped before the superclass deinitializes, which reverses the
		// order used in initialize.
		deinitializeShippingThread();
		super.deinitialize();
	}

	@NotNull
	public PitneyBowesShipper getShipper() {
		// Double-checked creation: the field is read once into a local for the fast path, then
		// read again under a lock on the PitneyBowesShipper class, so two racing callers cannot
		// both build a shipper.
		PitneyBowesShipper shipper = pbShipper;
		if (shipper == null) {
			synchronized (PitneyBowesShipper.class) {
				shipper = pbShipper;
				if (shipper == null) {
					pbShipper = shipper = new PitneyBowesShipper(this);
				}
			}
		}
		return shipper;
	}

	@Override
	@NotNull
	public ShipType[] getAllShipTypes() {
		return PitneyBowesShipType.all;
	}

	@Override
	@NotNull
	public String[] getPackageTypes() {
		return getShipper().getPackageTypes();
	}

	@Override
	@NotNull
	public String[] getPackageTypes(@NotNull Order order) {
		return getShipper().getPackageTypes(order);
	}

	@Override
	@NotNull
	public String getDefaultPackageType(@NotNull OrderBox box) {
		// The account's preferred type wins only when CoreUtil.stringMatch finds it among the
		// options; otherwise the first option is used. For options {"A","B"}, preference "B" gives
		// "B" and preference "C" gives "A".
		String[] options = getPackageTypes();
		String preference = getPitneyBowesAccount().getDefaultPackageType();
		if (CoreUtil.stringMatch(preference, options)) {
			return preference;
		}
		return options.length > 0 ? options[0] : null;
	}

	@Override
	@NotNull
	public String getName() {
		return "USPS Pitney Bowes Shipper";
	}

	@Override
	@NotNull
	public String getDescription() {
		return "Creates USPS shipping labels with postage through a Pitney Bowes account.";
	}

	@Override
	@NotNull
	public String getShipName() {
		return PITNEY_BOWES;
	}

	@Override
	public boolean hasRatesSupport() {
		return true;
	}

	@Override
	public boolean hasTrackingWindow() {
		return true;
	}

	@Override
	@NotNull
	public UnformattedImage makeLabel(@NotNull OrderBox box, int dpi) throws IncompleteDataException {
		// The label is read back as Base64 text stored on the box and decoded to raw image bytes,
		// so a box with no stored label raises IncompleteDataException instead of printing.
		PitneyBowesOrderBox orderBox = new PitneyBowesOrderBox(box);
		String label = orderBox.getLabel();
		if (label == null || label.length() == 0) {
			throw new IncompleteDataException("No label has been generated.");
		}

		UnformattedImage sourceImageLabel = new UnformattedImage(Base64.base64Decode(label));
		return sourceImageLabel;
	}

	@Override
	@NotNull
	public String getDebugName() {
		return "Pitney Bowes Shipping Module V1";
	}

	@Override
	public boolean isConfigured() {
		return getPitneyBowesAccount().isConfigured();
	}

	@NotNull
	@Override
	public AccountType getAccountType() {
		return PitneyBowesAccount.PITNEYBOWES_ACCOUNT_TYPE;
	}

	@NotNull
	@Override
	protected Account createAccountFromConfiguration(@NotNull final ModuleConfiguration configuration) {
		return new PitneyBowesAccount(this, configuration);
	}

	/**
	 * Returns the active account, or the placeholder account when no account is active.
	 *
	 * @return PitneyBowesAccount
	 */
	@NotNull
	public PitneyBowesAccount getPitneyBowesAccount() {
		Account activeAccount = getActiveAccount();
		// NO_ACCOUNT is compared by identity. Any other active account is cast, because
		// createAccountFromConfiguration builds PitneyBowesAccount instances.
		return (activeAccount != Accounts.NO_ACCOUNT) ? (PitneyBowesAccount) activeAccount : NoPitneyBowesAccount.getInstance();
	}

	@Nullable
	@Override
	public PackageTrackingInfo[] retrieveTrackingInformation(@NotNull String[] trackingNumbers, @NotNull Long[] orderIds)
			throws Exception {
		// trackingNumbers and orderIds are walked in parallel by index, so orderIds must be at
		// least as long. Each number makes one service call, and an exception from any call ends
		// the whole batch.
		List<PackageTrackingInfo> infos = new ArrayList<>();
		for (int i = 0; i < trackingNumbers.length; i++) {
			// The service is picked per call from the active account's test-environment flag, so
			// setTestEnvironment takes effect on the next lookup.
			TrackingResponse response = getShipper().getService(isTestEnvironment()).getTracking(trackingNumbers[i]);
			PackageTrackingInfo info = new PackageTrackingInfo();
			info.setTrackingNumber(DBString.of(response.trackingNumber));
			// An actual delivery date takes priority over an estimate. When neither is set, no
			// delivery date is recorded.
			if (response.deliveryDate != null && response.deliveryDate.isSet()) {
				info.setDeliveryDateTime(new DeliveryDateTime("Delivered", response.deliveryDate.asDateTimeForce().toDate()));
			} else if (response.estimatedDeliveryDate != null && response.estimatedDeliveryDate.isSet()) {
				info.setDeliveryDateTime(new DeliveryDateTime("Estimated Delivery", response.estimatedDeliveryDate.asDateTimeForce().toDate()));
			}
			if (response.scanDetailsList != null) {
				for (ScanDetails scan : response.scanDetailsList) {
					TrackingEvent event = new TrackingEvent();
					event.setStatus(scan.ScanDescription);
					// Missing parts become empty strings around the joining space. A scan with
					// only a date gives "date " and a scan with neither gives " ".
					event.setDate((scan.eventDate == null ? "" : scan.eventDate.dateString()) + " " + (scan.eventTime == null ? "" : scan.eventTime.toString("")));
					event.setAddress(scan.eventCity + ", " + scan.eventStateorProvince + " " + scan.postalCode);
					info.addTrackingEventTemplate(event);
				}
			}
			// The order is looked up by primary key. If none is found, the info keeps only the
			// tracking data taken from the response.
			Order order = OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(orderIds[i]);
			if (order != null) {
				info.fillFromOrder(order);
			}
			infos.add(info);
		}
		return infos.toArray(new PackageTrackingInfo[0]);
	}

	@Override
	public TrackingInformationProvider getTrackingInformationProvider() {
		return this;
	}

	@NotNull
	@Override
	public ShippingModuleQueueBuilder getQueueBuilder() {
		return getDefaultQueueBuilder();
	}

	@Override
	public OrderAddressValidator createOrderAddressValidator(Order order, boolean bypassUpdate) {
		// The account's strict-validation flag is inverted before it is passed as the verifier's
		// second argument.
		return getShipper().getAddressVerifier().getOrderValidator(order, !getPitneyBowesAccount().isStrictAddressValidation());
	}

	@Override
	public String[] getInsuranceTypes(OrderBox orderBox) {
		return new String[]{PitneyBowesOrderBox.INSURANCE_TYPE_NAME};
	}

	@Override
	public ShipType[] getShipTypes(Order order) {
		return getShipper().getShipTypes(order);
	}

	@Override
	public boolean shipImpl(@NotNull Order order) throws Exception {
		try {
			// On success the shipper's result is returned unchanged. Every exception is handled
			// below and the method then returns false, so callers see failure as false, not as an
			// exception.
			return getShipper().shipImpl(order);
		} catch (Exception ex) {
			log.error(String.format("Pitney Bowes shipment failed. Order %s", order), ex);
			// The order is voided first so a partly completed shipment is undone. voidImpl reports
			// its own failures to the console, so they cannot replace the original error.
			voidImpl(order);
			// Example: a wrapper exception whose cause is a PitneyBowesException uses that cause,
			// and a PitneyBowesException thrown directly uses itself. Anything else falls through
			// to the generic message.
			Throwable thr = ex.getCause();
			if(ex instanceof PitneyBowesException){
				thr = ex;
			}
			if(thr instanceof PitneyBowesException){
				PitneyBowesException pbException = (PitneyBowesException) thr;
				// Each error carried by the exception becomes its own console message, translated
				// through PitneyBowesErrorsMap.
				for (PitneyBowesError error: pbException.getErrors()) {
					MessageConsoleProvider.getInstance().getMessageConsole()
							.addShipErrorMessage(order, PitneyBowesErrorsMap.getAdaptedErrorMsg(error));
				}
			}else{
				MessageConsoleProvider.getInstance().getMessageConsole()
						.addShipErrorMessage(order, String.format("Unexpected error when shipping order. %s",ex.getMessage()));
			}
		}

		return false;
	}

	@Override
	public void voidImpl(@NotNull Order order) throws VoidException {
		try {
			getShipper().voidImpl(order);
		} catch (VoidException voidEx) {
			log.error(voidEx);
			// A generic "Unable to void." message is always posted first. Mapped details are added
			// only when the cause is a PitneyBowesException.
			MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorMessage(order, "Unable to void.");
			Throwable thr = voidEx.getCause();
			if (thr instanceof PitneyBowesException) {
				PitneyBowesException pbVoidException = (PitneyBowesException) thr;
				for (PitneyBowesError error: pbVoidException.getErrors()) {
					MessageConsoleProvider.getInstance().getMessageConsole()
							.addShipErrorMessage(order, PitneyBowesErrorsMap.getAdaptedErrorMsg(error));
				}
			}
		} catch (Exception ex) {
			// Other exceptions produce a single generic message. Nothing is rethrown from either
			// catch branch.
			log.error(ex);
			MessageConsoleProvider.getInstance().getMessageConsole()
					.addShipErrorMessage(order, String.format("Unexepcted error when voiding order. %s", ex.getMessage()));
		}
	}

	@Override
	public void updateRatesFor(@NotNull Order order) {
		getShipper().updateRatesFor(order);
	}

	@Override
	@NotNull
	public DeliveryConfirmationType getDeliveryConfirmation(final OrderBox box) {
		return getShipper().getDeliveryConfirmation(box);
	}

	@Override
	@NotNull
	public DeliveryConfirmationType[] getDeliveryConfirmationTypes(@NotNull final OrderBox box) {
		return getShipper().getDeliveryConfirmationTypes(box);
	}

	@Override
	public boolean isTestMode() {
		// The test flags are not cached; each call reads the current active account.
		return getActiveAccount().isTestMode();
	}

	public boolean isTestEnvironment() {
		return getActiveAccount().isTestEnvironment();
	}

	public void setTestEnvironment(boolean isTestEnvironment) {
		// The flag is written to the active account, so a change of account also changes the value
		// isTestEnvironment reports.
		getActiveAccount().setTestEnvironment(isTestEnvironment);
	}

	@NotNull
	@Override
	public DBMoney getPostageBalance(@NotNull ShipperPostageAccount account) throws Exception {
		return getShipper().getPostageBalance(account);
	}

	@NotNull
	public MerchantInformation getRegisteredMerchant(@NotNull ShipperPostageAccount account) throws BadResponseException, PitneyBowesException {
		return getShipper().getRegisteredMerchant(account);
	}

	@NotNull
	public static String getSignUpLink(boolean isTestEnvironment) {
		return PitneyBowesShipper.getSignUpLink(isTestEnvironment);
	}

	@NotNull
	@Override
	public DBTimeOfDay getDefaultDailyShipTime() {
		// Default daily ship time is 14:00:00.
		return DBTimeOfDay.of(14, 0, 0);
	}

	@Override
	public String getTrackingInformationProviderName() {
		return PITNEY_BOWES;
	}

	@Override
	public String getNotice() {
		return "";
	}
}
