/*
 * Acts as the Pitney Bowes shipper plugin. It answers ship type, package type and delivery
 * confirmation questions from static tables and the order's destination. It ships each visible box
 * through the web service, stores the returned tracking number, cost, shipment id and label on the
 * box, and turns any extra label pages into added invisible boxes. Voiding cancels stored shipment
 * ids, and rating fills per-box rates before setting the order summary. All service calls share
 * one lazily built PitneyBowesService, which is rebuilt when the account's test-environment flag
 * changes. Merchant ids are cached per environment and username.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.orders.WeightRatesInfo;
import com.selsavio.cordage.pitneybowes.BadResponseException;
import com.selsavio.cordage.pitneybowes.PitneyBowesError;
import com.selsavio.cordage.pitneybowes.PitneyBowesErrorsMap;
import com.selsavio.cordage.pitneybowes.PitneyBowesException;
import com.selsavio.cordage.pitneybowes.PitneyBowesService;
import com.selsavio.cordage.pitneybowes.model.MerchantInformation;
import com.selsavio.cordage.pitneybowes.model.Page;
import com.selsavio.cordage.pitneybowes.model.Shipment;
import com.selsavio.cordage.pitneybowes.model.ShipmentFactory;
import com.selsavio.cordage.pitneybowes.response.AccountBalanceResponse;
import com.selsavio.cordage.pitneybowes.response.RateShipmentResponse;
import com.selsavio.cordage.plugins.Shipper;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.AccountState;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.util.CoreImageUtil;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selsavio.cordage.orders.DeliveryConfirmationType.DISABLED;
import static com.selsavio.cordage.orders.DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
import static com.selsavio.cordage.orders.DeliveryConfirmationType.SIGNATURE_REQUIRED;
import static com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesShipType.EXPRESS_MAIL;
import static com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesShipType.FIRST_CLASS_MAIL;
import static com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesShipType.PRIORITY_MAIL;
import static com.selsavio.orders.CoreOrderBoxService.getEffectivePackageType;
import static com.selsavio.orders.CoreOrderBoxService.getEffectiveWeight;
import static com.selsavio.orders.CoreOrderService.calculateSummaryRatesOfBoxes;
import static com.selsavio.orders.CoreOrderService.getModulesShipType;
import static com.selsavio.orders.CoreOrderService.hasCanadaUSCarrier;
import static com.selsavio.orders.CoreOrderService.isDomestic;
import static com.selsavio.orders.CoreOrderService.isInternational;
import static com.selsavio.orders.CoreOrderService.setOrderRates;

public class PitneyBowesShipper implements Shipper {

    private final Logger log = Logger.getLogger(PitneyBowesShipper.class);
    private static Logger trace = Logger.getLogger("trace");

    @NotNull
    private final ShippingModule shippingModule;

    /**
     * Null until the first getService call or after clearService, and replaced whenever a caller
     * asks for the other environment.
     */
    @Nullable
    private PitneyBowesService shippingService;

    @Nullable
    private PitneyBowesOrderVerifier addressVerifier;

    /**
     * Cache keys are one environment character followed by the account username, as built by
     * getMerchantId; a key such as "Tabc" looks up "abc" on the sandbox service. At most 100
     * entries are kept, and a failed load is not stored, so it is retried on the next get.
     */
    private final LoadingCache<String, String> merchantIds = CacheBuilder.newBuilder()
            .maximumSize(100)
            .build(new CacheLoader<String, String>() {
                @Override
                @NotNull
                public String load(@NotNull String emailId) throws BadResponseException, PitneyBowesException {
                    // Any first character other than 'T' selects production; getMerchantId always
                    // adds a prefix, so charAt(0) exists.
                    boolean isTestEnvironment = emailId.charAt(0) == 'T';
                    String email = emailId.substring(1);
                    // A key that is only the prefix, from a null or empty username, fails here and
                    // reaches the caller wrapped by the cache instead of calling the service.
                    Preconditions.checkArgument(!email.isEmpty(), "emailId is required.");
                    // A null merchant id fails here rather than being cached, because Guava caches
                    // reject null values.
                    return checkNotNull(
                            getService(isTestEnvironment)
                                    .getRegisteredMerchant(email).merchantId);
                }
            });

    public PitneyBowesShipper(@NotNull ShippingModule shippingModule) {
        this.shippingModule = shippingModule;
    }

    @NotNull
    public PitneyBowesService getService(final boolean isTestEnvironment) {
        // Fast path without locking when the current service already matches the requested
        // environment.
        PitneyBowesService service = shippingService;
        if (service == null || service.isSandboxAccount() != isTestEnvironment) {
            // The lock is on the class, so it is shared by every instance; the field is read again
            // inside it in case another thread replaced the service meanwhile.
            synchronized (PitneyBowesShipper.class) {
                service = shippingService;
                if (service == null || service.isSandboxAccount() != isTestEnvironment) {
                    // Switching environments discards the previous service, so calls that
                    // alternate between test and production build a new service each time.
                    shippingService = service = new PitneyBowesService(isTestEnvironment);
                }
            }
        }
        return service;
    }

    @NotNull
    public PitneyBowesOrderVerifier getAddressVerifier() {
        // Same double-checked pattern as getService, but the verifier is built once and never
        // reset; the module must be a PitneyBowesShipModule or the cast throws ClassCastException.
        PitneyBowesOrderVerifier verifier = addressVerifier;
        if (verifier == null) {
            synchronized (PitneyBowesOrderVerifier.class) {
                verifier = addressVerifier;
                if (verifier == null) {
                    addressVerifier = verifier = new PitneyBowesOrderVerifier((PitneyBowesShipModule) shippingModule);
                }
            }
        }
        return verifier;
    }

    /**
     * The next getService call builds a new service for whichever environment it is asked for.
     */
    public void clearService() {
        shippingService = null;
    }

    @Override
    @NotNull
    public ShipType[] getShipTypes(@NotNull Order order) {
        return isDomestic(order) ? PitneyBowesShipType.domesticTypes : PitneyBowesShipType.internationalTypes;
    }

    @Override
    @NotNull
    public ShipType[] getAllShipTypes() {
        return PitneyBowesShipType.all;
    }

    @Override
    @NotNull
    public String[] getPackageTypes() {
        return CoreUtil.toString(PitneyBowesMailpieceShape.values());
    }

    /**
     * Maps each ship type to the names of the mailpiece shapes it accepts; ship types missing from
     * this map get no package types.
     */
    public static final ImmutableMap<ShipType, List<String>> packageTypesPerShipType;

    static {
        packageTypesPerShipType = ImmutableMap.<ShipType, List<String>>builder().
                put(PitneyBowesShipType.FIRST_CLASS_MAIL, ImmutableList.of(
                        PitneyBowesMailpieceShape.LargeEnvelope.toString(),
                        PitneyBowesMailpieceShape.Package.toString(),
                        PitneyBowesMailpieceShape.LargePackage.toString()
                )).
                put(PitneyBowesShipType.PRIORITY_MAIL, ImmutableList.of(
                        PitneyBowesMailpieceShape.Package.toString(),
                        PitneyBowesMailpieceShape.LargeEnvelope.toString(),
                        PitneyBowesMailpieceShape.FlatRateEnvelope.toString(),
                        PitneyBowesMailpieceShape.SmallFlatRateBox.toString(),
                        PitneyBowesMailpieceShape.LargeFlatRateBox.toString(),
                        PitneyBowesMailpieceShape.MilitaryLargeFlatRate.toString(),
                        PitneyBowesMailpieceShape.PaddedFlatRateEnvelope.toString(),
                        PitneyBowesMailpieceShape.LegalFlatRateEnvelope.toString(),
                        PitneyBowesMailpieceShape.RegionalBoxA.toString(),
                        PitneyBowesMailpieceShape.RegionalBoxB.toString()
                )).
                put(PitneyBowesShipType.STANDARD_POST, ImmutableList.of(
                        PitneyBowesMailpieceShape.Package.toString(),
                        PitneyBowesMailpieceShape.LargePackage.toString(),
                        PitneyBowesMailpieceShape.VeryLargePackage.toString()
                )).
                put(PitneyBowesShipType.PARCEL_SELECT, ImmutableList.of(
                        PitneyBowesMailpieceShape.Package.toString(),
                        PitneyBowesMailpieceShape.LargePackage.toString()
                )).
                put(PitneyBowesShipType.FIRST_CLASS_MAIL_INTL_SERVICE, ImmutableList.of(
                        PitneyBowesMailpieceShape.Letter.toString(),
                        PitneyBowesMailpieceShape.LargeEnvelope.toString()
                )).
                put(PitneyBowesShipType.FIRST_CLASS_PACKAGE_INTL_SERVICE, ImmutableList.of(
                        PitneyBowesMailpieceShape.Package.toString()
                )).
                put(PitneyBowesShipType.EXPRESS_MAIL_INTL, ImmutableList.of(
                        PitneyBowesMailpieceShape.Package.toString(),
                        PitneyBowesMailpieceShape.FlatRateEnvelope.toString(),
                        PitneyBowesMailpieceShape.FlatRateBox.toString()
                )).
                put(PitneyBowesShipType.PRIORITY_MAIL_INTL, ImmutableList.of(
                        PitneyBowesMailpieceShape.Package.toString(),
                        PitneyBowesMailpieceShape.FlatRateBox.toString(),
                        PitneyBowesMailpieceShape.FlatRateEnvelope.toString(),
                        PitneyBowesMailpieceShape.PaddedFlatRateEnvelope.toString(),
                        PitneyBowesMailpieceShape.LegalFlatRateEnvelope.toString(),
                        PitneyBowesMailpieceShape.LargeFlatRateBox.toString(),
                        PitneyBowesMailpieceShape.SmallFlatRateBox.toString()
                )).
                put(PitneyBowesShipType.LIBRARY_MAIL, ImmutableList.of(
                        PitneyBowesMailpieceShape.Package.toString()
                )).
                put(PitneyBowesShipType.MEDIA_MAIL, ImmutableList.of(
                        PitneyBowesMailpieceShape.Package.toString()
                )).
                build();
    }

    @Override
    @NotNull
    public String[] getPackageTypes(@NotNull Order order) {
        checkNotNull(order);
        // The map has no entry for unlisted ship types, so this returns null and the caller gets
        // an empty array instead.
        List<String> packageTypesList = packageTypesPerShipType.get(getModulesShipType(order));
        if (packageTypesList == null) {
            return new String[0];
        }
        return packageTypesList.toArray(new String[packageTypesList.size()]);
    }

    @Override
    @NotNull
    public DeliveryConfirmationType getDeliveryConfirmation(@NotNull OrderBox box) {
        // Uses the preferred type when this box allows it, and otherwise the first allowed type;
        // for example, an international non-Canada box preferring NO_SIGNATURE_REQUIRED gets
        // DISABLED, the only allowed entry.
        DeliveryConfirmationType confirmationType = getDefaultDeliveryConfirmationType(box);
        List<DeliveryConfirmationType> allowedDcs = getAllowedDeliveryConfirmationTypes(box);
        return allowedDcs.contains(confirmationType) ? confirmationType : allowedDcs.get(0);
    }

    @NotNull
    private List<DeliveryConfirmationType> getAllowedDeliveryConfirmationTypes(@NotNull OrderBox box) {
        // The box must belong to an order. International orders reuse the Canada-aware rules
        // below, and domestic orders allow all three types.
        Order order = checkNotNull(box.getOrder());
        if (isInternational(order)) {
            return ImmutableList.copyOf(getDeliveryConfirmationTypes(box));
        }
        final List<DeliveryConfirmationType> dcTypes = dcAllowedList;
        return dcTypes;
    }

    @NotNull
    private DeliveryConfirmationType getDefaultDeliveryConfirmationType(@NotNull OrderBox box) {
        DeliveryConfirmationType confirmationType = box.getShipOptions().getConfirmationType();
        if (confirmationType == NO_SIGNATURE_REQUIRED
                || confirmationType == SIGNATURE_REQUIRED
                || confirmationType == DISABLED) {
            // respect user if explicitly selected dc
            return confirmationType;
        }

        // Everything after this point runs only when the box has no explicit choice among the
        // three types.
        Account activeAccount = getActiveAccount();
        ShipType modulesShipType = getModulesShipType(box.getOrder());

        // Express, Priority and First-Class default to no-signature confirmation regardless of the
        // account setting.
        if (EXPRESS_MAIL.equals(modulesShipType)) {
            return NO_SIGNATURE_REQUIRED;
        } else if (PRIORITY_MAIL.equals(modulesShipType)) {
            return NO_SIGNATURE_REQUIRED;
        } else if (FIRST_CLASS_MAIL.equals(modulesShipType)) {
            return NO_SIGNATURE_REQUIRED;
        } else if (confirmationType == DISABLED) {
            return confirmationType;
            // sigreq is enforced at account level
        } else if (activeAccount instanceof ShipperAccount && ((ShipperAccount) activeAccount).isDeliveryConfirmation()) {
            return NO_SIGNATURE_REQUIRED;
        } else {
            return DISABLED;
        }
    }


    @Override
    @NotNull
    public DeliveryConfirmationType[] getDeliveryConfirmationTypes(@NotNull OrderBox box) {
        Order order = box.getOrder();
        // For Canada orders, First-Class Package International, or Priority Mail International in
        // a small flat rate box, allow DISABLED and NO_SIGNATURE_REQUIRED. Any other international
        // order allows only DISABLED.
        if (hasCanadaUSCarrier(order)) {
            boolean firstClass = PitneyBowesShipType.FIRST_CLASS_PACKAGE_INTL_SERVICE.equals(getModulesShipType(order));
            boolean priorityMail = PitneyBowesShipType.PRIORITY_MAIL_INTL.equals(getModulesShipType(order));
            // Matches by the string form of the box's effective package type, so a shape with no
            // matching name is not treated as a small flat rate box.
            PitneyBowesMailpieceShape packageType = PitneyBowesMailpieceShape.match(getEffectivePackageType(box).toString());
            boolean smallFlatRateBox = PitneyBowesMailpieceShape.SmallFlatRateBox.equals(packageType);
            if (firstClass || (priorityMail && smallFlatRateBox)) { // Canada Priority Mail supports for Small FlatRate Box
                return dcAllowedNoSigReq.toArray(new DeliveryConfirmationType[dcAllowedNoSigReq.size()]);
            }
        }
        if (isInternational(order)) {
            return dcAllowedNone.toArray(new DeliveryConfirmationType[dcAllowedNone.size()]);
        }
        return dcAllowedList.toArray(new DeliveryConfirmationType[dcAllowedList.size()]);
    }

    /**
     * In each of these lists DISABLED is first, which getDeliveryConfirmation falls back to when
     * the preferred type is not allowed.
     */
    private static final List<DeliveryConfirmationType> dcAllowedNone = ImmutableList.of(
            DeliveryConfirmationType.DISABLED);

    private static final List<DeliveryConfirmationType> dcAllowedNoSigReq = ImmutableList.of(
            DeliveryConfirmationType.DISABLED,
            DeliveryConfirmationType.NO_SIGNATURE_REQUIRED);

    private static final List<DeliveryConfirmationType> dcAllowedSigReq = ImmutableList.of(
            DeliveryConfirmationType.DISABLED,
            DeliveryConfirmationType.NO_SIGNATURE_REQUIRED,
            DeliveryConfirmationType.SIGNATURE_REQUIRED);

    public static final List<DeliveryConfirmationType> dcAllowedList = ImmutableList.of(
            DeliveryConfirmationType.DISABLED,
            DeliveryConfirmationType.NO_SIGNATURE_REQUIRED,
            DeliveryConfirmationType.SIGNATURE_REQUIRED);

    /**
     * Only these four ship types count as trackable for isShipTypeTrackable.
     */
    public static final List<PitneyBowesShipType> trackableShipTypes = ImmutableList.of(
            PitneyBowesShipType.EXPRESS_MAIL,
            PitneyBowesShipType.EXPRESS_MAIL_INTL,
            PitneyBowesShipType.PRIORITY_MAIL_INTL,
            PitneyBowesShipType.FIRST_CLASS_MAIL_INTL_SERVICE
    );

    public static boolean isShipTypeTrackable(@NotNull PitneyBowesShipType shipType) {
        return trackableShipTypes.contains(shipType);
    }

    @Override
    @NotNull
    public Account getActiveAccount() {
        return shippingModule.getActiveAccount();
    }

    @NotNull
    public String getMerchantId() throws ExecutionException {
        // The "T" or "P" prefix keeps test and production ids apart for the same username. A
        // loader failure surfaces as ExecutionException for checked exceptions.
        return merchantIds.get((getActiveAccount().isTestEnvironment() ? "T" : "P")
                + MoreObjects.firstNonNull(getActiveAccount().getUsername(), ""));
    }

    private boolean isStrictAddressValidation() {
        // Throws ClassCastException if the active account is not a PitneyBowesAccount.
        return ((PitneyBowesAccount) getActiveAccount()).isStrictAddressValidation();
    }

    @Override
    public boolean shipImpl(@NotNull Order order) throws Exception {
        // Each visible box is shipped with its own service call; address validation is relaxed
        // when the account is not set to strict validation.
        for (OrderBox box : order.getVisibleBoxes()) {
            Shipment shipmentResult = getService(shippingModule.getActiveAccount().isTestEnvironment()).
                    createShipmentByMerchantId(getMerchantId(), ShipmentFactory.createPackageShipment(box, null, !isStrictAddressValidation()));

            // The response must hold at least one document with at least one page. When this
            // throws, boxes shipped earlier in the loop keep the data already set on them.
            if (shipmentResult.documents == null || shipmentResult.documents.size() == 0
                    || shipmentResult.documents.get(0).pages == null || shipmentResult.documents.get(0).pages.size() == 0) {
                throw new PitneyBowesShippingException("Failed to retrieve label document.");
            }

            PitneyBowesOrderBox pbBox = new PitneyBowesOrderBox(box);

            ArrayList<Page> pages = shipmentResult.documents.get(0).pages;

            // The first page becomes the label of the box itself; later pages are handled in the
            // loop below.
            Page labelPage = pages.get(0);

            //add the tracking number to the 1st box
            box.setTrackingNumber(DBString.of(shipmentResult.parcelTrackingNumber));
            // Actual cost is set only when the first rate carries a total carrier charge, and is
            // always recorded in USD.
            if (shipmentResult.rates != null && shipmentResult.rates.size() > 0 && shipmentResult.rates.get(0).totalCarrierCharge != null) {
                box.setActualShipCost(DBMoney.of(shipmentResult.rates.get(0).totalCarrierCharge, "USD"));
            }
            pbBox.setShipmentId(shipmentResult.shipmentId);
            // Page contents are converted to a monochrome PNG and stored base64-encoded.
            pbBox.setLabel(CoreImageUtil.convertToMonochromePng64BaseEncoded(labelPage.contents));

            // Each page after the first becomes a new invisible box with the same tracking number
            // and shipment id; for example, a three-page document leaves one label on the box and
            // adds two boxes.
            for (int pageIndex = 1; pageIndex < pages.size(); pageIndex ++) {
                labelPage = pages.get(pageIndex);
                OrderBox additionalBox = new OrderBox();
                additionalBox.setInvisible(true);
                PitneyBowesOrderBox additionalPBBox = new PitneyBowesOrderBox(additionalBox);
                additionalPBBox.setLabel(CoreImageUtil.convertToMonochromePng64BaseEncoded(labelPage.contents));

                //all the other pages have the same tracking value
                additionalBox.setTrackingNumber(DBString.of(shipmentResult.parcelTrackingNumber));
                additionalPBBox.setShipmentId(shipmentResult.shipmentId);

                order.addBox(additionalBox);
            }
        }

        return true;
    }

    @Override
    public void voidImpl(@NotNull Order order) throws VoidException {
        // Only boxes with a stored shipment id are cancelled. The first failure is wrapped in
        // VoidException and stops the loop, so boxes cancelled before it already have their labels
        // cleared.
        for (OrderBox box : order.getVisibleBoxes()) {
            PitneyBowesOrderBox pbBox = new PitneyBowesOrderBox(box);
            String shipmentId = pbBox.getShipmentId();
            if (shipmentId != null) {
                try {
                    getService(shippingModule.getActiveAccount().isTestEnvironment()).cancelShipment(shipmentId);
                } catch (Exception e) {
                    throw new VoidException(e);
                }
                // The label is cleared only after a successful cancel; the tracking number and
                // shipment id stay on the box.
                pbBox.setLabel(null);
            }
        }
    }

    public void updateRatesFor(@NotNull Order order) {
        try {
            for (final OrderBox orderBox : order.getVisibleBoxes()) {
                // Builds one rate request per visible box, with address validation relaxed unless
                // the account is strict.
                Shipment shipment = ShipmentFactory.createRateShipments(orderBox, !isStrictAddressValidation());
                List<Rate> rates = new ArrayList<>();
                RateShipmentResponse ratedShipment = getService(shippingModule.getActiveAccount().isTestEnvironment()).
                        rateShipment(shipment, true);

                for (com.selsavio.cordage.pitneybowes.model.Rate pbRate : ratedShipment.rates) {
                    Rate rate = new Rate();
                    // The service id's enum name is mapped back to a module ship type by name.
                    rate.setShipType(PitneyBowesShipType.match(pbRate.serviceId.name()));
                    rate.setBasePrice(DBMoney.of(pbRate.baseCharge, "USD"));
                    rate.setTotal(DBMoney.of(pbRate.totalCarrierCharge, "USD"));
                    if (pbRate.deliveryCommitment != null) { // absent for international services
                        rate.setShipTime(DBString.of(pbRate.deliveryCommitment.estimatedDeliveryDateTime));
                    }

                    rates.add(rate);
                }

                RatesInfo ratesInfo = new RatesInfo(rates);
                // Records the effective weight used for rating and whether the box had its own
                // weight set.
                ratesInfo.setWeightInfo(new WeightRatesInfo(
                        getEffectiveWeight(orderBox),
                        orderBox.getWeight().isSet()
                ));

                orderBox.setRates(ratesInfo);
            }
            // Runs only after every box has been rated, so the order summary covers all visible
            // boxes.
            setOrderRates(order, calculateSummaryRatesOfBoxes(order));
        } catch (Exception e) {
            // Any failure, even on a later box, replaces the order rates with the ERROR info;
            // rates already set on earlier boxes remain.
            log.error(e.getMessage(), e);
            MessageConsoleProvider.getInstance().getMessageConsole()
                    .addShipErrorMessage(order, "Unable to get Pitney Bowes Rates for selected order.");
            // Pitney Bowes errors also add one adapted console message per returned error, after
            // the general message.
            if (e instanceof PitneyBowesException) {
                PitneyBowesException pbException = (PitneyBowesException) e;
                for (PitneyBowesError error : pbException.getErrors()) {
                    MessageConsoleProvider.getInstance().getMessageConsole()
                            .addShipErrorMessage(order, PitneyBowesErrorsMap.getAdaptedErrorMsg(error));
                }
            }
            setOrderRates(order, RatesInfo.ERROR.setErrors(e.getMessage()));
        }
    }

    @NotNull
    public DBMoney getPostageBalance(@NotNull ShipperPostageAccount account)
            throws BadResponseException, PitneyBowesException {
        try {
            // The merchant lookup already marks the account ERROR on its own failures; the balance
            // call then uses the merchant's account number.
            MerchantInformation merchant = getRegisteredMerchant(account);
            Preconditions.checkNotNull(merchant.accountNumber, "account number required");
            AccountBalanceResponse response = getService(account.isTestEnvironment())
                    .getAccountBalance(merchant.accountNumber);
            // The balance keeps the currency returned by the service; a null currency code throws
            // NullPointerException, which leaves the account state unchanged.
            return DBMoney.of(response.balance, Preconditions.checkNotNull(response.currencyCode));
        } catch (BadResponseException e) {
            // Only the two Pitney Bowes exception types set the account to ERROR before being
            // rethrown; other runtime failures pass through without changing the state.
            account.setState(AccountState.ERROR);
            throw e;
        } catch (PitneyBowesException e) {
            account.setState(AccountState.ERROR);
            throw e;
        }
    }

    @NotNull
    public MerchantInformation getRegisteredMerchant(@NotNull ShipperPostageAccount account)
            throws BadResponseException, PitneyBowesException {
        try {
            // A null username throws NullPointerException before any service call and does not
            // change the account state.
            return getService(account.isTestEnvironment())
                    .getRegisteredMerchant(Preconditions.checkNotNull(account.getUsername()));
        } catch (BadResponseException e) {
            account.setState(AccountState.ERROR);
            throw e;
        } catch (PitneyBowesException e) {
            account.setState(AccountState.ERROR);
            throw e;
        }
    }

    @NotNull
    public static String getSignUpLink(final boolean isTestEnvironment) {
        // Delegates to the service's static method, so no service instance is needed.
        return PitneyBowesService.getSignUpLink(isTestEnvironment);
    }
}
