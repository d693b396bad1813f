/*
 * Plugs USPS label making and tracking into the plugin framework. initialize builds the UI objects
 * and starts a USPSUpdateThread, whose static queue USPSQueueBuilder fills with order ids, and
 * deinitialize shuts that thread down. makeLabel only decodes a label the box already holds in its
 * _USPS_LABEL custom field. Tracking calls go to a private USPSTrackingInformationProvider.
 * getInstance finds the loaded module through the plugin manager.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.DefaultPluginUIFactoryProvider;
import com.selsavio.cordage.plugins.DefaultShippingModuleUIFactoryProvider;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.plugins.PluginManagerProvider;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleQueueBuilder;
import com.selsavio.cordage.plugins.ShippingModuleRules;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.tracking.PackageTrackingInfo;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.UnformattedImage;

import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "USPS" ship via: labels without postage from USPS Web Tools (Delivery and Signature Confirmation, Express
 * Mail), and USPS tracking, which Endicia uses too.
 */
public class USPSShipModule extends ShippingModule implements TrackingInformationProvider {
    /**
     * getUspsTimezone returns this as the zone for label dates; the id is US Eastern time,
     * daylight saving included.
     */
    private static final TimeZone USPS_TIMEZONE = TimeZone.getTimeZone("America/New_York");
    /**
     * getInstance stores this on its first successful lookup; it stays null until a USPSShipModule
     * plugin is loaded.
     */
    private static USPSShipModule instance = null;

    @NotNull
    private final USPSTrackingInformationProvider trackingInformationProvider = new USPSTrackingInformationProvider();
    /**
     * Created and started in initialize, so it is null before then, which is why deinitialize
     * checks it.
     */
    @Nullable
    private USPSUpdateThread updateThread = null;

    /**
     * Scans the plugin manager's plugins and caches the first USPSShipModule found; if there is
     * none, it returns null and scans again on the next call.
     */
    public static USPSShipModule getInstance() {
        if (instance == null) {
            for (Plugin plugin : PluginManagerProvider.getInstance().getPluginManager().getPlugins()) {
                if (plugin instanceof USPSShipModule) {
                    instance = (USPSShipModule) plugin;
                    break;
                }
            }
        }
        return instance;
    }

    @Override
    public String getName() {
        return "USPS Shipper";
    }

    @Override
    public String getDescription() {
        return "Creates USPS Delivery Confirmation, Signature Confirmation and Express Mail labels without postage.";
    }

    @Override
    public String getShipName() {
        return "USPS";
    }

    @Override
    public ShipType[] getAllShipTypes() {
        return USPSShipType.all;
    }

    @Override
    public ShippingModuleQueueBuilder getQueueBuilder() {
        return new USPSQueueBuilder();
    }

    @Override
    public String getDebugName() {
        return "USPS API Shipping Module V" + getVersion();
    }

    /**
     * @return the time zone of the label dates
     */
    @NotNull
    public TimeZone getUspsTimezone() {
        return USPS_TIMEZONE;
    }

    @Override
    @NotNull
    public UnformattedImage makeLabel(@NotNull OrderBox box, int dpi) throws IncompleteDataException {
        // The label must already be stored base 64 encoded on the box; this method makes no
        // request and ignores dpi.
        String label = box.getCustom("_USPS_LABEL");
        if (label == null || label.isEmpty()) {
            throw new IncompleteDataException("No label has been generated.");
        }
        // The MIME decoder tolerates line breaks in the stored text; the decoded bytes are passed
        // on unformatted.
        return new UnformattedImage(Base64.base64Decode(label));
    }

    @Override
    public boolean initialize() {
        // The thread is started before super.initialize runs, so it is already running even when
        // the returned result is false.
        pluginUI = DefaultPluginUIFactoryProvider.getInstance().getShippingModuleUIFactory().makePluginUI(this);
        shippingModuleUIProvider = DefaultShippingModuleUIFactoryProvider.getInstance().getShippingModuleUIFactory()
                .makeShippingModuleUI(null, null, new ShippingModuleRules());
        updateThread = new USPSUpdateThread(this);
        updateThread.start();
        return super.initialize();
    }

    @Override
    public void deinitialize() {
        // Guards against deinitialize being called without an earlier initialize.
        if (updateThread != null) {
            updateThread.shutdown();
        }
        super.deinitialize();
    }

    @Override
    public AccountType getAccountType() {
        return USPSAccount.USPS_ACCOUNT_TYPE;
    }

    @Override
    protected Account createAccountFromConfiguration(ModuleConfiguration configuration) {
        return new USPSAccount(this, configuration);
    }

    @Override
    public Order.Freezer[] getOrderFreezers() {
        return new Order.Freezer[]{new ConfirmationTypeFreezer()};
    }

    @Override
    @NotNull
    public DeliveryConfirmationType[] getDeliveryConfirmationTypes(@NotNull OrderBox box) {
        // Gives the same two choices for every box; the box is not examined.
        return new DeliveryConfirmationType[]{DeliveryConfirmationType.NO_SIGNATURE_REQUIRED, DeliveryConfirmationType.SIGNATURE_REQUIRED};
    }

    @Override
    public boolean hasTrackingWindow() {
        return true;
    }

    @Override
    @Nullable
    public TrackingInformationProvider getTrackingInformationProvider() {
        // The module itself is the provider; its three provider methods forward to
        // trackingInformationProvider.
        return this;
    }

    @Override
    @NotNull
    public PackageTrackingInfo[] retrieveTrackingInformation(String[] trackingNumbers, Long[] orderNumbers) throws Exception {
        return trackingInformationProvider.retrieveTrackingInformation(trackingNumbers, orderNumbers);
    }

    @Override
    @NotNull
    public String getTrackingInformationProviderName() {
        return trackingInformationProvider.getTrackingInformationProviderName();
    }

    @Override
    public String getNotice() {
        return trackingInformationProvider.getNotice();
    }
}
