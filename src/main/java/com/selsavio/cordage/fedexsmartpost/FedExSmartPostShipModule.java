/*
 * Plugs FedEx SmartPost into the shipping-module framework. It validates orders against SmartPost
 * rules, assigns a tracking number to each box when shipping, draws labels, and writes and uploads
 * the carrier files at the close of the ship day. Its settings (customer and mailer IDs, hub,
 * distribution center, SFTP details, defaults for two per-box options) live in the module's
 * setting store, and the verification, shipping and close-day steps all read them. Closing a day
 * collects orders that are shipped but not yet submitted, splits them into US and Canada orders
 * and groups each by from address. It then writes one EPDI file per group plus one XML order
 * manifest for all Canada orders, stamps each group's orders with a newly reserved manifest ID,
 * and hands the files to a background SFTP upload. initialize() must run before the SFTP and
 * leave-if-no-response accessors are used, because it creates those accessors and starts the
 * update thread.
 */
package com.selsavio.cordage.fedexsmartpost;

import com.google.common.base.Equivalence;
import com.google.common.collect.Iterables;
import com.selsavio.cordage.base.Icons;
import com.selsavio.cordage.base.Task;
import com.selsavio.cordage.base.TaskSequence;
import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.data.InspectorLink;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.fedex.FedExShipModuleRules;
import com.selsavio.cordage.fedex.FedExSmartPostShipType;
import com.selsavio.cordage.fedexsmartpost.epdi.EpdiFile;
import com.selsavio.cordage.fedexsmartpost.ordermanifest.OrderManifest;
import com.selsavio.cordage.fedexsmartpost.productcatalog.UploadProductCatalog;
import com.selsavio.cordage.fedexsmartpost.sftp.SFTPUpload;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.CorePluginUIManager;
import com.selsavio.cordage.plugins.CoreShippingModuleUI;
import com.selsavio.cordage.plugins.GeneralShippingQueueBuilder;
import com.selsavio.cordage.plugins.GeneralShippingUpdateThread;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.plugins.SettingPropertyAccessor;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleGeneralImpossibilityException;
import com.selsavio.cordage.plugins.ShippingModuleQueueBuilder;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.transactions.NoTrackingNumberException;
import com.selsavio.cordage.util.BackgroundThreadProvider;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.LinkHandlerProvider;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.SFeedbackMessangerProvider;
import com.selsavio.cordage.util.TaskProgressHandlerFactoryProvider;
import com.selsavio.cordage.util.UnformattedImage;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderBoxFieldDescriptions;
import com.selsavio.orders.OrderItemFieldDescriptions;
import com.selsavio.orders.OrderIteratorFromIds;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FedExSmartPostShipModule extends ShippingModule implements CustomerContext {
    public static final String FEDEX_SMARTPOST = "FedEx SmartPost";

    /**
     * log records failures; the logger named trace records the progress of closing a ship day and
     * of file uploads.
     */
    private static Logger log = Logger.getLogger(FedExSmartPostShipModule.class);
    private static Logger trace = Logger.getLogger("trace");

    /**
     * Built once and shared by every instance; getAccountType() returns it, and its name matches
     * getShipName().
     */
    @Nullable
    private static final AccountType SMARTPOST_ACCOUNT_TYPE = new AccountType(FEDEX_SMARTPOST, null, Icons.smartPostMediumIcon);

    /**
     * Started in initialize() and stopped in deinitialize(). getQueueBuilder() passes whatever
     * this holds at that moment, so the builder gets null before initialize() or after
     * deinitialize().
     */
    private GeneralShippingUpdateThread updateThread = null;

    /**
     * Keys under which the plain module settings are stored; each getter and setter pair below
     * uses one of them.
     */
    private static final String CUSTOMER_ID = "CUSTOMER_ID";
    private static final String FEDEX_CUSTOMER_NUMBER = "FEDEX_CUSTOMER_NO";
    private static final String DISTRIBUTION_CENTER = "DISTRIBUTION_CENTER";
    private static final String HUB_ID = "HUB_ID";
    private static final String USPS_MAILER_ID = "USPS_MAILER_ID";
    private static final String MAILBOX_ID = "USPS_MAILBOX_ID";

    /**
     * Typed views on settings, created in initialize(). Every SFTP getter and setter, and the
     * leave-if-no-response pair, dereferences these, so calling them before initialize() throws
     * NullPointerException.
     */
    private PropertyAccessor<DBString> sftpHost;
    private PropertyAccessor<DBString> sftpPath;
    private PropertyAccessor<DBString> sftpPort;
    private PropertyAccessor<DBString> sftpUsername;
    private PropertyAccessor<DBString> sftpPassword;

    private PropertyAccessor<DBBoolean> carrierLeaveIfNoResponse;

    /**
     * Setting key for the module-wide default ancillary endorsement service, stored as the
     * service's code.
     */
    public static final String ANCILLARY_ENDORSEMENT_SERVICE = "ANCILLARY_ENDORSEMENT_SERVICE";

    /**
     * Item fields that verifyAndMakeWarnings requires on every item of an international order; the
     * error for an item names the ones that are missing.
     */
    private static final FieldDescription[] itemRequiredFields = {
            OrderItemFieldDescriptions.getPartNumberFieldDescription(),
            OrderItemFieldDescriptions.getQuantityFieldDescription(),
            OrderItemFieldDescriptions.getDescriptionFieldDescription(),
            OrderItemFieldDescriptions.getUnitPriceFieldDescription(),
            OrderItemFieldDescriptions.getOriginCountryCodeFieldDescription(),
            OrderItemFieldDescriptions.getUrlFieldDescription()
    };

    @Override
    public String getName() {
        return "FedEx SmartPost Shipper";
    }

    @Override
    public String getDescription() {
        return "Creates FedEx SmartPost shipping labels.";
    }

    @Override
    public String getShipName() {
        return FEDEX_SMARTPOST;
    }

    @Override
    public String[] getShipVias() {
        // one module per ship via: FedEx SmartPost is this module's, not FedEx's web services', when the setting smartpost-epdi says so
        return Preferences.getBool(RegistryKey.SMARTPOST_EPDI) ? super.getShipVias() : new String[0];
    }

    @Override
    public AccountType getAccountType() {
        return SMARTPOST_ACCOUNT_TYPE;
    }

    /**
     * Takes the base account and renames it after the FedEx customer number read at that moment.
     */
    @Override
    protected Account createAccountFromConfiguration(ModuleConfiguration configuration) {
        Account acc = super.createAccountFromConfiguration(configuration);
        acc.setName(FEDEX_SMARTPOST + " Account #" + getFedExCustomerNumber());
        return acc;
    }

    /**
     * Offers ship types by destination country: a US destination gets the US set, a Canadian one
     * the Canada set, and any other country an empty array.
     */
    @Override
    public ShipType[] getShipTypes(Order o) {
        if (OrderAddressService.getCountry(o.getShippingAddress()).isUS()) {
            return SmartPostShipType.usShipTypes;
        }

        if (OrderAddressService.getCountry(o.getShippingAddress()).isCanada()) {
            return SmartPostShipType.canadaShipTypes;
        }

        return new SmartPostShipType[0];
    }

    @Override
    public ShipType[] getAllShipTypes() {
        return SmartPostShipType.allShipTypes;
    }

    /**
     * Names of every PackageType value, converted to strings.
     */
    @Override
    public String[] getPackageTypes() {
        return CoreUtil.toString(PackageType.values.toArray());
    }

    /**
     * Times the label drawing and wraps the image. IncompleteDataException is rethrown unchanged
     * so callers can report the missing data. Any other exception is logged and turned into an
     * Error, which ordinary Exception handlers do not catch.
     */
    @Override
    @NotNull
    public UnformattedImage makeLabel(@NotNull OrderBox box, int dpi) throws IncompleteDataException {
        try {
            long t = System.currentTimeMillis();
            BufferedImage img = new FedExSmartPostLabel().makeLabel(box);
            CoreUtil.multiTock(t, "Label Generation");
            return new UnformattedImage(img);
        } catch (IncompleteDataException e) {
            throw e;
        } catch (Exception e) {
            log.error(e, e);
            throw new Error("Image generation failure in makeLabel.");
        }
    }

    /**
     * Collects two lists: settingErrors for missing module settings and errors for problems with
     * this order. Both lists are reported at the end, and if either is non-empty the method throws
     * ShippingModuleGeneralImpossibilityException; only an order with no errors reaches the base
     * check. Verification can also change the order: a Parcel Select box without delivery
     * confirmation is switched to it rather than rejected.
     */
    @Override
    public boolean verifyAndMakeWarnings(final Order o) throws ShippingModuleGeneralImpossibilityException {
        ArrayList<String> settingErrors = new ArrayList<String>();
        ArrayList<String> errors = new ArrayList<String>();

        if (getSmartPostCustomerId().isEmpty()) {
             settingErrors.add("SmartPost Customer ID is not set.");
        }

        if (getFedExCustomerNumber().isEmpty()) {
            settingErrors.add("FedEx Customer Number is not set.");
        }

        if (getSmartPostMailboxId().isEmpty()) {
            settingErrors.add("SmartPost Mailbox ID is not set.");
        }

        String uspsMailerId = getUspsMailerId().toString("");

        // Only the length is checked, so any 9-character value passes; an unset ID reads as the
        // empty string and fails.
        if (uspsMailerId == null || uspsMailerId.length() != 9) {
            settingErrors.add("Invalid USPS Mailer ID. It should be 9 digits.");
        }

        if (getHubIdentifier().isEmpty()) {
            settingErrors.add("Hub identifier is not specified.");
        }

        if (getDistributionCenter().isEmpty()) {
            settingErrors.add("Distribution center is not specified.");
        }

        // A missing ship-to address ends validation at once, because the checks below dereference
        // it. Settings errors gathered so far are still reported before the exception.
        if (o.getShippingAddress() == null) {
            errors.add("Order has no Ship To address.");
            for (String error : settingErrors) {
                MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", FEDEX_SMARTPOST + " Settings Error", error);
            }
            MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorsMessages(o, errors);
            throw new ShippingModuleGeneralImpossibilityException();
        }

        // Country rules: the from address must be in the US. A US destination needs a zip whose
        // five-digit part has 5 characters, a Canadian destination passes here, and any other
        // destination is an error. A non-US origin skips the destination checks entirely.
        if (!OrderAddressService.getCountry(o.getFromAddress()).isUS()) {
            errors.add("FedEx SmartPost can only be used for shipping in the United States");
        } else if (OrderAddressService.getCountry(o.getShippingAddress()).isUS()) {
            if (o.getShippingAddress().getZip().isEmpty() || o.getShippingAddress().getZip5().toString().length() < 5) {
                errors.add("Ship To address has no zip code or an incomplete zip code.");
            }
        } else if (!OrderAddressService.getCountry(o.getShippingAddress()).isUS() && !OrderAddressService.getCountry(o.getShippingAddress()).isCanada()) {
            errors.add("FedEx SmartPost module only supports shipping in the United States and to Canada.");
        }

        if (CoreOrderService.getModulesShipType(o).isUnknown()) {
            errors.add("Unknown Ship Type: " + CoreOrderService.getModulesShipType(o));
        }

        // The field names collected here become links in the error text, each opening the matching
        // ship-to field in the inspector.
        ArrayList<String> emptyShippingAddressFields = new ArrayList<String>();

        if (o.getShippingAddress().getCity().isEmpty()) {
            emptyShippingAddressFields.add("City");
        }

        if (o.getShippingAddress().getNameFirst().isEmpty()) {
            emptyShippingAddressFields.add("First Name");
        }

        if (o.getShippingAddress().getNameLast().isEmpty()) {
            emptyShippingAddressFields.add("Last Name");
        }

        if (o.getShippingAddress().getCountryString().isEmpty()) {
            emptyShippingAddressFields.add("Country");
        }

        if (o.getShippingAddress().getAddress1().isEmpty()) {
            emptyShippingAddressFields.add("Address");
        }

        if (o.getShippingAddress().getState().isEmpty()) {
            emptyShippingAddressFields.add("State / Province");
        }

        if (o.getShippingAddress().getZip().isEmpty()) {
            emptyShippingAddressFields.add("Zip");
        }

        if (emptyShippingAddressFields.size() > 0) {
            // transform replaces each list element in place, so afterwards the list holds HTML
            // anchors instead of plain names. For example, 'City' becomes an anchor whose target
            // is the link for '/Ship To/name:City' and whose text is 'City'.
            CollectionUtils.transform(emptyShippingAddressFields, new Transformer() {
                @Override
                public Object transform(Object field) {
                    String fieldName = (String) field;
                    return String.format(
                            "<a href='%s'>%s</a>",
                            LinkHandlerProvider.getInstance().getLinkHandler().getLink(o, "/Ship To/name:" + fieldName), fieldName);
                }
            });
            errors.add("Shipping address is missing following fields: " + CoreUtil.join(emptyShippingAddressFields, ", "));
        }

        // Uses the box's own weight, whereas the rules below use
        // CoreOrderBoxService.getEffectiveWeight.
        for (OrderBox box : o.getBoxes()) {
            if (!box.getWeight().isSet()) {
                errors.add(String.format("Weight is not set for %s. You can specify %s.", box,
                        InspectorLink.createHtml(OrderBoxFieldDescriptions.getWeightFieldDescription(), box)));
            }
        }

        // Parcel Select boxes are forced to no-signature delivery confirmation, and a console
        // message records the change, so this verification modifies the order. For the Canada ship
        // type, any box with that confirmation is an error.
        for (OrderBox box : o.getBoxes()) {
            boolean deliveryCofirmation = DeliveryConfirmationType.NO_SIGNATURE_REQUIRED.equals(box.getShipOptions().getConfirmationType());
            if (CoreOrderService.getModulesShipType(o).equals(SmartPostShipType.US_ParcelSelect) && !deliveryCofirmation) {
                MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Import Error", FEDEX_SMARTPOST,
                        String.format("Delivery confirmation enabled for %s because %s can only be shipped with delivery confirmation",
                        box, SmartPostShipType.US_ParcelSelect));
                box.getShipOptions().setConfirmationType(DeliveryConfirmationType.NO_SIGNATURE_REQUIRED);
                deliveryCofirmation = true;
            }
            if (CoreOrderService.getModulesShipType(o).equals(SmartPostShipType.IntlCanada) && deliveryCofirmation) {
                errors.add(String.format("Delivery Confirmation is not available for shipments to Canada for %s.", box));
            }
        }

        // With delivery confirmation and an effective weight under 1 lb, the box's effective
        // ancillary endorsement service must be the address service or the return service.
        // Example: a 0.8 lb box with confirmation and service NONE adds an error; the same box at
        // exactly 1.0 lb does not, because compareTo returns 0.
        for (OrderBox box : o.getBoxes()) {
            boolean deliveryCofirmation = DeliveryConfirmationType.NO_SIGNATURE_REQUIRED.equals(box.getShipOptions().getConfirmationType());
            SmartPostOrderBox sm = new SmartPostOrderBox(box);
            AncillaryEndorsementService service = sm.getEffectiveAncillaryEndorsementService(this);
            if (deliveryCofirmation &&
                    CoreOrderBoxService.getEffectiveWeight(box).isSet() &&
                    CoreOrderBoxService.getEffectiveWeight(box).asDBDecimal(DBWeight.Unit.LBS).compareTo(DBDecimal.of("1.0")) < 0 &&
                    !AncillaryEndorsementService.ADDRESS_SERVICE.equals(service) &&
                    !AncillaryEndorsementService.RETURN_SERVICE.equals(service)) {
                errors.add(String.format("One of %s or %s %s is required for %s with delivery confirmation and weight less than 1 pound.",
                        AncillaryEndorsementService.ADDRESS_SERVICE, AncillaryEndorsementService.RETURN_SERVICE,
                                InspectorLink.createHtml(SmartPostOrderBox.getAncillaryEndorsementServiceFieldDescription(), box), box));
            }
        }

        // Domestic weight rule, using the effective weight in pounds: Standard Mail only up to 1
        // lb, every other ship type only from 1 lb. A 1.5 lb box on Standard Mail, or a 0.5 lb box
        // on Parcel Select, is an error. A box of exactly 1.0 lb, or one with no weight set,
        // passes with any ship type.
        for (OrderBox box : o.getBoxes()) {
            ShipType shipType = CoreOrderService.getModulesShipType(o);
            DBWeight boxWeight = CoreOrderBoxService.getEffectiveWeight(box);
            if (CoreOrderService.isDomestic(o)) {
                if (shipType == SmartPostShipType.US_StandardMail && boxWeight.isSet() &&
                            boxWeight.asDBDecimal(DBWeight.Unit.LBS).compareTo(DBDecimal.of("1.0")) > 0) {
                    errors.add(String.format("The ship type Standard Mail is not allowed for packages over 1 pound."));
                } else if (shipType != SmartPostShipType.US_StandardMail && boxWeight.isSet() &&
                            boxWeight.asDBDecimal(DBWeight.Unit.LBS).compareTo(DBDecimal.of("1.0")) < 0) {
                    errors.add(String.format("The ship type Standard Mail is required for packages less than 1 pound."));
                }
            }
        }

        // Only international orders are checked against itemRequiredFields; each item with gaps
        // yields one error naming the item, its box and the missing fields.
        if (CoreOrderService.isInternational(o)) {
            for (OrderItem i : o.getItems()) {
                ArrayList<String> missingFields = OrderIssueRule.getRequiredFieldText(itemRequiredFields, i);
                if (missingFields.size() > 0) {
                    errors.add(String.format("Item %s of %s missing following data: %s", i, i.getBox(),
                            CoreUtil.join(missingFields, ", ")));
                }

            }
        }

        // Settings errors go to the general warnings group and order errors to the order's own
        // ship errors. Both are reported before the exception, so the user sees every problem at
        // once.
        for (String error : settingErrors) {
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", FEDEX_SMARTPOST + " Settings Error", error);
        }

        if (errors.size() > 0) {
            MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorsMessages(o, errors);
        }

        if (settingErrors.size() > 0 || errors.size() > 0) {
            throw new ShippingModuleGeneralImpossibilityException();
        }

        return super.verifyAndMakeWarnings(o);
    }

    @Override
    public ShippingModuleQueueBuilder getQueueBuilder() {
        return new GeneralShippingQueueBuilder(this, updateThread);
    }

    /**
     * Gives every box a tracking number built from four parts: its delivery-confirmation flag,
     * whether the destination is Canada, the USPS mailer ID, and a sequence code reserved for that
     * box. An order with three boxes therefore uses up three codes. A NoTrackingNumberException
     * while reserving stops the loop, leaving the earlier boxes already numbered.
     */
    @Override
    public boolean shipImpl(Order o) throws Exception {
        for (int i = 0; i < o.getBoxes().length; i++) {
            OrderBox b = o.getBox(i);
            TrackingNumber trackingNumber = new TrackingNumber(
                                DeliveryConfirmationType.NO_SIGNATURE_REQUIRED.equals(b.getShipOptions().getConfirmationType()),
                                OrderAddressService.getCountry(o.getShippingAddress()).isCanada(),
                                    getUspsMailerId().toString(""),
                                    reserveNextSequentalPackageIdCode());

            b.setTrackingNumber(DBString.of(trackingNumber.toString()));
        }

        return true;
    }

    /**
     * Voiding only replaces the order's SmartPost manifest ID with an empty value.
     */
    @Override
    public void voidImpl(Order order) throws VoidException {
        new SmartPostOrder(order).setManifestId(DBString.of());
    }

    /**
     * Freezer pair for the per-box leave-if-no-response flag. doFreeze writes the effective value,
     * resolved against this module's defaults, into every box that has none, and marks that box
     * with a custom flag. doDefrost clears the value only on marked boxes and removes the mark, so
     * values set explicitly before freezing survive a freeze and defrost.
     */
    public final Order.Freezer carrierLeaveIfNoResponseFreezer = new Order.Freezer() {
        @Override
        public void doFreeze(Order order) {
            for (OrderBox b : order.getBoxes()) {
                SmartPostOrderBox sm = new SmartPostOrderBox(b);
                if (!sm.getCarrierLeaveIfNoResponse().isSet()) {
                    sm.setCarrierLeaveIfNoResponse(sm.getEffectiveCarrierLeaveIfNoResponse(FedExSmartPostShipModule.this));
                    b.setCustom("FR_CARRIER_LEAVE_IF_NO_RESPONSE", "1");
                }
            }
        }

        @Override
        public void doDefrost(Order order) {
            for (OrderBox b : order.getBoxes()) {
                SmartPostOrderBox sm = new SmartPostOrderBox(b);
                if (b.hasCustom("FR_CARRIER_LEAVE_IF_NO_RESPONSE")) {
                    sm.setCarrierLeaveIfNoResponse(DBBoolean.of());
                    b.setCustom("FR_CARRIER_LEAVE_IF_NO_RESPONSE", null);
                }
            }
        }
    };

    /**
     * Same freeze pattern for the ancillary endorsement service, where an unset value is null
     * rather than an unset DBBoolean. The FR_ANCILLARY_ENDORSEMENT_SERVICE flag marks boxes whose
     * service was filled in by freezing.
     */
    public final Order.Freezer ancilarryEndorsementServiceFreezer = new Order.Freezer() {
        @Override
        public void doFreeze(Order order) {
            for (OrderBox b : order.getBoxes()) {
                SmartPostOrderBox sm = new SmartPostOrderBox(b);
                if (sm.getAncillaryEndorsementService() == null) {
                    sm.setAncillaryEndorsementService(sm.getEffectiveAncillaryEndorsementService(FedExSmartPostShipModule.this));
                    b.setCustom("FR_ANCILLARY_ENDORSEMENT_SERVICE", "1");
                }
            }
        }

        @Override
        public void doDefrost(Order order) {
            for (OrderBox b : order.getBoxes()) {
                SmartPostOrderBox sm = new SmartPostOrderBox(b);
                if (b.hasCustom("FR_ANCILLARY_ENDORSEMENT_SERVICE")) {
                    sm.setAncillaryEndorsementService(null);
                    b.setCustom("FR_ANCILLARY_ENDORSEMENT_SERVICE", null);
                }
            }
        }
    };

    /**
     * Both freezers are returned; each call builds a new array, but the freezer instances are the
     * same ones every time.
     */
    @Override
    public Order.Freezer[] getOrderFreezers() {
        return new Order.Freezer[] {
                carrierLeaveIfNoResponseFreezer,
                ancilarryEndorsementServiceFreezer
        };
    }

    @Override
    public String getDebugName() {
        return "FedEx SmartPost Shipping Module V" + getVersion();
    }

    /**
     * The setting accessors are created before the update thread starts, and the base initialize
     * runs last.
     */
    @Override
    public boolean initialize() {
        pluginUI = new CorePluginUIManager();
        shippingModuleUIProvider = new CoreShippingModuleUI(new FedExShipModuleRules());

        initializeOrderBuffer();

        sftpHost = new SettingPropertyAccessor("SFTP_HOST").withConversionTo(DBString.class);
        sftpPath = new SettingPropertyAccessor("SFTP_PATH").withConversionTo(DBString.class);
        sftpPort = new SettingPropertyAccessor("SFTP_PORT").withConversionTo(DBString.class);
        sftpUsername = new SettingPropertyAccessor("SFTP_USERNAME").withConversionTo(DBString.class);
        sftpPassword = new SettingPropertyAccessor("SFTP_PASSWORD").withConversionTo(DBString.class);

        carrierLeaveIfNoResponse =
                new SettingPropertyAccessor("CARRIER_LEAVE_IF_NO_RESPONSE").withConversionTo(DBBoolean.class);

        initializeUpdateThread();

        return super.initialize();
    }

    /**
     * Overridable source of the order buffer; closeShipDay and its helpers read orders only
     * through the orderBuffer field.
     */
    protected void initializeOrderBuffer() {
        this.orderBuffer = OrderBufferProvider.getInstance().getOrderBuffer();
    }

    protected CoreOrderBuffer orderBuffer;

    /**
     * Creates and starts the update thread; deinitializeUpdateThread() is its counterpart.
     */
    protected void initializeUpdateThread() {
        updateThread = new GeneralShippingUpdateThread(this);
        updateThread.start();
    }

    @Override
    public void deinitialize() {
        deinitializeUpdateThread();
        super.deinitialize();
    }

    /**
     * Skips shutdown when there is no thread, then clears the field so a later getQueueBuilder()
     * passes null.
     */
    protected void deinitializeUpdateThread() {
        if (updateThread != null) {
            updateThread.shutdown();
        }

        updateThread = null;
    }

    public void showSettings() {
    }

	/**
	 * Each setting is stored as a plain string under its key, with toString(null) naming null as
	 * the fallback; the matching getter wraps whatever is stored with DBString.of.
	 */
	public void setSmartPostCustomerId(DBString customerId) {
		setSetting(CUSTOMER_ID, customerId.toString(null));
	}

    @Override
	public DBString getSmartPostCustomerId() {
		return DBString.of(getSetting(CUSTOMER_ID));
	}

    public void setFedExCustomerNumber(DBString customerId) {
        setSetting(FEDEX_CUSTOMER_NUMBER, customerId.toString(null));
    }

    @Override
    public DBString getFedExCustomerNumber() {
        return DBString.of(getSetting(FEDEX_CUSTOMER_NUMBER));
    }

	public void setSmartPostMailboxId(DBString smartPostMailboxId) {
		setSetting(MAILBOX_ID, smartPostMailboxId.toString(null));
	}

	@Override
	public DBString getSmartPostMailboxId() {
		return DBString.of(getSetting(MAILBOX_ID));
	}

	public void setUspsMailerId(DBString uspsMailerId) {
		setSetting(USPS_MAILER_ID, uspsMailerId.toString(null));
	}

	@Override
	public DBString getUspsMailerId() {
		return DBString.of(getSetting(USPS_MAILER_ID));
	}

	public void setDistributionCenter(DBString distributionCenter) {
		setSetting(DISTRIBUTION_CENTER, distributionCenter.toString(null));
	}

	@Override
	public DBString getDistributionCenter() {
		return DBString.of(getSetting(DISTRIBUTION_CENTER));
	}

    public void setHubIdentifier(DBString hubId) {
        setSetting(HUB_ID, hubId.toString(null));
    }

    @Override
    public DBString getHubIdentifier() {
        return DBString.of(getSetting(HUB_ID));
    }

    /**
     * Falls back to a built-in FedEx host when no host is configured; getEffectiveSFTPPort does
     * the same with a built-in port. Uploads use these effective values, whereas path, username
     * and password have no fallback.
     */
    public DBString getEffectiveSFTPHost() {
        return getSFTPHost().isNotEmpty() ? getSFTPHost() : DBString.of("www.ec.fedex.com");
    }

    public DBString getSFTPHost() {
        return sftpHost.getValue(this);
    }

    public void setSFTPHost(DBString value) {
        sftpHost.setValue(this, value);
    }

    public DBString getEffectiveSFTPPort() {
        return getSFTPPort().isNotEmpty() ? getSFTPPort() : DBString.of("60022");
    }

    public DBString getSFTPPort() {
        return sftpPort.getValue(this);
    }

    public void setSFTPPort(DBString value) {
        sftpPort.setValue(this, value);
    }

    public DBString getSFTPPath() {
        return sftpPath.getValue(this);
    }

    public void setSFTPPath(DBString value) {
        sftpPath.setValue(this, value);
    }

    public DBString getSFTPUsername() {
        return sftpUsername.getValue(this);
    }

    public void setSFTPUsername(DBString value) {
        sftpUsername.setValue(this, value);
    }

    public DBString getSFTPPassword() {
        return sftpPassword.getValue(this);
    }

    public void setSFTPPassword(DBString value) {
        sftpPassword.setValue(this, value);
    }

    public DBBoolean getCarrierLeaveIfNoResponse() {
        return carrierLeaveIfNoResponse.getValue(this);
    }

    public void setCarrierLeaveIfNoResponse(DBBoolean value) {
        carrierLeaveIfNoResponse.setValue(this, value);
    }

    /**
     * Module-wide default: the stored code is looked up among the known services, and a code that
     * finds no match yields NONE rather than null.
     */
    public AncillaryEndorsementService getAncillaryEndorsementService() {
        AncillaryEndorsementService s = AncillaryEndorsementService.values.getByCode(DBString.of(getSetting(ANCILLARY_ENDORSEMENT_SERVICE)));
        return s != null ? s : AncillaryEndorsementService.NONE;
    }

    /**
     * Passing null writes null in place of a code.
     */
    public void setAncillaryEndorsementService(AncillaryEndorsementService service) {
        setSetting(ANCILLARY_ENDORSEMENT_SERVICE, service == null ? null : service.code);
    }

    /**
     * Manifest IDs come from their own number factory, keyed by 'M' plus the USPS mailer ID; for
     * example, mailer ID 123456789 gives the key 'M123456789'. A failure is printed and rethrown
     * as unchecked, so it passes through handleCloseShipDay, which only catches
     * IncompleteDataException.
     */
    public DBString reserveNextManifestIdNumber() {
        try {
            return DBString.of(FedExSmartPostManifestIdNumbersFactory.getInstance().getUniqueTrackingNumber("M" + getUspsMailerId().toString("")));
        } catch (NoTrackingNumberException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Package sequence codes come from a separate factory keyed by the bare mailer ID; each call
     * reserves a new code.
     */
    public String reserveNextSequentalPackageIdCode() throws NoTrackingNumberException {
        return FedExSmartPostPackageNumbersFactory.getInstance().getUniqueTrackingNumber(getUspsMailerId().toString(""));
    }

    @Override
    public boolean hasTrackingWindow() {
        return true;
    }

    /**
     * Entry point for closing a ship day that reports missing data on the message console instead
     * of throwing; other exceptions still propagate.
     */
    public void handleCloseShipDay() {
        try {
            closeShipDay();
        } catch (IncompleteDataException e) {
            log.error(e);
            MessageConsoleProvider.getInstance().getMessageConsole()
                    .addMessage("Shipping Warnings", "SmartPost EPDI Generation Error", e.getMessage());
        }
    }

    public void closeShipDay() throws IncompleteDataException {
        trace.info("Close Ship Day started");
        long[] shippedNotSubmitted = findShippedNotSubmittedSmartPostOrders();
        trace.info("Orders to close: " + CoreUtil.join(CoreUtil.toLong(shippedNotSubmitted), ", "));

        // With nothing to submit, the user is told and no files are written or uploaded.
        if (shippedNotSubmitted.length == 0) {
            SFeedbackMessangerProvider.getInstance().getFeedbackMessanger().displayError("There are no orders to submit to " + FEDEX_SMARTPOST + '.');
            return;
        }

        final ArrayList<String> epdis = new ArrayList<String>();
        // The US orders are all the IDs minus the Canada ones. The groups list keeps US groups
        // before Canada groups, which sets the order of the EPDI files below.
        ArrayList<Long> canadaOrders = getCanadaOrders(shippedNotSubmitted);
        ArrayList<Long> usOrders = CoreUtil.toLong(shippedNotSubmitted);
        usOrders.removeAll(canadaOrders);
        ArrayList<Collection<Long>> groupedOrders = new ArrayList<Collection<Long>>();
        Collection<? extends Collection<Long>> groupedUsOrders = ordersGroupedByFromAddress(CoreUtil.toLong(usOrders));
        Collection<? extends Collection<Long>> groupedCanadaOrders = ordersGroupedByFromAddress(CoreUtil.toLong(canadaOrders));
        groupedOrders.addAll(groupedUsOrders);
        groupedOrders.addAll(groupedCanadaOrders);
        ArrayList<String> epdiAndManifestFiles = new ArrayList<String>();
        // One manifest covers every Canada order across all from addresses, and it is placed first
        // in the upload list.
        if (canadaOrders.size() > 0) {
            String manifestFile = generateOrderManifestFor(canadaOrders);
            epdiAndManifestFiles.add(manifestFile);
        }
        generateEpdiFilePerOrderGroup(epdis, groupedOrders);
        epdiAndManifestFiles.addAll(epdis);

        // One EPDI file per from-address group; list them when more than one was produced.
        if (epdis.size() > 1) {
            // epdis.get(i) belongs to groupedOrders.get(i), because generateEpdiFilePerOrderGroup
            // appends one file per group in the same iteration order. The first order of each
            // group supplies the from address and the Canada flag that are shown.
            for (int i = 0; i < epdis.size(); i++) {
                Order first = orderBuffer.getOrderByPK(Iterables.getFirst(groupedOrders.get(i), null));
                displayEpdiGenerated(epdis.get(i), first.getFromAddress(), OrderAddressService.getCountry(first.getShippingAddress()).isCanada());
            }
        }

        // Uploads run in the background, so this method returns, and logs that it has finished,
        // before the transfers end.
        uploadEpdiFiles(epdiAndManifestFiles);
        trace.info("Close Ship Day finished");
    }

    /**
     * Writes the manifest XML as UTF-8 into the module folder and returns only the file name;
     * uploadEpdiFiles later resolves that name against the same folder.
     */
    private String generateOrderManifestFor(ArrayList<Long> canadaOrders) {
        OrderManifest m = new OrderManifest(getFedExCustomerNumber().toString(null));
        m.fillFrom(canadaOrders);
        String fileName = m.getFileName();
        File f = new File(getFolder(), fileName);
        CoreUtil.saveFileFromBytes(f, m.generateXml().getBytes(Charset.forName("UTF-8")));

        MessageConsoleProvider.getInstance().getMessageConsole().addMessage(
                "Other Messages", FEDEX_SMARTPOST, String.format("%s order manifest generated", fileName));

        return m.getFileName();
    }

    /**
     * IDs whose order is not in the buffer are left out here, so closeShipDay counts them among
     * the US orders.
     */
    private ArrayList<Long> getCanadaOrders(long[] orderIds) {
        ArrayList<Long> selected = new ArrayList<Long>();
        for (long id : orderIds) {
            Order o = orderBuffer.getOrderByPK(id);
            if (o != null && OrderAddressService.getCountry(o.getShippingAddress()).isCanada()) {
                selected.add(id);
            }
        }

        return selected;
    }

    /**
     * Fills the caller's list with one file name per group, in group order. An
     * IncompleteDataException stops the loop, leaving the earlier groups' files saved and their
     * orders stamped.
     */
    private void generateEpdiFilePerOrderGroup(ArrayList<String> epdis, Collection<Collection<Long>> groupedOrders)
            throws IncompleteDataException {
        for (Collection<Long> ordersGroupWithTheSameAddress : groupedOrders) {
            epdis.add(generateOneEpdiForSingleAddressOrders(ordersGroupWithTheSameAddress.toArray(
                    new Long[ordersGroupWithTheSameAddress.size()])));
        }
    }

    /**
     * Groups order IDs by from addresses that are visually equivalent, wrapping each address so
     * the map compares with that equivalence instead of equals. LinkedHashMap keeps the groups in
     * order of first appearance and the IDs within a group in input order: IDs 5, 7, 9, where 5
     * and 9 share an address, give [[5, 9], [7]]. Every ID must resolve to an order in the buffer.
     */
    public Collection<? extends Collection<Long>> ordersGroupedByFromAddress(long[] shippedNotSubmitted) {
        LinkedHashMap<Equivalence.Wrapper<OrderAddress>, ArrayList<Long>> ordersByAddress =
                new LinkedHashMap<Equivalence.Wrapper<OrderAddress>, ArrayList<Long>>();

        for (long id : shippedNotSubmitted) {
            Order o = orderBuffer.getOrderByPK(id);

            Equivalence.Wrapper<OrderAddress> wrapper = OrderAddress.visualEquivalence.wrap(o.getFromAddress());
            ArrayList<Long> ordersForThisAddress;
            if (!ordersByAddress.containsKey(wrapper)) {
                ordersForThisAddress = new ArrayList<Long>();
                ordersByAddress.put(wrapper, ordersForThisAddress);
            } else {
                ordersForThisAddress = ordersByAddress.get(wrapper);
            }

            ordersForThisAddress.add(id);
        }

        return new ArrayList<Collection<Long>>(ordersByAddress.values());
    }

    /**
     * The steps run in a fixed order: reserve a manifest ID, build the EPDI from the orders,
     * validate and save it, and only then stamp the orders with the ID. A validation failure
     * therefore leaves these orders without the ID, although the number has already been reserved.
     */
    private String generateOneEpdiForSingleAddressOrders(Long[] shippedNotSubmitted) throws IncompleteDataException {
        DBString manifestIdNumber = reserveNextManifestIdNumber();
        trace.info("Generating EPDI file with Manifest ID: " + manifestIdNumber);
        EpdiFile epdi = new EpdiFile(this, manifestIdNumber);
        epdi.buildFromOrders(new OrderIteratorFromIds(Arrays.asList(shippedNotSubmitted), orderBuffer));
        saveEpdiFile(epdi);
        trace.info("Updating manifest IDs for target orders");
        setManifestIdForOrders(shippedNotSubmitted, manifestIdNumber);
        return epdi.getFileName();
    }

    /**
     * Adds one console line per file: the file name, ' (Canada)' for a Canadian group, then the
     * one-line from address.
     */
    protected void displayEpdiGenerated(String fileName, OrderAddress fromAddress, boolean canadian) {
        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", "Multiple EPDI file generation",
                String.format("%s%s with from address %s", fileName, canadian ? " (Canada)" : "", fromAddress.toOneLine()));
    }

    /**
     * Names are resolved against the module folder, which is where the files were saved.
     */
    protected void uploadEpdiFiles(List<String> epdis) {
        ArrayList<File> files = new ArrayList<File>();
        for (String epdi : epdis) {
            files.add(new File(getFolder(), epdi));
        }

        uploadFiles(files);
    }

    /**
     * Validation runs while building the argument to the save, so if it throws
     * IncompleteDataException no file is written. The text is encoded with the platform default
     * charset, unlike the UTF-8 manifest.
     */
    protected void saveEpdiFile(EpdiFile epdi) throws IncompleteDataException {
        trace.info("Saving EPDI file " + epdi.getFileName() + " to " + getFolder());
        File epdiFile = new File(new File(getFolder()), epdi.getFileName());
        CoreUtil.saveFileFromBytes(epdiFile, epdi.validateAndGetStringRepresenation().getBytes());
    }

    public void retransmitFile() {
    }

    /**
     * Runs the product catalog upload as a background task behind a progress handler.
     */
    public void uploadProductCatalogManifest() {
        UploadProductCatalog t = new UploadProductCatalog(this);
        TaskProgressHandlerFactoryProvider.getInstance().getTaskProgressHandlerFactory()
                .makeTaskProgressHandler(t.asBackgroundTask()).executeTask();
    }

    /**
     * Splits files by extension: names ending in .xml, in any case, count as order manifests and
     * go to a fixed remote directory; all others count as EPDI files and go to the configured SFTP
     * path. Both uploads use the effective host and port.
     */
    public void uploadFiles(List<File> files) {
        ArrayList<String> epdiFilePaths = new ArrayList<String>();
        ArrayList<String> manifestFilePaths = new ArrayList<String>();
        for (File file : files) {
            String fullFilePath = file.getAbsolutePath();
            if (file.getName().toLowerCase().endsWith(".xml")) {
                manifestFilePaths.add(fullFilePath);
            } else {
                epdiFilePaths.add(fullFilePath);
            }
        }

        trace.info("Uploading file(s) EPDI: " + CoreUtil.join(epdiFilePaths, ", ") +
                    "; Manifests: " + CoreUtil.join(manifestFilePaths, ", ") + "; ");

        ArrayList<Task> uploadTasks = new ArrayList<Task>();

        if (manifestFilePaths.size() > 0) {
            SFTPUpload manifestsUpload = new SFTPUpload(manifestFilePaths.toArray(new String[manifestFilePaths.size()]),
                    getEffectiveSFTPHost().toString(""),
                    "/BORDERFREE/ORDERMAN", getEffectiveSFTPPort().toString(""), getSFTPUsername().toString(""), getSFTPPassword().toString(""));
            uploadTasks.add(manifestsUpload);
        }

        if (epdiFilePaths.size() > 0) {
            SFTPUpload epdiUpload = new SFTPUpload(epdiFilePaths.toArray(new String[epdiFilePaths.size()]),
                    getEffectiveSFTPHost().toString(""),
                    getSFTPPath().toString(""), getEffectiveSFTPPort().toString(""), getSFTPUsername().toString(""), getSFTPPassword().toString(""));
            uploadTasks.add(epdiUpload);
        }

        // The manifest upload, when present, is added first, so the sequence sends manifests
        // before EPDI files; with no files at all the sequence is empty.
        final TaskSequence uploads = new TaskSequence(uploadTasks.toArray(new Task[uploadTasks.size()]));

        // The sequence is started from the background thread, so this method returns without
        // waiting for the transfers.
        BackgroundThreadProvider.getInstance().getBackgroundThread().asyncTaskExec(new Runnable() {
            @Override
            public void run() {
                TaskProgressHandlerFactoryProvider.getInstance().getTaskProgressHandlerFactory()
                        .makeTaskProgressHandler(uploads.asBackgroundTask()).executeTask();
            }
        });
    }

    /**
     * Delegates to the shared order manager, passing the same manifest ID for every listed order.
     */
    protected void setManifestIdForOrders(Long[] shippedNotSubmitted, DBString manifestIdNumber) {
        FedExSmartpostOrdersManagerProvider.getInstance().getOrderManager()
                .setManifestIdForOrders(shippedNotSubmitted, manifestIdNumber);
    }

    /**
     * The order manager decides which SmartPost orders count as shipped but not yet submitted.
     */
    protected long[] findShippedNotSubmittedSmartPostOrders() {
        return FedExSmartpostOrdersManagerProvider.getInstance().getOrderManager().findShippedNotSubmittedSmartPostOrders();
    }

    /**
     * Offers exactly one option: no-signature confirmation for the Parcel Select ship type, and
     * disabled for every other type.
     */
    @Override
    @NotNull
    public DeliveryConfirmationType[] getDeliveryConfirmationTypes(@NotNull OrderBox box) {
        List<DeliveryConfirmationType> targetOptions = new ArrayList<DeliveryConfirmationType>();
        if (CoreOrderService.getModulesShipType(box.getOrder()).equals(FedExSmartPostShipType.ParcelSelect)) {
            targetOptions.add(DeliveryConfirmationType.NO_SIGNATURE_REQUIRED);
        } else {
            targetOptions.add(DeliveryConfirmationType.DISABLED);
        }
        return targetOptions.toArray(new DeliveryConfirmationType[targetOptions.size()]);
    }
}
