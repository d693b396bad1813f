/*
 * Implements the Endicia shipper. It tells the order screens which ship types, package shapes,
 * sort types and delivery-confirmation options apply to an order. It also fetches rates, ships and
 * voids boxes, decodes labels, and reads or buys postage. Every remote operation goes through
 * getService, which asks the injected EndiciaServiceFactory for a service bound to a
 * ShipperPostageAccount. Rates are stored on each visible box and then summarized on the order;
 * shipping walks the visible boxes in turn and, if any step fails, voids the whole order,
 * including boxes already shipped in that pass. The static maps of package types per ship type
 * supply the package lists offered for an order and the rules used by
 * isAllowedForShipTypeAndPackageType.
 */
package com.selsavio.cordage.endicia;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.endicia.ws.EndiciaServiceBase;
import com.selsavio.cordage.flaterateselect.FlatRateSelect;
import com.selsavio.cordage.flaterateselect.FlatRateSelectTypes;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.Shipper;
import com.selsavio.cordage.plugins.ShipperInspectorManager;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.AccountState;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.shipping.PurchasePostageResponse;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.RatesConstants;
import com.selsavio.cordage.util.UnformattedImage;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

/**
 * Holds no per-order state; each method reads what it needs from the Order, OrderBox or account
 * passed in, plus the active account taken from the shipping module.
 */
public class EndiciaShipper implements Shipper
{
    /**
     * Source of the Endicia service used by getService; it is consulted on every remote call
     * rather than cached here.
     */
    final private EndiciaServiceFactory endiciaServiceFactory;
    /**
     * Supplies the active account and the ship name shown in test-mode void messages.
     */
    private final ShippingModule shippingModule;
    private final Logger log = Logger.getLogger(EndiciaShipper.class);
    /**
     * Static logger named "trace"; here only the fetched postage balance is written to it.
     */
    private static Logger trace = Logger.getLogger("trace");

    /**
     * Field initializers run before the constructor body, so the inspector manager factory
     * receives this while endiciaServiceFactory and shippingModule are still null.
     */
    @NotNull
    private ShipperInspectorManager inspectorManager = EndiciaInspectorManagerFactoryProvider.getInstance()
            .getEndiciaInspectorManagerFactory().makeShipperInspectorManager(this);
    public EndiciaShipper(EndiciaServiceFactory endiciaServiceFactory, ShippingModule shippingModule)
    {
        this.endiciaServiceFactory = endiciaServiceFactory;
        this.shippingModule = shippingModule;
    }

    /**
     * Full list of Endicia ship types, used only by getAllShipTypes; getShipTypes instead picks
     * EndiciaShipType.domesticTypes or internationalTypes per order. Each entry here also has a
     * key in packageTypesPerShipType.
     */
    private static EndiciaShipType[] all = {
            EndiciaShipType.CRITICAL_MAIL,
            EndiciaShipType.FIRST_CLASS_MAIL,
            EndiciaShipType.LIBRARY_MAIL,
            EndiciaShipType.MEDIA_MAIL,
            EndiciaShipType.PARCEL_SELECT,
            EndiciaShipType.PRIORITY_MAIL,
            EndiciaShipType.EXPRESS_MAIL,

            EndiciaShipType.FIRST_CLASS_PACKAGE_INTL_SERVICE,
            EndiciaShipType.GLOBAL_EXPRESS_INTL_SERVICE,
            EndiciaShipType.PRIORITY_MAIL_INTL,
            EndiciaShipType.EXPRESS_MAIL_INTL,

            EndiciaShipType.PRIORITY_AIRMAIL_INTL_SERVICE,
            EndiciaShipType.SURFACE_AIR_LIFT_INTL_SERVICE,
            EndiciaShipType.CONSOLIDATOR_INTL_SERVICE,
            EndiciaShipType.CONSOLIDATOR_EPACKET,
            EndiciaShipType.APC_PRIORITY_AIRMAIL_INTL_SERVICE,
            EndiciaShipType.APC_PRIORITY_WDEL_CON_INTL_SERVICE
            };

    /**
     * Map of the package types allowed for each ShipType.
     */
    @NotNull
    public static final ImmutableMap<ShipType,List<String>> packageTypesPerShipType = ImmutableMap
            .<ShipType,List<String>>builder()
            .put(EndiciaShipType.FIRST_CLASS_MAIL, ImmutableList.of(
                    EndiciaMailpieceShape.Parcel.toString(), EndiciaMailpieceShape.Letter.toString(),
                    EndiciaMailpieceShape.Flat.toString()
            ))
            .put(EndiciaShipType.PRIORITY_MAIL, ImmutableList.of(
                    EndiciaMailpieceShape.Parcel.toString(), EndiciaMailpieceShape.IrregularParcel.toString(),
                    EndiciaMailpieceShape.Flat.toString(),
                    EndiciaMailpieceShape.SmallFlatRateEnvelope.toString(),
                    EndiciaMailpieceShape.FlatRateEnvelope.toString(), EndiciaMailpieceShape.FlatRateLegalEnvelope.toString(), EndiciaMailpieceShape.FlatRatePaddedEnvelope.toString(),
                    EndiciaMailpieceShape.SmallFlatRateBox.toString(), EndiciaMailpieceShape.MediumFlatRateBox.toString(), EndiciaMailpieceShape.LargeFlatRateBox.toString(),
                    EndiciaMailpieceShape.RegionalRateBoxA.toString(), EndiciaMailpieceShape.RegionalRateBoxB.toString(), EndiciaMailpieceShape.RegionalRateBoxC.toString()
            ))
            .put(EndiciaShipType.CRITICAL_MAIL, ImmutableList.of(
                    EndiciaMailpieceShape.Flat.toString()
            ))
            .put(EndiciaShipType.LIBRARY_MAIL, ImmutableList.of(
                    EndiciaMailpieceShape.Parcel.toString()
            ))
            .put(EndiciaShipType.MEDIA_MAIL, ImmutableList.of(
                    EndiciaMailpieceShape.Parcel.toString()
            ))
            .put(EndiciaShipType.PARCEL_SELECT, ImmutableList.of(
                    EndiciaMailpieceShape.Parcel.toString()
            ))
            .put(EndiciaShipType.EXPRESS_MAIL, ImmutableList.of(
                    EndiciaMailpieceShape.Parcel.toString(), EndiciaMailpieceShape.Letter.toString(),
                    EndiciaMailpieceShape.Flat.toString(),
                    EndiciaMailpieceShape.FlatRateEnvelope.toString(), EndiciaMailpieceShape.FlatRateLegalEnvelope.toString(), EndiciaMailpieceShape.MediumFlatRateBox.toString(), EndiciaMailpieceShape.FlatRatePaddedEnvelope.toString()
            ))
            .put(EndiciaShipType.FIRST_CLASS_PACKAGE_INTL_SERVICE, ImmutableList.of(
                    EndiciaMailpieceShape.Parcel.toString(), EndiciaMailpieceShape.Letter.toString(),
                    EndiciaMailpieceShape.Flat.toString()
            ))
            .put(EndiciaShipType.GLOBAL_EXPRESS_INTL_SERVICE, ImmutableList.of(
                    EndiciaMailpieceShape.Parcel.toString()
            ))
            .put(EndiciaShipType.PRIORITY_MAIL_INTL, ImmutableList.of(
                    EndiciaMailpieceShape.Parcel.toString(), EndiciaMailpieceShape.Flat.toString(),
                    EndiciaMailpieceShape.FlatRateEnvelope.toString(), EndiciaMailpieceShape.FlatRateLegalEnvelope.toString(), EndiciaMailpieceShape.FlatRatePaddedEnvelope.toString(),
                    EndiciaMailpieceShape.SmallFlatRateBox.toString(), EndiciaMailpieceShape.MediumFlatRateBox.toString(), EndiciaMailpieceShape.LargeFlatRateBox.toString()
            ))
            .put(EndiciaShipType.EXPRESS_MAIL_INTL, ImmutableList.of(
                    EndiciaMailpieceShape.Parcel.toString(), EndiciaMailpieceShape.Flat.toString(),
                    EndiciaMailpieceShape.FlatRateEnvelope.toString(), EndiciaMailpieceShape.FlatRateLegalEnvelope.toString()
            ))
            .put(EndiciaShipType.CONSOLIDATOR_INTL_SERVICE, ImmutableList.of(
                    "Package"
            ))
            .put(EndiciaShipType.CONSOLIDATOR_EPACKET, ImmutableList.of(
                    "Package"
            ))
            .put(EndiciaShipType.PRIORITY_AIRMAIL_INTL_SERVICE, ImmutableList.of(
                    "Package"
            ))
            .put(EndiciaShipType.SURFACE_AIR_LIFT_INTL_SERVICE, ImmutableList.of(
                    "Package"
            ))
            .put(EndiciaShipType.APC_PRIORITY_AIRMAIL_INTL_SERVICE, ImmutableList.of(
                    "Package"
            ))
            .put(EndiciaShipType.APC_PRIORITY_WDEL_CON_INTL_SERVICE, ImmutableList.of(
                    "Package"
            ))
            .build();

    /**
     * Valid package types by service for Form 2976.
     */
    @NotNull
    public static final ImmutableMap<ShipType,List<String>> packageTypesPerShipTypeForm2976 =
            ImmutableMap
                    .<ShipType,List<String>>builder()

                    .put(EndiciaShipType.FIRST_CLASS_PACKAGE_INTL_SERVICE, ImmutableList.of(
                            EndiciaMailpieceShape.Parcel.toString(), EndiciaMailpieceShape.Letter.toString(),
                            EndiciaMailpieceShape.Flat.toString()
                    ))
                    .put(EndiciaShipType.PRIORITY_MAIL_INTL, ImmutableList.of(
                            EndiciaMailpieceShape.FlatRateEnvelope.toString(), EndiciaMailpieceShape.FlatRateLegalEnvelope.toString(), EndiciaMailpieceShape.FlatRatePaddedEnvelope.toString(),
                            EndiciaMailpieceShape.SmallFlatRateBox.toString()
                    ))


                    .build();



    /**
     * Valid package types by service for Form 2976-A.
     */
    @NotNull
    public static final ImmutableMap<ShipType,List<String>> packageTypesPerShipTypeForm2976A =
            ImmutableMap
                    .<ShipType,List<String>>builder()
                    .put(EndiciaShipType.PRIORITY_MAIL_INTL, ImmutableList.of(
                            EndiciaMailpieceShape.Parcel.toString(),
                            EndiciaMailpieceShape.MediumFlatRateBox.toString(),
                            EndiciaMailpieceShape.LargeFlatRateBox.toString()
                    ))
                    .put(EndiciaShipType.EXPRESS_MAIL_INTL, ImmutableList.of(
                            EndiciaMailpieceShape.Parcel.toString(), EndiciaMailpieceShape.FlatRateEnvelope.toString(),
                            EndiciaMailpieceShape.FlatRateLegalEnvelope.toString()
                    ))
                    .build();

    @Override
    public ShipType[] getShipTypes(Order o)
    {
        // Orders to APO/FPO addresses get the domestic list even when the order is not domestic,
        // and Flat Rate Select is offered only alongside the domestic list.
        if (CoreOrderService.isDomestic(o) || o.getShippingAddress().isAPOFPO())
            return ShipType.join(EndiciaShipType.domesticTypes, FlatRateSelectTypes.FLAT_RATE_SELECT);
        else
            return EndiciaShipType.internationalTypes;
    }

    @Override
    public ShipType[] getAllShipTypes()
    {
        // Appends the Flat Rate Select types to the array above, so the result covers every ship
        // type this shipper can offer.
        return ShipType.joinAll(all, FlatRateSelectTypes.FLAT_RATE_SELECT);
    }

    @Override
    public String[] getPackageTypes()
    {
        // Lists every mailpiece shape name except "Cubic", unlike the per-order overload below,
        // which is limited by the order's ship type.
        return removeSystemPackageTypes(CoreUtil.toString(EndiciaMailpieceShape.values()));
    }

    @Override
    @NotNull
    public String[] getPackageTypes(@NotNull Order o)
    {
        Preconditions.checkNotNull(o);
        // Looks up the order's module ship type in packageTypesPerShipType; for example
        // PARCEL_SELECT yields just Parcel, while Flat Rate Select, which has no key, yields null
        // and so an empty array.
        final List<String> packageTypesList = packageTypesPerShipType.get(CoreOrderService.getModulesShipType(o));
        if (packageTypesList == null)
            return new String[0];
        return packageTypesList.toArray(new String[packageTypesList.size()]);
    }

    /**
     * Filters by exact string match and keeps the input order; an input without "Cubic" comes back
     * with the same elements.
     */
    @NotNull
    private String[] removeSystemPackageTypes(@NotNull final String[] packageTypes)
    {
        final List<String> packageTypesToShow = new ArrayList<String>();
        for (String aPackageType : packageTypes)
        {
            if (!aPackageType.equals("Cubic"))
                packageTypesToShow.add(aPackageType);
        }
        return packageTypesToShow.toArray(new String[packageTypesToShow.size()]);
    }

    public static String[] getAllSortTypes()
    {
        // Names of every EndiciaSortType value, in enum order.
        return CoreUtil.toString(EndiciaSortType.values());
    }


    public DBString getStandardDefaultSortType()
    {
        // Nonpresorted is the standard default, the same value getSortType forces for
        // non-presorted ship types.
        return DBString.of(EndiciaSortType.Nonpresorted.toString());
    }

    public DBString getSortType(Order order)
    {
        final DBString shipType = CoreOrderService.getEffectiveShipType(order);
        // A blank ship type, or one that matches no EndiciaShipType, falls back to the active
        // account's default sort type.
        EndiciaShipType endiciaShipType = EndiciaShipType.match(shipType.toString());
        if (shipType.isEmpty() || endiciaShipType ==null)
        {
            return getActiveAccount().getDefaultSortType();
        }
        else
        {
            // The ship type's own flags can force Nonpresorted or SinglePiece, checked in that
            // order; a type with neither flag also falls back to the account default.
            if (endiciaShipType.isNonPresortedSortType())
                return DBString.of(EndiciaSortType.Nonpresorted.toString());
            else if (endiciaShipType.isSinglePieceSortType())
                return DBString.of(EndiciaSortType.SinglePiece.toString());
            return getActiveAccount().getDefaultSortType();
        }
    }

    @Override
    public DeliveryConfirmationType getDeliveryConfirmation(OrderBox box)
    {
        // Starts from the box's stored or derived preference and then limits it to what the
        // order's carrier, service and package allow.
        final DeliveryConfirmationType value = getDefaultDeliveryConfirmationType(box);
        final List<DeliveryConfirmationType> allowedDcs = getAllowedDeliveryConfirmationTypes(box);
        // Every allowed list begins with DISABLED, so a preference outside the list becomes
        // DISABLED; for example SIGNATURE_REQUIRED on an international order without a Canada/US
        // carrier gives DISABLED.
        return allowedDcs.contains(value) ? value : allowedDcs.get(0);
    }

    /**
     * Returned as-is by getDeliveryConfirmationTypes, so all callers share this one array
     * instance.
     */
    public static final DeliveryConfirmationType[] dcAllowedList = {
            DeliveryConfirmationType.DISABLED,
            DeliveryConfirmationType.NO_SIGNATURE_REQUIRED,
            DeliveryConfirmationType.SIGNATURE_REQUIRED,
            DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED
    };


    /**
     * These three lists back getAllowedDeliveryConfirmationTypes; each begins with DISABLED, which
     * getDeliveryConfirmation relies on as its fallback.
     */
    private static final List<DeliveryConfirmationType> dcAllowedNone = Arrays.asList(DeliveryConfirmationType.DISABLED);
    private static final List<DeliveryConfirmationType> dcAllowedNoSigReq = Arrays.asList(
            DeliveryConfirmationType.DISABLED,
            DeliveryConfirmationType.NO_SIGNATURE_REQUIRED);
    private static final List<DeliveryConfirmationType> dcAllowedSigReq = Arrays.asList(
            DeliveryConfirmationType.DISABLED,
            DeliveryConfirmationType.NO_SIGNATURE_REQUIRED,
            DeliveryConfirmationType.SIGNATURE_REQUIRED,
            DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED
    );
    /**
     * The Canada/US carrier check runs first and can only narrow the choice to no-signature; when
     * it does not apply, control falls through to the international and domestic cases.
     */
    private List<DeliveryConfirmationType> getAllowedDeliveryConfirmationTypes(OrderBox box)
    {
        Order o = box.getOrder();
        if (CoreOrderService.hasCanadaUSCarrier(o))
        {
            // Because && binds tighter than ||, first class qualifies with any package, while
            // Priority Mail International qualifies only with a small flat rate box or a flat rate
            // envelope; Priority Mail International in a Parcel shape skips this return.
            boolean firstClass = EndiciaShipType.FIRST_CLASS_PACKAGE_INTL_SERVICE.equals(CoreOrderService.getModulesShipType(o));
            boolean priorityMail = EndiciaShipType.PRIORITY_MAIL_INTL.equals(CoreOrderService.getModulesShipType(o));
            // match can return null for an unrecognized package type; the null check in the
            // condition below keeps isFlatRateEnvelope from being called on it.
            EndiciaMailpieceShape packageType = EndiciaMailpieceShape.match(CoreOrderBoxService.getEffectivePackageType(box).toString());
            boolean smallFlatRateBox = EndiciaMailpieceShape.SmallFlatRateBox.equals(packageType);

            //First class service and Priority Mail small flat rate box or flat rate envelope don't support Signature Required
            if (firstClass || priorityMail && (smallFlatRateBox || packageType != null && packageType.isFlatRateEnvelope()))
                return dcAllowedNoSigReq;
        }

        // International orders not matched above get no delivery confirmation at all, only
        // DISABLED.
        if (CoreOrderService.isInternational(o))
            return dcAllowedNone;

        // Domestic orders may use any of the four options.
        return dcAllowedSigReq;
    }

    /**
     * Stored NO_SIGNATURE_REQUIRED, SIGNATURE_REQUIRED and DISABLED are kept as they are;
     * ADULT_SIGNATURE_REQUIRED survives only for eligible boxes; any other value, null included,
     * is replaced by a default taken from the ship type and account.
     */
    private DeliveryConfirmationType getDefaultDeliveryConfirmationType(OrderBox box)
    {
        final DeliveryConfirmationType confirmationType = box.getShipOptions().getConfirmationType();
        if (confirmationType != DeliveryConfirmationType.NO_SIGNATURE_REQUIRED &&
                confirmationType != DeliveryConfirmationType.SIGNATURE_REQUIRED &&
                confirmationType != DeliveryConfirmationType.DISABLED)
        {
            if (confirmationType == DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED) {
                // Eligibility is decided by the EndiciaOrderBox wrapper; an ineligible
                // adult-signature request falls into the same defaulting as an unset value.
                final EndiciaOrderBox endiciaBox = new EndiciaOrderBox(box);
                if (endiciaBox.isAdultSignatureEligible()) {
                    return confirmationType;
                }
            }

            final Account activeAccount = getActiveAccount();
            // Express, Priority and First-Class Mail default to confirmation without signature
            // regardless of the account setting.
            final ShipType modulesShipType = CoreOrderService.getModulesShipType(box.getOrder());
            if (EndiciaShipType.EXPRESS_MAIL.equals(modulesShipType))
                return DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
            else if (EndiciaShipType.PRIORITY_MAIL.equals(modulesShipType))
                return DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
            else if (EndiciaShipType.FIRST_CLASS_MAIL.equals(modulesShipType))
                return DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
            else
            {
                if (confirmationType == DeliveryConfirmationType.DISABLED)
                {
                    return confirmationType;
                }
                else if (activeAccount instanceof ShipperAccount)
                {
                    // For other ship types the account's delivery confirmation setting decides; an
                    // account that is not a ShipperAccount, or one with the setting off, ends at
                    // DISABLED.
                    final ShipperAccount shipperAccount = (ShipperAccount) activeAccount;
                    if (shipperAccount.isDeliveryConfirmation())
                        return DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
                }
            }
            return DeliveryConfirmationType.DISABLED;
        }
        else
        {
            return confirmationType;
        }
    }

    /*
     * Retrieves the rates for every visible box and sets the order rates.
     * Errors are stored as error rates on the order rather than thrown.
     */
    public void updateRatesFor(final @NotNull Order order, final @NotNull ShipperPostageAccount account)
    {
        // An unconfigured account stops before any service call, and the error text embeds the
        // configure-account link label from RatesConstants.
        if(!account.isConfigured())
        {
            CoreOrderService.setOrderRates(order, RatesInfo.ERROR.setErrors(
                    String.format("Endicia Account is not configured, <a>%s</a> to retrieve rates.",
                            RatesConstants.CONFIGURE_ACCOUNT_LINK_LABEL)));
            return;
        }

        // Only a present address without a zip is rejected here; a null address passes on to the
        // per-box rate requests.
        if (order.getShippingAddress() != null && !order.getShippingAddress().getZip().isSet())
        {
            CoreOrderService.setOrderRates(order, RatesInfo.ERROR.setErrors(
                    String.format("Ship To <a>%s</a> required.", RatesConstants.POSTAL_CODE_LINK_LABEL)));
            return;
        }

        try
        {
            // Boxes are rated one at a time against the same account, and getService is asked for
            // a service for each box.
            for (OrderBox orderBox : order.getVisibleBoxes())
            {
                final RatesInfo boxRates = getService(account).getRates(orderBox);

                // The Flat Rate Select rate is inserted right after Priority Mail only for
                // domestic orders, and only while isRegularEndicia is true.
                if (isRegularEndicia() && CoreOrderService.isDomestic(order))
                    boxRates.insertRateAfter(FlatRateSelect.createFlatRateSelectRate(orderBox), EndiciaShipType.PRIORITY_MAIL);

                // The first box without available rates ends the loop: its rates, carrying the
                // errors, become the order's rates, while boxes rated before it keep the rates
                // already set on them.
                if (!boxRates.isRatesAvailable())
                {
                    CoreOrderService.setOrderRates(order, boxRates);
                    return;
                }

                orderBox.setRates(boxRates);
            }

            //If all the boxes have rates then make a summary of the rates for the order level
            CoreOrderService.setOrderRates(order, CoreOrderService.calculateSummaryRatesOfBoxes(order));
        }
        catch (Exception e)
        {
            // Any exception, whether from a service call or the summary, is logged and turned into
            // error rates on the order; nothing propagates to the caller.
            log.error(e.getMessage(), e);
            CoreOrderService.setOrderRates(order, RatesInfo.ERROR.setErrors(e.getMessage()));
        }
    }

    @Override
    @NotNull
    public Account getActiveAccount()
    {
        // Delegates to the shipping module on every call, so the result reflects whatever account
        // is active at that moment.
        return shippingModule.getActiveAccount();
    }



    /**
     * Ship the order as an endicia shipment.
     * <p/>
     * Exceptions thrown while shipping are caught and added to the Messages Console,
     * and the order is then voided.
     *
     * @param o The order to ship
     * @return whether the shipping was successful
     */
    @Override
    public boolean shipImpl(@NotNull Order o) throws Exception
    {
        // The active account is taken before the try, and the failure path voids through it rather
        // than through the order's stored shipping account used by voidImpl(Order).
        final ShipperPostageAccount activeAccount = (ShipperPostageAccount) getActiveAccount();
        try
        {
            shipAllVisibleBoxes(o, activeAccount);
            return true;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            // The ship error goes to the console before voiding starts; a failed void adds a
            // second message, "Unable to void", for the same order.
            MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorMessage(o, e.getMessage());
            try
            {
                // Voids every box of the order, including those already shipped earlier in this
                // pass.
                voidImpl(o, activeAccount);
            }
            catch (VoidException ex)
            {
                log.error(ex.getMessage(), ex);
                MessageConsoleProvider.getInstance().getMessageConsole().
                        addShipErrorMessage(o, "Unable to void");
            }
            return false;
        }
    }

    /**
     * Stops at the first box whose failure survives the auto-buy retry, leaving later boxes
     * unshipped for shipImpl to void.
     */
    private void shipAllVisibleBoxes(@NotNull Order o, @NotNull ShipperPostageAccount activeAccount)
            throws BadResponseException, EndiciaException, IOException, SAXException
    {
        for (OrderBox box : o.getVisibleBoxes())
        {
            try
            {
                // On a not-enough-funds error the box is shipped once more, but only if
                // tryTriggerAutoBuy reports success; a second failure, or any other Endicia error,
                // propagates to shipImpl.
                getService(activeAccount).ship(box);
            }
            catch (EndiciaException e)
            {
                // Try to autobuy and then reship the package
                if (e.isNotEnoughFundsError() && activeAccount.tryTriggerAutoBuy())
                    getService(activeAccount).ship(box);
                else
                    throw e;
            }
        }
    }

    /**
     * Voids the shipments associated with the specified order.
     *
     * @param o the order to void.
     */
    @Override
    public void voidImpl(@NotNull Order o) throws VoidException
    {
        // Uses the account stored as the order's shipping account rather than the active one, so
        // the void goes to the account the order was shipped with.
        final Account account = CoreOrderService.getShippingAccount(o);
        if (account == null)
        {
            throw new VoidException("Account used for shipping unavailable.");
        }
        // The stored account is cast to ShipperPostageAccount; an account of another type makes
        // the cast throw.
        voidImpl(o, (ShipperPostageAccount) account);
    }

    /**
     * Voids the shipments associated with the specified order.
     *
     * @param o the order to void.
     */
    public void voidImpl(@NotNull Order o, @NotNull ShipperPostageAccount account) throws VoidException
    {
        // Test-mode orders skip the remote void, but their labels and scan form IDs are still
        // cleared below.
        final boolean testMode = o.isTestMode();
        // Walks every box through boxIterator, not only the visible ones.
        for (final Iterator<OrderBox> boxIterator = o.boxIterator(); boxIterator.hasNext(); )
        {
            final OrderBox b = boxIterator.next();
            final DBString track = CoreOrderBoxService.getEffectiveTrackingNumber(b);
            // Boxes with no tracking number, or whose trimmed tracking number already starts with
            // "(VOID)", are not sent to the service.
            if (!track.isEmpty() && !track.toString("").trim().startsWith("(VOID)"))
            {
                if (!testMode)
                {
                    // An exception from this call ends the loop, so later boxes keep their labels
                    // and scan form IDs and invisible boxes are not removed.
                    getService(account).voidShipment(track.toString());
                }
            }
            //Setting the label to null and removing the scan form id so that the delete box is not disabled
            final EndiciaOrderBox endiciaBox = new EndiciaOrderBox(b);
            endiciaBox.setLabel(null);
            endiciaBox.setScanFormId(null);
        }

        // Remove all invisible boxes when the ship order is voided
        o.removeInvisibleBoxes();

        // The test-mode warning is added only after all boxes have been cleared and the invisible
        // ones removed.
        if (testMode)
        {
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage(
                    "Shipping Warnings",
                    shippingModule.getShipName() + " Void",
                    MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(o,
                            "This order was shipped in test mode. There is no postage to void."));
        }
    }

    /**
     * Marks the account UPDATING for the length of the request; on any failure it is set to ERROR
     * and the same exception is rethrown.
     */
    @NotNull
    public DBMoney getPostageBalance(@NotNull ShipperPostageAccount account) throws Exception
    {
        try
        {
            account.setState(AccountState.UPDATING);

            final EndiciaServiceBase es = getService(account);
            final EndiciaAccountStatus status = es.getAccountStatus();
            // A non-OK status becomes an EndiciaException carrying the service's code and message,
            // which the catch below handles like any other error.
            if (!status.isOk())
            {
                throw EndiciaException.create(DBString.of(status.code), DBString.of(status.errorMessage), shippingModule);
            }

            // A blank balance string leaves the empty DBMoney.of() value, which is still stored
            // and returned; otherwise the string is parsed as US dollars.
            DBMoney balance = DBMoney.of();
            if (StringUtils.isNotBlank(status.balanceString))
                balance = DBMoney.of(status.balanceString, "USD");
            account.setAvailablePostage(balance);
            trace.info("Postage Balance is " + balance);
            return balance;
        }
        catch (Exception e)
        {
            account.setState(AccountState.ERROR);
            throw e;
        }

    }

    /**
     *
     * @param account the postage account
     * @param amount amount of postage to purchase
     * @return the response of the postage purchase
     */
    @NotNull
    public PurchasePostageResponse purchasePostage(@NotNull ShipperPostageAccount account, @NotNull DBMoney amount) throws Exception
    {
        final EndiciaServiceBase es = getService(account);
        final PurchasePostageResponse purchasePostageResponse = es.purchasePostage(amount);
        // The stored balance changes only on a successful purchase, using the balance reported in
        // the response; unsuccessful responses are returned unchanged for the caller to inspect.
        if (purchasePostageResponse.isSuccessful)
            account.setAvailablePostage(DBMoney.of(purchasePostageResponse.postageBalance, "USD"));
        return purchasePostageResponse;
    }

    /**
     * Get the label for the order box
     * @param box the box whose label is returned
     * @param dpi desired resolution of box image.
     * @return the label's data
     * @throws IncompleteDataException if no label has been generated
     */
    @NotNull
    public UnformattedImage makeLabel(@NotNull OrderBox box, int dpi) throws IncompleteDataException
    {
        // The label is held on the box as a Base64 string; null or empty means no shipment has
        // produced one yet.
        String label = new EndiciaOrderBox(box).getLabel();

        if (label != null && label.length() != 0)
        {
            UnformattedImage sourceImageLabel = new UnformattedImage(Base64.base64Decode(label));
            Order o = box.getOrder();
            // Only orders using the consolidator ePacket ship type have the decoded image
            // reformatted to 4x6 at the requested dpi; other labels are returned as decoded.
            if (o != null && o.getShipType().equals(EndiciaShipType.CONSOLIDATOR_EPACKET))
                sourceImageLabel = EndiciaLabel.prepareEpacketLabelImageTo4x6(sourceImageLabel, dpi);
            return sourceImageLabel;
        }
        else
            throw new IncompleteDataException("No label has been generated.");
    }


    @NotNull
    protected EndiciaServiceBase getService(@NotNull ShipperPostageAccount account)
    {
        // Each call asks the factory again for a service bound to the given account; nothing is
        // kept per account here.
        return endiciaServiceFactory.createEndiciaService(account);
    }

    /*
    *  Whether this is the regular Endicia shipper; only then is the Flat Rate Select rate
    *  added to domestic rates.
    * */
    public boolean isRegularEndicia()
    {
        return true;
    }

    /**
     * Checks a box's order ship type and effective package type against one of the maps above,
     * such as packageTypesPerShipTypeForm2976 or packageTypesPerShipTypeForm2976A.
     */
    public boolean isAllowedForShipTypeAndPackageType(final OrderBox box,
                                                      final ImmutableMap<ShipType,List<String>> rules)
    {
        Order o = box.getOrder();
        // A box detached from any order is never allowed.
        if (o == null)
            return false;

        final DBString shipTypeValue = o.getShipType();
        final DBString packageTypeValue = CoreOrderBoxService.getEffectivePackageType(box);

        //No ship or pkg type
        if (!shipTypeValue.isSet() || !packageTypeValue.isSet())
            return false;

        final Set<ShipType> shipTypes = rules.keySet();
        // The ship type is looked up among the map's keys only; an unknown result, or a key with
        // no list, gives false.
        final ShipType shipType = ShipType.getShipType(shipTypeValue, shipTypes.toArray(new ShipType[shipTypes.size()]));

        //Valid pkg types for unknown ship types are unknown
        if (shipType.isUnknown())
            return false;

        final List<String> packageTypes = rules.get(shipType);
        if (packageTypes == null)
            return false;

        // For example, PRIORITY_MAIL_INTL with SmallFlatRateBox is allowed by the Form 2976 map
        // but not by the Form 2976-A map, which lists only Parcel, MediumFlatRateBox and
        // LargeFlatRateBox for that service.
        return packageTypes.contains(packageTypeValue.toString());
    }


    @NotNull
    public ShipperInspectorManager getInspectorManager()
    {
        // Returns the manager built once by the field initializer during construction.
        return inspectorManager;
    }

    @Override
    public DeliveryConfirmationType[] getDeliveryConfirmationTypes(OrderBox box)
    {
        // Returns the same shared array for every box; the narrowing for a particular box happens
        // in getDeliveryConfirmation.
        return dcAllowedList;
    }
}
