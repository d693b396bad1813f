/*
 * Connects the order system to a postage web service as a shipping module: it offers ship types,
 * package types and delivery-confirmation choices, fetches rates, buys labels, voids them and
 * manages the postage balance. Shipping runs shipImpl, then order verification, then shipAllBoxes,
 * which calls createIndicium once per box through a newly built StampsWebservice and passes each
 * response to processCreateIndiciumResponse. That method downloads the label images and stores
 * them base64-encoded on the box, or on invisible boxes it adds to the order; voidImpl later
 * clears those labels and removes the invisible boxes. Most account-dependent values go through
 * getStampsAccount, which returns a NoStampsAccount singleton when no account is active.
 * initialize should run first: it starts the update thread used by queue builders, loads the XML
 * settings and installs the error-message map that all StampsException instances read.
 */
package com.selsavio.cordage.stamps;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.base.BackgroundTask;
import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.flaterateselect.FlatRateSelect;
import com.selsavio.cordage.flaterateselect.FlatRateSelectTypes;
import com.selsavio.cordage.lcos.LargeCustomObjectLink;
import com.selsavio.cordage.lcos.LcosProvider;
import com.selsavio.cordage.lcos.ObjectStorage;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.CorePluginManager;
import com.selsavio.cordage.plugins.CorePluginUIManager;
import com.selsavio.cordage.plugins.CoreShippingModuleUI;
import com.selsavio.cordage.plugins.FromAndToAddresses;
import com.selsavio.cordage.plugins.GeneralShippingQueueBuilder;
import com.selsavio.cordage.plugins.GeneralShippingUpdateThread;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.OrderAddressValidator;
import com.selsavio.cordage.plugins.PluginManagerProvider;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleQueueBuilder;
import com.selsavio.cordage.printing.FileNameGenerator;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.registration.accounts.Accounts;
import com.selsavio.cordage.shipping.PurchasePostageResponse;
import com.selsavio.cordage.stamps.ws.CreateIndiciumResponse;
import com.selsavio.cordage.stamps.ws.PostageBalance;
import com.selsavio.cordage.stamps.ws.StampsPurchaseResult;
import com.selsavio.cordage.stamps.ws.StampsWebservice;
import com.selsavio.cordage.stamps.wsimpl.StampsWebserviceImpl;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreImageUtil;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.HttpRequest;
import com.selsavio.cordage.util.LinkHandlerProvider;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.UnformattedImage;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBTimeOfDay;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.ContentType;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instance state is limited to the update thread and the cached XML settings; credentials,
 * balance, control total and preferences are read from and written to the active account on each
 * call.
 */
public class StampsShipModule extends ShippingModule {
    public static final String STAMPS_COM = "Stamps.com";
    private static Logger trace = Logger.getLogger("trace");
    private static Logger log = Logger.getLogger(StampsShipModule.class);
    /**
     * Returned unchanged by getDeliveryConfirmationTypes for every box; getDeliveryConfirmation
     * instead narrows the choice per box with the smaller lists declared further down.
     */
    public static final DeliveryConfirmationType[] dcAllowedList = new DeliveryConfirmationType[]{DeliveryConfirmationType.DISABLED, DeliveryConfirmationType.NO_SIGNATURE_REQUIRED, DeliveryConfirmationType.SIGNATURE_REQUIRED};
    /**
     * Package-type names allowed for each ship type, read by getPackageTypes(Order). A ship type
     * without a key here, such as the flat-rate select type, gets an empty array there. The lists
     * are immutable, so getPackageTypes copies one before adding or removing entries.
     */
    @NotNull
    public static final ImmutableMap<ShipType, List<String>> packageTypesPerShipType = ImmutableMap.<ShipType, List<String>>builder().put(StampsShipType.SERVICE_TYPE_FIRST_CLASS, ImmutableList.of(PackageType.LARGE_PACKAGE.name, PackageType.PACKAGE.name, PackageType.LARGE_ENVELOPE_OR_FLAT_RATE.name, PackageType.THICK_ENVELOPE.name)).put(StampsShipType.SERVICE_TYPE_MEDIA_MAIL, ImmutableList.of(PackageType.LARGE_PACKAGE.name, PackageType.FLAT_RATE_PADDED_ENVELOPE.name, PackageType.PACKAGE.name, PackageType.THICK_ENVELOPE.name, PackageType.LEGAL_FLAT_RATE_ENVELOPE.name)).put(StampsShipType.SERVICE_TYPE_PARCEL_SELECT, ImmutableList.of(PackageType.LARGE_PACKAGE.name, PackageType.FLAT_RATE_PADDED_ENVELOPE.name, PackageType.PACKAGE.name, PackageType.THICK_ENVELOPE.name, PackageType.OVERSIZED_PACKAGE.name, PackageType.LEGAL_FLAT_RATE_ENVELOPE.name)).put(StampsShipType.SERVICE_TYPE_PRIORITY_MAIL, ImmutableList.of(PackageType.LARGE_FLAT_RATE_BOX.name, PackageType.MEDIUM_FLAT_RATE_BOX.name, PackageType.SMALL_FLAT_RATE_BOX.name, PackageType.LARGE_PACKAGE.name, PackageType.FLAT_RATE_ENVELOPE.name, PackageType.FLAT_RATE_PADDED_ENVELOPE.name, PackageType.PACKAGE.name, PackageType.LARGE_ENVELOPE_OR_FLAT_RATE.name, PackageType.THICK_ENVELOPE.name, PackageType.REGIONAL_RATE_BOX_A.name, PackageType.REGIONAL_RATE_BOX_B.name, PackageType.REGIONAL_RATE_BOX_C.name, PackageType.LEGAL_FLAT_RATE_ENVELOPE.name)).put(StampsShipType.SERVICE_TYPE_EXPRESS_MAIL, ImmutableList.of(PackageType.LARGE_PACKAGE.name, PackageType.FLAT_RATE_ENVELOPE.name, PackageType.FLAT_RATE_PADDED_ENVELOPE.name, PackageType.PACKAGE.name, PackageType.LARGE_ENVELOPE_OR_FLAT_RATE.name, PackageType.THICK_ENVELOPE.name, PackageType.LEGAL_FLAT_RATE_ENVELOPE.name)).put(StampsShipType.SERVICE_TYPE_INTL_FIRST_CLASS, ImmutableList.of(PackageType.LARGE_PACKAGE.name, PackageType.PACKAGE.name, PackageType.LARGE_ENVELOPE_OR_FLAT_RATE.name, PackageType.THICK_ENVELOPE.name)).put(StampsShipType.SERVICE_TYPE_INTL_PRIORITY_MAIL, ImmutableList.of(PackageType.LARGE_FLAT_RATE_BOX.name, PackageType.MEDIUM_FLAT_RATE_BOX.name, PackageType.SMALL_FLAT_RATE_BOX.name, PackageType.LARGE_PACKAGE.name, PackageType.FLAT_RATE_ENVELOPE.name, PackageType.FLAT_RATE_PADDED_ENVELOPE.name, PackageType.PACKAGE.name, PackageType.LARGE_ENVELOPE_OR_FLAT_RATE.name, PackageType.THICK_ENVELOPE.name, PackageType.LEGAL_FLAT_RATE_ENVELOPE.name)).put(StampsShipType.SERVICE_TYPE_INTL_EXPRESS_MAIL, ImmutableList.of(PackageType.LARGE_PACKAGE.name, PackageType.FLAT_RATE_ENVELOPE.name, PackageType.FLAT_RATE_PADDED_ENVELOPE.name, PackageType.PACKAGE.name, PackageType.LARGE_ENVELOPE_OR_FLAT_RATE.name, PackageType.THICK_ENVELOPE.name, PackageType.LEGAL_FLAT_RATE_ENVELOPE.name, PackageType.MEDIUM_FLAT_RATE_BOX.name)).put(StampsShipType.SERVICE_TYPE_CUBIC, ImmutableList.of(PackageType.PACKAGE.name)).build();
    /**
     * Registered with the object storage in initialize and unregistered in deinitialize, in both
     * cases only when LcosProvider supplies a storage.
     */
    private static final LargeCustomObjectLink STAMPS_LABEL_LINK = new LargeCustomObjectLink("STAMPS_LABEL", "labels", "stamps_label", "png", true);
    /**
     * Created and started by initializeShippingUpdateThread; getQueueBuilder hands this same
     * thread to every builder, so a builder made before initialize receives null.
     */
    protected GeneralShippingUpdateThread updateThread;
    /**
     * Filled by initializeXmlMaps; getStampsXmlSettings fills it lazily if it is read before
     * initialize has run.
     */
    private StampsXmlSettings stampsXmlSettings;

    @Override
    public ShipType[] getAllShipTypes() {
        // Unlike getShipTypes, this always includes the flat-rate select type, whatever the
        // destination.
        return ShipType.joinAll(StampsShipType.all, FlatRateSelectTypes.FLAT_RATE_SELECT);
    }

    @Override
    public ShipType[] getShipTypes(@NotNull Order o) {
        // Domestic orders get the domestic types plus flat-rate select; international orders get
        // only the international types, without flat-rate select.
        if (CoreOrderService.isDomestic(o)) {
            return ShipType.join(StampsShipType.domestic, FlatRateSelectTypes.FLAT_RATE_SELECT);
        }
        return StampsShipType.international;
    }

    @Override
    public String getDebugName() {
        return "Stamps.com Shipping Module " + getVersion();
    }

    @Override
    public String getDescription() {
        return "Enables the Stamps.com ship via.";
    }

    @Override
    public String getName() {
        return "Stamps.com Shipper";
    }

    public String getNameForTitles() {
        return "Stamps.com";
    }

    @Override
    public AccountType getAccountType() {
        return StampsAccount.STAMPS_ACCOUNT_TYPE;
    }

    @Override
    protected Account createAccountFromConfiguration(ModuleConfiguration configuration) {
        return new StampsAccount(configuration, this);
    }

    @NotNull
    public StampsAccount getStampsAccount() {
        // NO_ACCOUNT is mapped to the NoStampsAccount singleton so callers never get null;
        // shipImpl relies on comparing the result with that singleton by identity.
        Account activeAccount = this.getActiveAccount();
        if (activeAccount != Accounts.NO_ACCOUNT) {
            return (StampsAccount) activeAccount;
        }
        return NoStampsAccount.getInstance();
    }

    public void setUseTestEnvironment(boolean useTestEnvironment) {
        // Goes through getActiveAccount directly, so with no active account the call reaches the
        // NO_ACCOUNT object rather than NoStampsAccount.
        this.getActiveAccount().setTestEnvironment(useTestEnvironment);
    }

    @Override
    @NotNull
    public ShippingModuleQueueBuilder getQueueBuilder() {
        // A new builder on each call, all sharing the single update thread created by initialize.
        return new GeneralShippingQueueBuilder(this, this.updateThread);
    }

    @Override
    public boolean shipImpl(@NotNull Order order) throws Exception {
        // Cubic orders skip the isConfigured check below, but they still need an active account.
        boolean isCubic = new StampsOrder(order).isCubic();
        StampsAccount account = this.getStampsAccount();
        if (account == NoStampsAccount.getInstance()) {
            String link = String.format("No Stamps.com account found. Configure one on the <a href=\"http://readyshipper/%s/settings\">Accounts page</a>.", CoreOrderService.getShippingModule(order).getDebugName());
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", CoreOrderService.getShippingModule(order).getName(), link);
            return false;
        }
        if (!isCubic && !account.isConfigured()) {
            // The message for code 99 holds two format slots, filled here with an opening and a
            // closing anchor tag; the opening tag itself contains a %s, which the second
            // String.format fills with the module's debug name. Swapping the two format calls
            // would put the debug name into the wrong slot.
            StampsException e = new StampsException(99);
            String link = String.format(e.getMessage(), "<a href=\"http://readyshipper/%s/settings\">", "</a>");
            link = String.format(link, CoreOrderService.getShippingModule(order).getDebugName());
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", CoreOrderService.getShippingModule(order).getName(), link);
            return false;
        }
        // verifyOrder fills orderAddresses, and every createIndicium call below uses those
        // addresses; any verification error stops shipping before postage is spent.
        FromAndToAddresses orderAddresses = new FromAndToAddresses();
        StampsOrderVerifier verifier = new StampsOrderVerifier(this);
        ArrayList<String> errors = verifier.verifyOrder(order, orderAddresses);
        if (errors.size() > 0) {
            MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorsMessages(order, errors);
            return false;
        }
        try {
            // When a box fails, the boxes already labelled in this loop are voided, so a partly
            // shipped order does not keep postage. A failed void only adds its own message; the
            // original error is still reported after it.
            this.shipAllBoxes(order, isCubic, account, orderAddresses);
            return true;
        } catch (StampsException e) {
            log.error(e, e);
            try {
                this.voidImpl(order);
            } catch (VoidException e1) {
                MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorMessage(order, "Unable to void");
            }
            String errMess = e.getMessage();
            // handlePostalCodeError changes only messages that match its quoted-value pattern;
            // other ZIP errors pass through unchanged.
            if (errMess.contains("ZIPCode")) {
                errMess = this.handlePostalCodeError(errMess, order);
            }
            // When the content-type text is longer than 20 characters, the shown message becomes
            // the customs content-type link, replacing whatever error the service returned.
            if (order.getContentType().toString("").length() > 20) {
                String link = LinkHandlerProvider.getInstance().getLinkHandler().getLink(order, "/Shipping/nature:Order.effectiveContentType");
                errMess = String.format("Your <a href='%s'>content type</a> entered for customs is not valid.", link);
            }
            MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorMessage(order, errMess);
            return false;
        }
    }

    /**
     * Buys one label per box, in box order. Each response updates the account's balance and
     * control total before the next box, so a later auto-buy or purchase sends the current control
     * total. The first unrecovered failure leaves the loop, and the later boxes are never
     * attempted.
     */
    private void shipAllBoxes(@NotNull Order order, boolean isCubic, @NotNull StampsAccount account, @NotNull FromAndToAddresses orderAddresses) throws Exception {
        for (OrderBox orderBox : order.getBoxes()) {
            // A fresh random id for each box. A retry sends the same id, and
            // processCreateIndiciumResponse stores it on the box.
            String txId = UUID.randomUUID().toString();
            CreateIndiciumResponse response;
            try {
                response = this.getStampsWebServiceInstance(isCubic, account).createIndicium(txId, orderBox, orderAddresses.getFromAddress(), orderAddresses.getToAddress());
                this.updateAvailablePostageAndControlTotalInAccount(account, response.getPostageBalance());
            } catch (AxisFault e) {
                // Only an insufficient-postage fault after which tryTriggerAutoBuy returns true is
                // retried, and only once, through retryShipping. Every other fault, and a failure
                // of the retry itself, becomes a StampsException tied to this box, which ends the
                // loop.
                if (!Fault.INSUFFICIENT_POSTAGE.is(e.getFaultString()) || !account.tryTriggerAutoBuy()) throw Fault.toStampsException(processAxisFault(e, order), orderBox.getOrder(), orderBox, this);
                response = this.retryShipping(txId, orderAddresses, order, orderBox);
            } catch (Exception e) {
                throw Fault.toStampsException(e, orderBox.getOrder(), orderBox, this);
            }
            this.processCreateIndiciumResponse(txId, orderBox, response);
        }
    }

    /**
     * Both values come from the same PostageBalance; the available amount is always stored as USD.
     */
    private void updateAvailablePostageAndControlTotalInAccount(StampsAccount account, PostageBalance postageBalance) {
        account.setControlTotal(postageBalance.getControlTotal());
        account.setAvailablePostage(DBMoney.of(postageBalance.getAvailablePostage(), "USD"));
    }

    @NotNull
    private static AxisFault processAxisFault(@NotNull AxisFault e, @NotNull Order o) {
        // Rewrites one schema fault, an over-long 1-60 character field on an international order,
        // into a customs message. For example, a fault containing "The value 'Hand-painted ceramic
        // ...' is invalid" becomes a message naming that quoted description as too long. If the
        // quoted value is not found, the original text is kept but still wrapped in a new
        // AxisFault. The original stack trace is copied across, and any other fault is returned as
        // is.
        String message = e.getMessage();
        String maxLengthError = "'http://stamps.com/xml/namespace/2009/08/swsim/swsimv6:string-1-60' - The actual length is greater than the MaxLength value.";
        if (message.contains(maxLengthError) && CoreOrderService.isInternational(o)) {
            Pattern P = Pattern.compile("The value '(.*?)' is invalid");
            Matcher m = P.matcher(message);
            if (m.find()) {
                message = "The international order contains item descriptions that exceed the 60 character maximum length for customs. \"" + m.group(1) + "\" is too long.";
            }
            AxisFault e1 = new AxisFault(message);
            e1.setStackTrace(e.getStackTrace());
            e = e1;
        }
        return e;
    }

    @Nullable
    private CreateIndiciumResponse retryShipping(@NotNull String txId, @NotNull FromAndToAddresses orderAddresses, @NotNull Order order, OrderBox box) throws Exception {
        // The account and the cubic flag are read again, so the retry uses the account as it
        // stands after the auto-buy and gets a new web-service instance.
        StampsAccount account = this.getStampsAccount();
        boolean isCubic = new StampsOrder(order).isCubic();
        StampsWebservice stampsWebservice = this.getStampsWebServiceInstance(isCubic, account);
        try {
            CreateIndiciumResponse response = stampsWebservice.createIndicium(txId, box, orderAddresses.getFromAddress(), orderAddresses.getToAddress());
            this.updateAvailablePostageAndControlTotalInAccount(account, response.getPostageBalance());
            return response;
        } catch (AxisFault e) {
            throw Fault.toStampsException(processAxisFault(e, order), order, box, this);
        } catch (Exception e) {
            throw Fault.toStampsException(e, order, box, this);
        }
    }

    @NotNull
    private StampsPurchaseResult awaitPurchaseCompletionIfStatusCheckSupported(@NotNull StampsWebservice stampsWebservice, @NotNull StampsPurchaseResult purchaseResult) throws InterruptedException, StampsException {
        // Without status-check support, the first result is returned even if it is still pending;
        // purchasePostage(ShipperPostageAccount, DBMoney) then reports it as pending.
        if (!stampsWebservice.hasPurchaseStatusCheck()) return purchaseResult;
        int purchasePostageTransactionId = purchaseResult.transactionId;
        // The wait doubles after each poll: 8 s before the first status check, then 16 s, 32 s, 64
        // s, and so on, until the result is no longer pending or processing.
        int delaySeconds = 8;
        while (purchaseResult.isPendingOrProcessing()) {
            Thread.sleep(delaySeconds * 1000);
            purchaseResult = stampsWebservice.getPurchaseStatus(purchasePostageTransactionId);
            delaySeconds *= 2;
        }
        return purchaseResult;
    }

    /**
     * Records the shipment on the box: the transaction id we generated, the tracking number, the
     * service transaction id and the discounted cost. It then downloads each label URL in the
     * response and stores the images base64-encoded, on this box or on new invisible boxes.
     */
    public void processCreateIndiciumResponse(@NotNull String txId, @NotNull OrderBox b, @NotNull CreateIndiciumResponse response) throws StampsException {
        b.setCustom("STAMPS_RS_TRANSACTION_ID", txId);
        b.setTrackingNumber(DBString.of(response.getTrackingNbr()));
        new StampsOrderBox(b).setTransactionId(response.getTransactionID());
        // Clears any customs PDF from an earlier shipment of this box; processLabelUrl sets it
        // again when the download is not a PNG.
        new StampsOrderBox(b).setCustomsForms(null);
        Rate truRate = response.getRate();
        b.setActualShipCost(truRate.getTotalWithDiscount());
        // The label field may hold several URLs separated by single spaces; the first is always
        // the box's own label.
        String[] labels = response.getLabelUrl().split(" ");
        byte[] label = this.downloadLabel(labels[0]);
        boolean normalCN22Format = new StampsOrder(b.getOrder()).isNormalCN22Format();
        // For a normal CN22 layout the main label goes through StampsLabelHelper and is always
        // stored as the label, never as a customs PDF.
        if (normalCN22Format) {
            byte[] cn22outputImage = new StampsLabelHelper().prepareCustomsFormCN22Image(label);
            new StampsOrderBox(b).setLabel(Base64.base64Encode(cn22outputImage));
        } else {
            this.processLabelUrl(b, label);
        }
        // Extra pages are stored on new invisible boxes added to the order; voidImpl later removes
        // every invisible box.
        if (labels.length > 1) {
            Order o = b.getOrder();
            // This branch reads indexes 1 and 2, so it relies on the response carrying at least
            // three URLs: label, CN22 form and instructions.
            if (normalCN22Format) {
                OrderBox customsFormCn22 = new OrderBox();
                customsFormCn22.setInvisible(true);
                o.addBox(customsFormCn22);
                this.prepareCustomsFormCN22Image(customsFormCn22, this.downloadLabel(labels[1]));
                OrderBox instructions = new OrderBox();
                instructions.setInvisible(true);
                o.addBox(instructions);
                this.prepareCustomsFormCN22InstructionsImage(instructions, this.downloadLabel(labels[2]));
            } else {
                // In the other layouts each extra URL, starting from index 1, gets its own
                // invisible box, stored as a label or a customs PDF depending on its format.
                for (int i = 1; i < labels.length; ++i) {
                    OrderBox extraLabel = new OrderBox();
                    extraLabel.setInvisible(true);
                    o.addBox(extraLabel);
                    this.processLabelUrl(extraLabel, this.downloadLabel(labels[i]));
                }
            }
        }
    }

    /**
     * Decodes the PNG, crops and rotates the form onto a fixed canvas, re-encodes it as a compact
     * monochrome PNG and stores it base64-encoded as the box's label.
     */
    private void prepareCustomsFormCN22Image(OrderBox labelBox, byte[] label) throws StampsException {
        BufferedImage image = StampsShipModule.readPng(label);
        image = this.cropAndRotateCN22(image);
        byte[] formImage = CoreImageUtil.encodeCompactMonochromePng(image);
        new StampsOrderBox(labelBox).setLabel(Base64.base64Encode(formImage));
    }

    /**
     * Same pipeline as the form image, but the instructions are only cropped and placed on the
     * canvas, not rotated.
     */
    private void prepareCustomsFormCN22InstructionsImage(OrderBox labelBox, byte[] label) throws StampsException {
        BufferedImage image = StampsShipModule.readPng(label);
        image = this.cropCN22Instructions(image);
        byte[] formImage = CoreImageUtil.encodeCompactMonochromePng(image);
        new StampsOrderBox(labelBox).setLabel(Base64.base64Encode(formImage));
    }

    public static BufferedImage readPng(byte[] imageData) throws StampsException {
        try {
            // ImageIO.read returns null when no registered reader recognises the bytes; that null
            // is returned as is, and only an IOException becomes a StampsException.
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(imageData));
            return im;
        } catch (IOException e) {
            log.error(e, e);
            throw new StampsException("Can't read label image: " + e.getMessage());
        }
    }

    @NotNull
    private BufferedImage cropAndRotateCN22(@NotNull BufferedImage im) {
        // Worked geometry: a 1550 by 934 strip starting 242 pixels down is cut out. The transform
        // is a quarter turn, pi/2, then a shift up by the strip height, so the pixel (u, v) drawn
        // at offset (125, -102) lands at (1036 - v, u + 125). The strip therefore fills x 102 to
        // 1036 and y 125 to 1675 on the 1200 by 1800 canvas.
        BufferedImage cropped = im.getSubimage(0, 242, 1550, 934);
        BufferedImage out = new BufferedImage(1200, 1800, 12);
        Graphics2D g2 = out.createGraphics();
        g2.setColor(Color.WHITE);
        // White fill first, so the canvas area outside the drawn strip is white.
        g2.fillRect(0, 0, out.getWidth(), out.getHeight());
        AffineTransform tx = new AffineTransform();
        tx.rotate(1.5707963267948966);
        tx.translate(0.0, -cropped.getHeight());
        g2.transform(tx);
        g2.drawImage(cropped, null, 125, -102);
        return out;
    }

    @NotNull
    private BufferedImage cropCN22Instructions(@NotNull BufferedImage im) {
        // An 851 by 758 region starting at (49, 299) is copied unrotated to (174, 521), covering x
        // 174 to 1025 and y 521 to 1279 on the 1200 by 1800 white canvas.
        BufferedImage cropped = im.getSubimage(49, 299, 851, 758);
        BufferedImage out = new BufferedImage(1200, 1800, 12);
        Graphics2D g2 = out.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, out.getWidth(), out.getHeight());
        g2.drawImage(cropped, null, 174, 521);
        return out;
    }

    private void processLabelUrl(OrderBox b, byte[] label) throws StampsException {
        // PNG data becomes the printable label after monochrome conversion. Anything else is kept
        // as the customs-forms document, which exportSecondaryDocuments later writes out as a PDF
        // file.
        if (StampsLabelHelper.isPng(label)) {
            label = CoreImageUtil.convertToMonochromePng(label);
            new StampsOrderBox(b).setLabel(Base64.base64Encode(label));
        } else {
            new StampsOrderBox(b).setCustomsForms(Base64.base64Encode(label));
        }
    }

    private byte[] downloadLabel(String urlStr) throws StampsException {
        // The scheme is forced to https first, and then withUrlSetting may replace the scheme and
        // host as a whole, so a configured host decides the final scheme.
        urlStr = withUrlSetting(urlStr.replaceFirst("http://", "https://"));
        try {
            byte[] label = this.createHttpRequest().getWebBytes(urlStr, null);
            return label;
        } catch (IOException e) {
            log.error(e, e);
            throw new StampsException("Unable to download label: " + e.getMessage());
        }
    }

    /**
     * @return the URL of a label or SCAN form download; the "stamps-url" setting, when set, replaces its scheme and host
     */
    @NotNull
    public static String withUrlSetting(@NotNull String url) {
        // The pattern stops at the first slash after the host, so the path and the query of the
        // label URL are kept when the host is replaced.
        String host = (String) Preferences.get(RegistryKey.STAMPS_URL);
        return host.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    public HttpRequest createHttpRequest() {
        // downloadLabel gets every request from this method, so overriding it changes how all
        // label bytes are fetched.
        return new HttpRequest();
    }

    @Override
    public void voidImpl(@NotNull Order order) throws VoidException {
        for (OrderBox orderBoxe : order.getVisibleBoxes()) {
            StampsOrderBox stampsOrderBox = new StampsOrderBox(orderBoxe);
            String transactionID = stampsOrderBox.getTransactionId();
            if (transactionID != null) {
                try {
                    // Test-mode shipments bought no postage, so nothing is sent to the service;
                    // the warning is posted, and the id is still discarded below.
                    if (order.isTestMode()) {
                        trace.info(String.format("%s don't need to be cancelled because it was shipped in the test mode", order));
                        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", this.getNameForTitles() + " Void", "Failed to void " + order + ". Cause: This order was shipped in test mode. There is no postage to void.");
                    } else {
                        this.getStampsWebServiceInstance(new StampsOrder(order).isCubic(), this.getStampsAccount()).cancelIndicium(transactionID);
                    }
                    log.warn("Discarding " + this.getNameForTitles() + " transaction number " + transactionID);
                    // Reached only after a successful cancel or in test mode; a failed cancel
                    // throws first, so the box keeps its id and can be voided again.
                    new StampsOrderBox(orderBoxe).setTransactionId(null);
                } catch (AxisFault e) {
                    log.error(e, e);
                    throw new VoidException(e.getMessage());
                } catch (StampsException e) {
                    log.error(e, e);
                    throw new VoidException(e.getMessage());
                }
            }
            // Runs for every visible box, including boxes that never got a transaction id.
            stampsOrderBox.setScanFormId(null);
            stampsOrderBox.setCustomsForms(null);
            stampsOrderBox.setLabel(null);
        }
        // Iterates over a copy of the box list, so removing boxes inside the loop does not disturb
        // the iteration.
        for (OrderBox b : new ArrayList<OrderBox>(Arrays.asList(order.getBoxes()))) {
            if (!b.isInvisible()) continue;
            order.removeBox(b);
        }
        order.setBoxes(order.getBoxes());
    }

    @Override
    public String getShipName() {
        return "Stamps.com";
    }

    @Override
    public final boolean hasTrackingWindow() {
        return true;
    }

    @Override
    public boolean initialize() {
        this.pluginUI = new CorePluginUIManager();
        this.shippingModuleUIProvider = new CoreShippingModuleUI(new StampsShipModuleRules());
        this.basicInitialize();
        this.initializeShippingUpdateThread();
        ObjectStorage storage = LcosProvider.getInstance().getObjectStorage();
        if (storage != null) {
            storage.register(STAMPS_LABEL_LINK);
        }
        for (Account account : this.getAccounts()) {
            // Every account is cast to StampsAccount, so this relies on getAccounts holding only
            // accounts built by createAccountFromConfiguration.
            BackgroundTask retrieveMeterNumberTask = new RetrieveMeterNumberTask((StampsAccount) account);
            retrieveMeterNumberTask.schedule(1000);
        }
        return super.initialize();
    }

    public void basicInitialize() {
        this.getActiveAccount();
        this.initializeXmlMaps();
        // errorMessageMap is static, so every StampsException reads this one map; calling
        // initialize again replaces it for all instances.
        StampsException.errorMessageMap = this.getStampsXmlSettings().getErrorMessageMap();
    }

    protected void initializeShippingUpdateThread() {
        // Each call creates and starts a new thread and replaces the field, so later queue
        // builders get the new thread.
        this.updateThread = new GeneralShippingUpdateThread(this);
        this.updateThread.start();
    }

    @Nullable
    private DBBoolean getSampleLabelsOnly() {
        return this.getStampsAccount().getSampleLabelsOnly();
    }

    private void setSampleLabelsOnly(DBBoolean sampleLabelsOnly) {
        this.getStampsAccount().setSampleLabelsOnly(sampleLabelsOnly);
    }

    @Override
    public void deinitialize() {
        // The superclass teardown runs before the label link is unregistered.
        super.deinitialize();
        ObjectStorage storage = LcosProvider.getInstance().getObjectStorage();
        if (storage != null) {
            storage.unregister(STAMPS_LABEL_LINK);
        }
    }

    protected void initializeXmlMaps() {
        this.stampsXmlSettings = StampsXmlSettings.getInstance();
    }

    @Override
    public void exportSecondaryDocuments(Order o, @NotNull OrderBox b, @Nullable File targetDir, boolean notifyUser) throws IncompleteDataException {
        String link;
        String msg;
        String label = new StampsOrderBox(b).getCustomsForms();
        // Boxes without customs forms, such as domestic shipments or PNG-only labels, are skipped
        // silently.
        if (label == null || label.length() == 0) return;
        if (targetDir == null) {
            if (!this.isCustomsFormsFolderReady()) {
                link = this.getLink("settings");
                msg = String.format("Unable to find your " + this.getNameForTitles() + " <a href='%s'>Customs Form output folder</a>. Configure this folder before printing an international shipment.", link);
                MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", this.getNameForTitles() + " Documents Error", msg);
                throw new IncompleteDataException(msg);
            }
            targetDir = new File(this.getStampsAccount().getOrCreateEffectiveCustomFormsFolder());
        }
        // The name combines the order with the box's text and " Customs Forms.pdf";
        // FileNameGenerator picks a name that does not clash inside targetDir.
        File target = FileNameGenerator.getUniqueFileForOrder(o, targetDir, String.format(" %s Customs Forms.pdf", b.toString()));
        CoreUtil.saveFileFromBytes(target, Base64.base64Decode(label));
        if (!notifyUser) return;
        String fileLink = LinkHandlerProvider.getInstance().getLinkHandler().getFileLink(target.getAbsolutePath());
        msg = String.format(this.getNameForTitles() + " Customs Forms were saved as '<a href='%s'>%s</a>'. Print these documents for use with %s.", fileLink, target.getName(), o);
        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", this.getNameForTitles() + " International Documents", msg);
    }

    @Override
    @NotNull
    public UnformattedImage makeLabel(@NotNull OrderBox box, int dpi) throws IncompleteDataException {
        // A stored label is decoded from base64 and returned as is. A box that has only customs
        // forms is rendered by the "None Shipping Module V1" plugin, and a box with neither raises
        // IncompleteDataException.
        String label = new StampsOrderBox(box).getLabel();
        if (label == null) {
            if (new StampsOrderBox(box).getCustomsForms() == null) throw new IncompleteDataException("No label has been generated.");
            PluginManagerProvider.getInstance().getPluginManager();
            ShippingModule sm = (ShippingModule) CorePluginManager.getPluginById("None Shipping Module V1");
            return sm.makeLabel(box, dpi);
        }
        return new UnformattedImage(Base64.base64Decode(label));
    }

    protected boolean isCustomsFormsFolderReady() {
        return this.getStampsAccount().isCustomsFormsFolderReady();
    }

    @Override
    public String[] getInsuranceTypes(OrderBox orderBox) {
        return new String[]{this.getInsuranceTypeName()};
    }

    @NotNull
    public String getInsuranceTypeName() {
        return "Stamps.com Insurance";
    }

    @Override
    public void handleLink(@NotNull String link) {
        // Links are matched by prefix in this order; "settings" and "cubicsettings" both open the
        // same account settings, and any other prefix is only logged.
        if (link.startsWith("settings")) {
            this.showAccountSettings();
        } else if (link.startsWith("cubicsettings")) {
            this.showAccountSettings();
        } else if (link.startsWith("buycredit")) {
            this.getShippingModuleUIProvider().openBuyPostageDialog();
        } else {
            log.error("Unable to handle link " + link);
        }
    }

    public void openBuyPostageDialog() {
    }

    @Override
    public boolean hasRatesSupport() {
        return true;
    }

    @Override
    public void updateRatesFor(@NotNull Order order) {
        // Without a configured account, the order gets an error rate carrying a configure link,
        // and no request is sent.
        if (!this.getStampsAccount().isConfigured()) {
            CoreOrderService.setOrderRates(order, RatesInfo.ERROR.setErrors("Stamps Account is not configured, <a>configure account</a> to retrieve rates."));
            return;
        }
        try {
            for (OrderBox orderBox : order.getBoxes()) {
                // Rates are fetched box by box, with a new web-service instance each time.
                RatesInfo boxRates = this.getStampsWebServiceInstance(new StampsOrder(order).isCubic(), this.getStampsAccount()).getRates(orderBox);
                // Domestic orders get a flat-rate select rate placed right after priority mail,
                // unless getShipName returns "Express 1".
                if (CoreOrderService.isDomestic(order) && !this.getShipName().equals("Express 1")) {
                    boxRates.insertRateAfter(FlatRateSelect.createFlatRateSelectRate(orderBox), StampsShipType.SERVICE_TYPE_PRIORITY_MAIL);
                }
                // The first box without available rates makes that box's RatesInfo the order's
                // rates and stops; the remaining boxes keep whatever rates they had before.
                if (!boxRates.isRatesAvailable()) {
                    CoreOrderService.setOrderRates(order, boxRates);
                    return;
                }
                orderBox.setRates(boxRates);
            }
            // The order-level rates are the summary over all boxes, computed only after every box
            // has stored its own rates.
            CoreOrderService.setOrderRates(order, CoreOrderService.calculateSummaryRatesOfBoxes(order));
        } catch (AxisFault e) {
            log.error(e, e);
            StampsException se = Fault.toStampsException(e, null, null, this);
            CoreOrderService.setOrderRates(order, new RatesInfo("Error", se.getMessage()));
            return;
        } catch (StampsException e) {
            log.error(e, e);
            String errMessage = this.handlePostalCodeError(e.getMessage(), order);
            if (errMessage.contains("Package dimensions are too large for")) {
                // Worked example: "Package dimensions are too large for Box 2." gives "Box 2."
                // from "Box" onward, then "Box 2 " after the dots become spaces, then "Box 2"
                // after trimming; that name builds the link to the box's width field.
                String box = errMessage.substring(errMessage.indexOf("Box")).replace('.', ' ').trim();
                String link = String.format("/Boxes/%s/Shipping/class:OrderInspectorRowBoxPackageSizeWidth", box);
                link = LinkHandlerProvider.getInstance().getLinkHandler().getLink(order, link);
                errMessage = String.format("Invalid rate. Package <a href='%s'>dimensions</a> are too large for %s.", link, CoreOrderService.getEffectiveShipType(order).toString());
            }
            CoreOrderService.setOrderRates(order, new RatesInfo("Error", errMessage));
            return;
        }
    }

    @Override
    @NotNull
    public DBTimeOfDay getDefaultDailyShipTime() {
        // Default daily ship time is 14:00:00.
        return DBTimeOfDay.of(14, 0, 0);
    }

    @Override
    public boolean isConfigured() {
        return this.getStampsAccount().isConfigured();
    }

    /**
     * Only the sample and return content types are mapped, to the customs wording "Commercial
     * Sample" and "Returned Goods".
     */
    private static final Map<DBString, DBString> contentTypeMapping = CoreUtil.map(new Object[]{ContentType.SAMPLE, DBString.of("Commercial Sample"), ContentType.RETURN, DBString.of("Returned Goods")}, DBString.class, DBString.class);

    @Override
    @NotNull
    public Map<DBString, DBString> getContentTypeMapping() {
        return contentTypeMapping;
    }

    public StampsWebservice getStampsWebServiceInstance(boolean isCubic, @NotNull StampsAccount stampsAccount) {
        // Takes the test-environment flag from the account and passes the account on, so
        // credentials and settings are applied.
        return this.getStampsWebServiceInstance(isCubic, stampsAccount.isTestEnvironment(), stampsAccount);
    }

    public StampsWebservice getStampsWebServiceInstance(boolean isCubic, boolean isTestEnvironment) {
        // Passes no account, so the instance is initialized without credentials, test mode or
        // account settings.
        return this.getStampsWebServiceInstance(isCubic, isTestEnvironment, null);
    }

    @NotNull
    protected StampsWebservice getStampsWebServiceInstance(boolean isCubic, boolean isTestEnvironment, @Nullable StampsAccount stampsAccount) {
        try {
            StampsWebservice ws = this.createStampsWebserviceInstance(isTestEnvironment);
            ws.setCubicMode(isCubic);
            ws.setStampsShipModule(this);
            if (stampsAccount != null && stampsAccount != NoStampsAccount.getInstance()) {
                ws.setUsername(stampsAccount.getUsername());
                ws.setPassword(stampsAccount.getPassword());
                ws.setTestMode(stampsAccount.isTestMode());
                ws.setSettings(stampsAccount);
            }
            ws.initialize();
            return ws;
        } catch (Exception e) {
            // Any failure becomes an AssertionError, which is an Error, so callers' catch
            // (Exception) blocks do not catch it.
            throw new AssertionError(e);
        }
    }

    @NotNull
    protected StampsWebservice createStampsWebserviceInstance(boolean isTestEnvironment) {
        // Every instance is built here, so overriding this method swaps the web-service
        // implementation for all callers.
        return new StampsWebserviceImpl(isTestEnvironment);
    }

    @Override
    public boolean isTestMode() {
        return this.getStampsAccount().isTestMode();
    }

    @Override
    public String getDefaultPackageType(OrderBox box) {
        return this.getStampsAccount().getEffectiveDefaultPackageType();
    }

    public Map<? extends ShipType, List<String>> getPackageTypesPerShipType() {
        return packageTypesPerShipType;
    }

    @Override
    @NotNull
    public String[] getPackageTypes(@NotNull Order o) {
        // A null order fails here with a NullPointerException before any lookup.
        Preconditions.checkNotNull(o);
        // Ship types without a key in the map get an empty array.
        List<String> packageTypesList = this.getPackageTypesPerShipType().get(CoreOrderService.getModulesShipType(o));
        if (packageTypesList == null) return new String[0];
        // Copied, because the map's lists are immutable and are shared by all orders.
        ArrayList<String> packageTypes = new ArrayList<String>(packageTypesList);
        // For priority mail to an APO/FPO address, the APO/FPO large flat-rate box replaces the
        // regular large flat-rate box in the choices.
        if (CoreOrderService.getModulesShipType(o).equals(StampsShipType.SERVICE_TYPE_PRIORITY_MAIL.getName()) && o.getShippingAddress().isAPOFPO()) {
            packageTypes.add(PackageType.APO_FPO_LARGE_FLAT_RATE_BOX.name);
            packageTypes.remove(PackageType.LARGE_FLAT_RATE_BOX.name);
        }
        return packageTypes.toArray(new String[packageTypes.size()]);
    }

    @Override
    public String[] getPackageTypes() {
        List<String> allPackageTypeNames = PackageType.getAllPackageTypeNames();
        return allPackageTypeNames.toArray(new String[allPackageTypeNames.size()]);
    }

    @Override
    @NotNull
    public DeliveryConfirmationType getDeliveryConfirmation(@NotNull OrderBox box) {
        // The default is clamped to what the box allows, falling back to the first allowed entry,
        // which is DISABLED in each list. For example, on an international order a default of
        // NO_SIGNATURE_REQUIRED becomes DISABLED.
        DeliveryConfirmationType value = this.getDefaultDeliveryConfirmationType(box);
        List<DeliveryConfirmationType> allowedDcs = this.getAllowedDeliveryConfirmationTypes(box);
        return allowedDcs.contains(value) ? value : allowedDcs.get(0);
    }

    private static final List<DeliveryConfirmationType> dcAllowedNone = Arrays.asList(new DeliveryConfirmationType[]{DeliveryConfirmationType.DISABLED});
    private static final List<DeliveryConfirmationType> dcAllowedNoSigReq = Arrays.asList(new DeliveryConfirmationType[]{DeliveryConfirmationType.DISABLED, DeliveryConfirmationType.NO_SIGNATURE_REQUIRED});
    private static final List<DeliveryConfirmationType> dcAllowedSigReq = Arrays.asList(new DeliveryConfirmationType[]{DeliveryConfirmationType.DISABLED, DeliveryConfirmationType.NO_SIGNATURE_REQUIRED, DeliveryConfirmationType.SIGNATURE_REQUIRED});

    @NotNull
    private List<DeliveryConfirmationType> getAllowedDeliveryConfirmationTypes(@NotNull OrderBox box) {
        Order o = box.getOrder();
        // Because && binds tighter than ||, the narrower list applies for international first
        // class, or for international priority mail in a small flat-rate box or any of the three
        // flat-rate envelopes. It allows DISABLED and NO_SIGNATURE_REQUIRED.
        if (CoreOrderService.hasCanadaUSCarrier(o)) {
            boolean firstClass = StampsShipType.SERVICE_TYPE_INTL_FIRST_CLASS.equals(CoreOrderService.getModulesShipType(o));
            boolean priorityMail = StampsShipType.SERVICE_TYPE_INTL_PRIORITY_MAIL.equals(CoreOrderService.getModulesShipType(o));
            boolean smallFlatRateBox = PackageType.SMALL_FLAT_RATE_BOX.name.equals(CoreOrderBoxService.getEffectivePackageType(box).toString());
            boolean flatRateEnvelopes = PackageType.FLAT_RATE_ENVELOPE.name.equals(CoreOrderBoxService.getEffectivePackageType(box).toString()) || PackageType.FLAT_RATE_PADDED_ENVELOPE.name.equals(CoreOrderBoxService.getEffectivePackageType(box).toString()) || PackageType.LEGAL_FLAT_RATE_ENVELOPE.name.equals(CoreOrderBoxService.getEffectivePackageType(box).toString());
            if (firstClass || priorityMail && (smallFlatRateBox || flatRateEnvelopes)) {
                return dcAllowedNoSigReq;
            }
        }
        // Any other international order allows only DISABLED, and domestic orders allow all three
        // types.
        if (CoreOrderService.isInternational(o)) {
            return dcAllowedNone;
        }
        return dcAllowedSigReq;
    }

    @NotNull
    private DeliveryConfirmationType getDefaultDeliveryConfirmationType(@NotNull OrderBox box) {
        // Checked in order: an explicit NO_SIGNATURE_REQUIRED or SIGNATURE_REQUIRED on the box
        // wins. Express mail then defaults to no signature; priority mail and cubic keep DISABLED,
        // or otherwise use no signature. First class uses no signature unless the package is a
        // large envelope. For the remaining cases, DISABLED is kept, and otherwise the account's
        // delivery-confirmation preference chooses between no signature and DISABLED.
        DeliveryConfirmationType confirmationType = box.getShipOptions().getConfirmationType();
        if (confirmationType == DeliveryConfirmationType.NO_SIGNATURE_REQUIRED || confirmationType == DeliveryConfirmationType.SIGNATURE_REQUIRED) {
            return confirmationType;
        }
        if (CoreOrderService.getModulesShipType(box.getOrder()).equals(StampsShipType.SERVICE_TYPE_EXPRESS_MAIL)) {
            return DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
        }
        if (CoreOrderService.getModulesShipType(box.getOrder()).equals(StampsShipType.SERVICE_TYPE_PRIORITY_MAIL) || CoreOrderService.getModulesShipType(box.getOrder()).equals(StampsShipType.SERVICE_TYPE_CUBIC)) {
            if (confirmationType == DeliveryConfirmationType.DISABLED) {
                return confirmationType;
            }
            return DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
        }
        if (CoreOrderService.getModulesShipType(box.getOrder()).equals(StampsShipType.SERVICE_TYPE_FIRST_CLASS) && !box.getPackageType().equals(DBString.of(PackageType.LARGE_ENVELOPE_OR_FLAT_RATE.name))) {
            return DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
        }
        if (confirmationType == DeliveryConfirmationType.DISABLED) {
            return confirmationType;
        }
        if (this.getStampsAccount().isDeliveryConfirmation()) {
            return DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
        }
        return DeliveryConfirmationType.DISABLED;
    }

    @Override
    public DBString getShippingPackageType(@NotNull OrderBox box) {
        // A package type equal to the medium flat-rate box's code, ignoring case, is reported by
        // that box's name; every other type goes to the superclass.
        if (box.getPackageType().toString().equalsIgnoreCase(PackageType.MEDIUM_FLAT_RATE_BOX.code)) {
            return DBString.of(PackageType.MEDIUM_FLAT_RATE_BOX.name);
        }
        return super.getShippingPackageType(box);
    }

    public boolean isStampsInsurance(@NotNull OrderBox box) {
        // Counts as this module's insurance only when the effective insurance type is our type
        // name and the insured value is nonzero.
        return this.getInsuranceTypeName().equals(CoreOrderBoxService.getEffectiveInsuranceType(box).toString()) && CoreOrderBoxService.getEffectiveInsuredValue(box).isNonZero();
    }

    public StampsXmlSettings getStampsXmlSettings() {
        // Lazy fallback for reads that happen before initialize; later calls return the cached
        // instance.
        if (this.stampsXmlSettings == null) {
            this.initializeXmlMaps();
        }
        return this.stampsXmlSettings;
    }

    @Override
    @NotNull
    public Order.Freezer[] getOrderFreezers() {
        // The only order freezer is StampsOrder's APO/FPO form-type freezer.
        return new Order.Freezer[]{StampsOrder.apoFpoFormTypeFreezer};
    }

    public boolean hasScanFormSupport() {
        return true;
    }

    @Override
    public String[] getPostagePurchaseAmounts() {
        return this.getPostagePurchaseAmounts(false);
    }

    @NotNull
    public String[] getPostagePurchaseAmounts(boolean isCubic) {
        // Cubic accounts are offered larger purchase steps, from 500 up to 5000 USD, instead of 10
        // up to 500 USD.
        if (!isCubic) {
            return new String[]{"10 USD", "25 USD", "50 USD", "200 USD", "500 USD"};
        }
        return new String[]{"500 USD", "1000 USD", "2500 USD", "5000 USD"};
    }

    public boolean isUsOnlyShipping() {
        return false;
    }

    @Override
    @NotNull
    public OrderAddressValidator createOrderAddressValidator(Order order, boolean bypassUpdate) {
        return new StampsOrderAddressValidator(this, order, bypassUpdate);
    }

    @Override
    @NotNull
    public String getPendingAddressPropName() {
        return "STAMPS_PENDING_TO_ADDRESS";
    }

    @Override
    @NotNull
    public String getBypassAddressValidationPropName() {
        return "STAMPS_BYPASS_VALIDATION";
    }

    @NotNull
    private String handlePostalCodeError(@NotNull String message, @NotNull Order o) {
        String link;
        Pattern P = Pattern.compile("The value '(.*?)' is invalid");
        Matcher m = P.matcher(message);
        if (m.find()) {
            if (message.contains("ToZIPCode")) {
                link = LinkHandlerProvider.getInstance().getLinkHandler().getLink(o, "/Ship To/class:OrderInspectorRowAddressLineZip");
                message = String.format("<a href='%s'>Ship To Postal Code</a>", link);
            } else {
                link = LinkHandlerProvider.getInstance().getLinkHandler().getLink(o, "/Ship From/class:OrderInspectorRowAddressLineZip");
                message = String.format("<a href='%s'>FROM ZIP</a>", link);
            }
            message = "Your value \"" + m.group(1) + "\" for " + message + " is invalid.";
            if (m.group(1).length() < 3 || m.group(1).length() > 10) {
                message = message + " The Postal Code length must be between 3 - 10 characters.";
            }
        }
        return message;
    }

    @Nullable
    public DBBoolean isShipNotifyRecipient() {
        return this.getStampsAccount().isShipNotifyRecipient();
    }

    public void setShipNotifyRecipient(DBBoolean v) {
        this.getStampsAccount().setShipNotifyRecipient(v);
    }

    @Nullable
    public DBBoolean isShipNotifyShipper() {
        return this.getStampsAccount().isShipNotifyShipper();
    }

    public void setShipNotifyShipper(DBBoolean v) {
        this.getStampsAccount().setShipNotifyShipper(v);
    }

    @Nullable
    public DBBoolean isDeliveryNotifyShipper() {
        return this.getStampsAccount().isDeliveryNotifyShipper();
    }

    public void setDeliveryNotifyShipper(DBBoolean v) {
        this.getStampsAccount().setDeliveryNotifyShipper(v);
    }

    @Override
    @NotNull
    public DBMoney getPostageBalance(@NotNull ShipperPostageAccount account) throws Exception {
        // The caller must pass a StampsAccount, because of the cast. The balance is always queried
        // in non-cubic mode. A null PostageBalance leaves the account unchanged and passes a null
        // amount to DBMoney.of.
        StampsAccount stampsAccount = (StampsAccount) account;
        PostageBalance postageBalance = this.getStampsWebServiceInstance(false, stampsAccount).getPostageBalance();
        BigDecimal balance = null;
        if (postageBalance != null) {
            balance = postageBalance.getAvailablePostage();
            trace.info("Postage Balance is " + balance);
            this.updateAvailablePostageAndControlTotalInAccount(stampsAccount, postageBalance);
        }
        return DBMoney.of(balance, "USD");
    }

    @Override
    public PurchasePostageResponse purchasePostage(ShipperPostageAccount account, @NotNull DBMoney amount) throws Exception {
        StampsAccount stampsAccount = (StampsAccount) account;
        StampsPurchaseResult purchaseResult = this.purchasePostage(amount, stampsAccount);
        // A pending or processing result overrides the rejection reason with a fixed message, and
        // the success flag is taken from the result itself.
        String availablePostage = purchaseResult.postageBalance.getAvailablePostage().toString();
        String errorMessage = purchaseResult.rejectionReason;
        if (purchaseResult.isPendingOrProcessing()) {
            errorMessage = "Postage purchase still pending or processing!";
        }
        return new PurchasePostageResponse(purchaseResult.isSuccessful(), availablePostage, errorMessage);
    }

    @NotNull
    private StampsPurchaseResult purchasePostage(@NotNull DBMoney amount, @NotNull StampsAccount stampsAccount) throws StampsException, InterruptedException {
        StampsWebservice stampsWebservice = this.getStampsWebServiceInstance(false, stampsAccount);
        // The amount is sent as a whole number of dollars, for example DBMoney "25 USD" is sent as
        // 25.
        int purchaseAmount = amount.getAmount().asBigDecimal(0).intValue();
        StampsPurchaseResult purchaseResult = stampsWebservice.purchasePostage(purchaseAmount, stampsAccount.getControlTotal());
        purchaseResult = this.awaitPurchaseCompletionIfStatusCheckSupported(stampsWebservice, purchaseResult);
        if (purchaseResult.isSuccessful()) {
            this.updateAvailablePostageAndControlTotalInAccount(stampsAccount, purchaseResult.postageBalance);
        }
        return purchaseResult;
    }

    public String getMeterNumber(ShipperPostageAccount account) throws StampsException {
        StampsAccount a = (StampsAccount) account;
        // The meter number is requested in non-cubic mode with the account's integration id and
        // credentials.
        return this.getStampsWebServiceInstance(false, a).getMeterNumber(a.getIntegrationId(), a.getUsername(), a.getPassword());
    }

    @Override
    public boolean isOrderBoxTrackable(OrderBox box) {
        // First class in a large envelope is never trackable; every other box is trackable exactly
        // when its ship type appears in typesWithTrackingSupport.
        ShipType shipType = CoreOrderService.getModulesShipType(box.getOrder());
        DBString packageTypeVal = CoreOrderBoxService.getEffectivePackageType(box);
        if (shipType == StampsShipType.SERVICE_TYPE_FIRST_CLASS && packageTypeVal.toString().equals(PackageType.LARGE_ENVELOPE_OR_FLAT_RATE.name)) {
            return false;
        }
        return Arrays.asList(StampsShipType.typesWithTrackingSupport).contains(CoreOrderService.getModulesShipType(box.getOrder()));
    }

    @Override
    public DeliveryConfirmationType[] getDeliveryConfirmationTypes(OrderBox box) {
        return dcAllowedList;
    }

    @Override
    public TrackingInformationProvider getTrackingInformationProvider() {
        // A new tracking provider, bound to this module, is returned on each call.
        return new StampsTrackingInformationProvider(this);
    }
}
