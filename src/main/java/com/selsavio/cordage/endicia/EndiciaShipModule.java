/*
 * Connects USPS label printing through an Endicia account to the application's shipping-module
 * framework. Most work is handed to one EndiciaShipper, built in the constructor with a factory
 * that makes an EndiciaService per postage account. This class adds routing between its two ship
 * vias, the lookup of the active account, and error handling around shipping. initialize must run
 * before getQueueBuilder, because it creates and starts the update thread the queue builder
 * receives, and it schedules a postage-balance fetch per account. Shipping sends each visible box
 * in turn, retries once after an auto-buy when funds run short, and tries to void the order if any
 * box fails.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.endicia.ws.EndiciaService;
import com.selsavio.cordage.endicia.ws.EndiciaServiceBase;
import com.selsavio.cordage.flaterateselect.FlatRateSelectTypes;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.EndiciaShipModuleRules;
import com.selsavio.cordage.plugins.GeneralShippingQueueBuilder;
import com.selsavio.cordage.plugins.GeneralShippingUpdateThread;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.plugins.PluginManagerProvider;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleQueueBuilder;
import com.selsavio.cordage.plugins.ShippingModuleUIProvider;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.registration.accounts.Accounts;
import com.selsavio.cordage.shipping.PurchasePostageResponse;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.updater.UpdateTask;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.UnformattedImage;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBTimeOfDay;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EndiciaShipModule extends ShippingModule implements EndiciaIntegratedFormSupport {
    private static Logger log = Logger.getLogger(EndiciaShipModule.class);
    private static final Logger trace = Logger.getLogger("trace");
    
    private static final String ENDICIA = "Endicia";
    private static final String INTERNATIONAL_CONSOLIDATOR = "International Consolidator";
    public static final String NEW_SIGNUP_CONTRACT_ID = "CID32271";
    /**
     * Cached result of instance(); stays null until a registered plugin of this class is found.
     */
    private static EndiciaShipModule instance = null;
    
    private final EndiciaShipper endiciaShipper;
	/**
	 * Stays null until initialize runs, so a queue builder made earlier receives null.
	 */
	private GeneralShippingUpdateThread updateThread;
    
    public EndiciaShipModule() {
        super();
        // The factory lets the shipper create a service for whichever postage account it is
        // handed, rather than binding to one account at construction.
        endiciaShipper = new EndiciaShipper(new EndiciaServiceFactory() {
             @NotNull
             public EndiciaServiceBase createEndiciaService(@NotNull ShipperPostageAccount account) {
                 return new EndiciaService(account);
             }
        }, this);
    }
    
    /**
     * Scans the plugin manager's plugins and caches the first EndiciaShipModule found. The cache
     * is set only on a match, so if none is registered this returns null and scans again on the
     * next call.
     */
    public static EndiciaShipModule instance() {
        if( instance == null ) {
            for(Plugin plugin: PluginManagerProvider.getInstance().getPluginManager().getPlugins()) {
                if( plugin instanceof EndiciaShipModule ) {
                    instance = (EndiciaShipModule) plugin;
                    break;
                }
            }
        }
        return instance;
    }
    
    public String getName() {
        return "USPS Endicia Shipper";
    }
    
    public String getDescription() {
        return "Creates USPS shipping labels with postage through an Endicia account.";
    }
    
    public String getShipName() {
        return ENDICIA;
    }
    
    @Override
    public String[] getLegacyShipNames() {
        return new String[] {"USPS"};
    }
    
    /**
     * Both vias route to this module; the consolidator gets its own fixed ship-type list in
     * getShipTypes.
     */
    public String[] getShipVias() {
        return new String[] {ENDICIA, INTERNATIONAL_CONSOLIDATOR};
    }

	@Override
	public DBString getSortType(Order order) {
		return endiciaShipper.getSortType(order);
	}

    @Override
    public DBString getDefaultEntryFacility() {
        return DBString.of(getEndiciaAccount().getDefaultEntryFacility());
    }

    /**
     * Returns the canonical casing of either known via when the effective via matches
     * case-insensitively, so "endicia" becomes "Endicia". Any other via is returned as its own
     * text through toString(null), which may be null.
     */
    @Nullable
    public String getActualShipVia(Order order) {
        if (INTERNATIONAL_CONSOLIDATOR.equalsIgnoreCase(CoreOrderService.getEffectiveShipVia(order).toString())) return INTERNATIONAL_CONSOLIDATOR;
        if (ENDICIA.equalsIgnoreCase(CoreOrderService.getEffectiveShipVia(order).toString())) return ENDICIA;
        return CoreOrderService.getEffectiveShipVia(order).toString(null);
    }
    
    public boolean canMakeLabelFor(Order o) {
        // True if the order ships via Endicia or the International Consolidator,
        // or its first box already has an Endicia label.
        String shipVia = CoreOrderService.getEffectiveShipVia(o).toString();
        return ENDICIA.equalsIgnoreCase(shipVia) ||
            INTERNATIONAL_CONSOLIDATOR.equalsIgnoreCase(shipVia) ||
            (o.getBoxes().length > 0 && o.getBoxes()[0].hasCustom("_ENDICIA_LABEL"));
    }
    
    /**
     * Consolidator orders always get the fixed consolidatorTypes; every other order is decided by
     * the shipper from the order itself.
     */
    public ShipType[] getShipTypes(Order o) {
        if( INTERNATIONAL_CONSOLIDATOR.equalsIgnoreCase(CoreOrderService.getEffectiveShipVia(o).toString()) )
            return EndiciaShipType.consolidatorTypes;
        return endiciaShipper.getShipTypes(o);
    }
    
    @Override
	public ShipType[] getAllShipTypes() {
		return endiciaShipper.getAllShipTypes();
	}
    
	@Override
	@NotNull
	public ShipType[] getShipTypes(@NotNull DBString shipVia) {
		if( INTERNATIONAL_CONSOLIDATOR.equalsIgnoreCase(shipVia.toString()) )
			return EndiciaShipType.consolidatorTypes;
	    ShipType[] endiciaShiptypes = ShipType.join(EndiciaShipType.domesticTypes, EndiciaShipType.internationalTypes);
	    return ShipType.join(endiciaShiptypes, FlatRateSelectTypes.FLAT_RATE_SELECT);
	}

    @NotNull
    public UnformattedImage makeLabel(@NotNull OrderBox box, int dpi) throws IncompleteDataException {
        return endiciaShipper.makeLabel(box, dpi);
    }
    
    public ShippingModuleQueueBuilder getQueueBuilder() {
        return new GeneralShippingQueueBuilder(this, updateThread);
    }
    
    @Override
	public String getDebugName() {
		return "Endicia Shipping Module V" + getVersion();
	}

	@Override
	public boolean isConfigured() {
		return getEndiciaAccount().isConfigured();
	}
	
	@Override
	public AccountType getAccountType() {
		return EndiciaAccount.ENDICIA_ACCOUNT_TYPE;
	}
	
	@Override
	protected Account createAccountFromConfiguration(ModuleConfiguration configuration) {
		return new EndiciaAccount(this, configuration);
	}
	
	/**
	 * Falls back to the NoEndiciaAccount singleton when no account is active, so callers such as
	 * isConfigured and getDefaultEntryFacility always get a non-null account.
	 */
	@NotNull
	public EndiciaAccount getEndiciaAccount() {
		Account activeAccount = getActiveAccount();
		return activeAccount != Accounts.NO_ACCOUNT ? (EndiciaAccount)activeAccount : NoEndiciaAccount.getInstance();
	}
	
    /**
     * The plugin UI is built and the update thread started before the base class initializes.
     * Every account is cast to EndiciaAccount, so a different account type here would throw
     * ClassCastException. Each balance fetch is scheduled with a delay of 1000 in whatever unit
     * schedule uses.
     */
    public boolean initialize() {
    	pluginUI = EndiciaPluginUIFactoryProvider.getInstance().getPluginUIFactory().makePluginUI(this);
    	updateThread = new GeneralShippingUpdateThread(this);
    	updateThread.start();
    	for (Account account: getAccounts()) {
			final RetrievePostageBalanceTask retrievePostageBalance = new RetrievePostageBalanceTask((EndiciaAccount)account);
			retrievePostageBalance.schedule(1000);
		}
        return super.initialize();
    }
    
    public UpdateTask[] getUpdateTasks() {
        return new UpdateTask[0];
    }

    /**
     * The box is ignored; every box is offered the same single insurance type.
     */
    public String[] getInsuranceTypes(OrderBox orderBox) {
        return new String[] { "Endicia Insurance" };
    }
    
    /**
     * Any exception from any box is logged, shown on the message console for the order, and
     * followed by an attempt to void the order. The method then returns false instead of
     * rethrowing, despite its throws clause.
     */
    @Override
    public boolean shipImpl(@NotNull Order order) throws Exception {
        try {
            shipAllVisibleBoxes(order);
            return true;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorMessage(order, e.getMessage());
            tryToVoidOrder(order);
            return false;
        }
    }

	/**
	 * Boxes go out in order, and the first failure that is not recovered stops the rest. Each
	 * attempt builds a new EndiciaService for the account active at that moment. On a funds
	 * shortage the box is retried once, and only if tryTriggerAutoBuy reports success; a second
	 * failure propagates as is. For a destination the service can't reach, the message names the
	 * service when exactly one is selected; otherwise the original exception is rethrown.
	 */
	private void shipAllVisibleBoxes(@NotNull Order order) throws Exception {
		for(OrderBox box : order.getVisibleBoxes()) {
             try {
                 new EndiciaService(getEndiciaAccount()).ship(box);
             } catch (EndiciaException e) {
                 if( e.isNotEnoughFundsError() && getEndiciaAccount().tryTriggerAutoBuy() ) {
                     new EndiciaService(getEndiciaAccount()).ship(box);
                 } else if ( e.isServiceNotAvailableToDestinationError() ) {
                     final EndiciaOrderBox endiciaOrderBox = new EndiciaOrderBox(box);
                     final ArrayList<String> selectedServices = endiciaOrderBox.getSelectedServicesDescriptions();
                     if (selectedServices.size() == 1) throw new EndiciaException(selectedServices.get(0) + " is not available in this configuration.");
                     else throw e;
                 } else {
                     throw e;
                 }
             }
		}
	}

	/**
	 * A void failure is logged and reported as "Unable to void" but not rethrown, so shipImpl
	 * still returns false. This uses the shipper's two-argument voidImpl with the current account,
	 * unlike the public voidImpl below.
	 */
	private void tryToVoidOrder(Order order) {
		try {
			endiciaShipper.voidImpl(order, getEndiciaAccount());
		} catch (VoidException ex) {
			log.error(ex.getMessage(), ex);
			MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorMessage(order, "Unable to void");
		}
	}
 
    public void voidImpl(@NotNull Order o) throws VoidException {
        endiciaShipper.voidImpl(o);
    }
    
    @Override
    public String[] getPackageTypes() {
    	return endiciaShipper.getPackageTypes();
    }

    @NotNull
	@Override
    public String[] getPackageTypes(@NotNull Order o) {
        return endiciaShipper.getPackageTypes(o);
    }

	/**
	 * Uses the order-specific list when the box and its order exist, otherwise the general list.
	 * The account's preferred package type wins if CoreUtil.stringMatch finds it among the
	 * options; otherwise the first option, or null for an empty list. Example: options {X, Y} with
	 * preference Y gives Y; with a preference not in the list it gives X.
	 */
	@Override
    public String getDefaultPackageType(OrderBox box) {
        String[] options = null;
        if(box != null) {
            Order order = box.getOrder();
            if(order != null)
                options = getPackageTypes(order);
        }
        if(options == null)
            options = getPackageTypes();
        final String preference = getEndiciaAccount().getDefaultPackageType();
        if( CoreUtil.stringMatch(preference, options))
            return preference;
        return options.length > 0 ? options[0] : null;
    }

	@Override
	public DBTimeOfDay getDefaultDailyShipTime() {
		// Default daily ship time is 14:00:00.
		return DBTimeOfDay.of(14, 0, 0);
	}

	@Override
	public Order.Freezer[] getOrderFreezers() {
	    return new Order.Freezer[] { EndiciaOrder.apoFpoFormTypeFreezer };
	}
	
	/**
	 * Immutable holder for three signup values. The constructor rejects any value DBString treats
	 * as empty, and getTemporaryAccountSettings relies on that exception to mean nothing usable is
	 * stored.
	 */
	public static class EndiciaTempAccountSettings {
	    public final String confirmationNumber;
	    public final String generatedPassPhrase;
	    public final String userPassPhrase;

	    public EndiciaTempAccountSettings(final String confirmationNumber, final String generatedPassPhrase, final String userPassPhrase) {
	        if (DBString.of(confirmationNumber).isEmpty() || DBString.of(generatedPassPhrase).isEmpty() || DBString.of(userPassPhrase).isEmpty()) {
	            throw new IllegalArgumentException("Confirmation number, generated pass and user pass should be non-empty!");
	        }
	        this.confirmationNumber = confirmationNumber;
	        this.generatedPassPhrase = generatedPassPhrase;
	        this.userPassPhrase = userPassPhrase;
	    }
	}
	
	
	/**
	 * Passing null writes null to all three keys, clearing them; otherwise each value is passed
	 * through CoreUtil.encode before storing.
	 */
	public void storeTemporaryAccountSettings(final EndiciaTempAccountSettings tempAccountSettings) {
	    final Preferences preferences = Preferences.getInstance();
	    preferences.setValue(RegistryKey.ENDICIA_TEMP_SETTING_CONFIRMATION_NUMBER, tempAccountSettings != null ? CoreUtil.encode(tempAccountSettings.confirmationNumber) : null);
	    preferences.setValue(RegistryKey.ENDICIA_TEMP_SETTING_GENERATED_PASS, tempAccountSettings != null ? CoreUtil.encode(tempAccountSettings.generatedPassPhrase) : null);
	    preferences.setValue(RegistryKey.ENDICIA_TEMP_SETTING_USER_PASS, tempAccountSettings != null ? CoreUtil.encode(tempAccountSettings.userPassPhrase) : null);
	}

	/**
	 * Reads and decodes all three keys. If any decoded value is empty, the constructor throws
	 * IllegalArgumentException and this returns null, which is also the result after the settings
	 * were cleared.
	 */
	public EndiciaTempAccountSettings getTemporaryAccountSettings() {
	    final Preferences preferences = Preferences.getInstance();
	    try {
	        return new EndiciaTempAccountSettings(CoreUtil.decode((String) preferences.getValue(RegistryKey.ENDICIA_TEMP_SETTING_CONFIRMATION_NUMBER)),
	                                              CoreUtil.decode((String) preferences.getValue(RegistryKey.ENDICIA_TEMP_SETTING_GENERATED_PASS)),
	                                              CoreUtil.decode((String) preferences.getValue(RegistryKey.ENDICIA_TEMP_SETTING_USER_PASS)));
	    } catch (IllegalArgumentException e) {
	        return null;
	    }
	}

	@Override
	public boolean hasRatesSupport() {
		return true;
	}
	
	@Override
	public void updateRatesFor(Order order) {
		endiciaShipper.updateRatesFor(order, getEndiciaAccount());
	}
	
	@Override
	public boolean hasTrackingWindow() {
	    return true;
	}

	/**
	 * A link starting with "purchase" opens the buy-postage dialog and is then still passed to the
	 * base class, so both handlings run.
	 */
	@Override
	public void handleLink(String link) {
        if (link.startsWith("purchase")) {
            getShippingModuleUIProvider().showBuyPostageDialog();
        }
        super.handleLink(link);
	}

    @Override
    public DeliveryConfirmationType getDeliveryConfirmation(OrderBox box) {
        return endiciaShipper.getDeliveryConfirmation(box);
    }

    @NotNull
    @Override
    public DBMoney getPostageBalance(@NotNull ShipperPostageAccount account) throws Exception {
        return endiciaShipper.getPostageBalance(account);
    }

    @Override
    public PurchasePostageResponse purchasePostage(@NotNull ShipperPostageAccount account, DBMoney amount) throws Exception {
        return endiciaShipper.purchasePostage(account, amount);
    }

    /**
     * The amounts are display strings with the currency included; they are not DBMoney values.
     */
    @Override
    public String[] getPostagePurchaseAmounts() {
        return (new String[] { "10 USD", "25 USD", "50 USD", "250 USD" }); 
    }

    @Override
    public DBString getStandardDefaultSortType() {
        return endiciaShipper.getStandardDefaultSortType();
    }
    
	/**
	 * Either match call may return null for an unrecognized name, and a null on either side skips
	 * the flat-package rule. The final check uses getModulesShipType rather than the effective
	 * ship type matched above, so the two can differ.
	 */
	@Override
	public boolean isOrderBoxTrackable(OrderBox box) {
		final EndiciaMailpieceShape packageType = EndiciaMailpieceShape.match(CoreOrderBoxService.getEffectivePackageType(box).toString());
		final EndiciaShipType shipType = EndiciaShipType.match(CoreOrderService.getEffectiveShipType(box.getOrder()).toString());
		
		if (shipType != null && shipType == EndiciaShipType.FIRST_CLASS_MAIL &&
		    packageType != null && packageType.isFlatTypePackage()) {
			// First-Class Mail in a flat-type package is non-trackable.
			return false;
		}

		// Otherwise, the package is trackable if the selected service has trackability.
		return Arrays.asList(EndiciaShipType.typesWithTrackingSupport).contains(CoreOrderService.getModulesShipType(box.getOrder()));
	}
	
    /**
     * A box with more than five items is rejected before anything else, so six items give false
     * even for an APO/FPO address. International orders are decided by the Form 2976 table of
     * allowed package types per ship type. Domestic orders qualify only with an APO/FPO shipping
     * address.
     */
    @Override
    public boolean isAllowedForIntegratedForm2976(OrderBox box) {
        final Order targetOrder = box.getOrder();
        if (targetOrder == null) return false;
        if (box.getItems().length > 5) return false;
        if (CoreOrderService.isInternational(targetOrder)) return endiciaShipper.isAllowedForShipTypeAndPackageType(box, EndiciaShipper.packageTypesPerShipTypeForm2976);
        return targetOrder.getShippingAddress() != null && targetOrder.getShippingAddress().isAPOFPO();
    }

    /**
     * Same rules as Form 2976 but with no item-count limit and the Form 2976A table for
     * international orders.
     */
    @Override
    public boolean isAllowedForIntegratedForm2976A(OrderBox box) {
        final Order targetOrder = box.getOrder();
        if (targetOrder == null) return false;
        if (CoreOrderService.isInternational(targetOrder)) return endiciaShipper.isAllowedForShipTypeAndPackageType(box, EndiciaShipper.packageTypesPerShipTypeForm2976A);
        return targetOrder.getShippingAddress() != null && targetOrder.getShippingAddress().isAPOFPO();
    }

    @Override
    public boolean isAllowedForIntegratedForm(OrderBox box) {
        // Either form is enough; 2976 is checked first and short-circuits.
        return isAllowedForIntegratedForm2976(box) || isAllowedForIntegratedForm2976A(box);
    }

    /**
     * Built once on first call and bound to the account active at that moment. Switching accounts
     * later does not rebuild it here.
     */
    @NotNull
    @Override
    public ShippingModuleUIProvider getShippingModuleUIProvider() {
        if (shippingModuleUIProvider == null) {
            shippingModuleUIProvider =  EndiciaShippingModuleUIFactoryProvider.getInstance().getEndiciaShippingModuleUIFactory().makeShippingModuleUI(endiciaShipper, getEndiciaAccount(), new EndiciaShipModuleRules());
        }
        return shippingModuleUIProvider;
    }

	@NotNull
	@Override
	public DeliveryConfirmationType[] getDeliveryConfirmationTypes(@NotNull OrderBox box) {
		return endiciaShipper.getDeliveryConfirmationTypes(box);
	}

	@Nullable
	@Override
	public TrackingInformationProvider getTrackingInformationProvider() {
		// Tracking comes from another plugin looked up by its id and cast to
		// TrackingInformationProvider. The cast throws if that plugin does not implement the
		// interface.
		return (TrackingInformationProvider) PluginManagerProvider.getInstance().getPluginManager().getPluginInstanceById("USPS API Shipping Module V1");
	}
}
