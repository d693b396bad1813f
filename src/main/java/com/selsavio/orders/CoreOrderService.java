/*
 * Works out the values an order actually uses for shipping, charges, references and rates,
 * preferring what is stored on the order and falling back to preferences or to the shipping module
 * that CoreShipHandler picks for the order. The class's methods are all static and take the Order
 * as input, so the class holds no state apart from its logger; the shared inputs are the
 * Preferences singleton and the order itself. The money getters follow one pattern: a preference
 * value of "hide" yields an empty amount, "imported" yields the stored figure, and anything else
 * yields a value computed from items or boxes. Freezing, splitting, copying, unique-id assignment
 * and rate requests change the order, and rate requests finish on a background task that reports
 * through NotificationCenter.
 */
package com.selsavio.orders;

import com.selsavio.cordage.base.BackgroundTask;
import com.selsavio.cordage.base.ExceptionHandler;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.ReferenceDefaultContent;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.endicia.EndiciaShipType;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.orders.CustomField;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderDataStatus;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.OrderRelationType;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.shipping.ShipHandlerProvider;
import com.selsavio.cordage.taxrate.TaxRateService;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class CoreOrderService {
    
    /**
     * Only the rate exception handler further down writes to this logger.
     */
    private static final Logger log = Logger.getLogger(CoreOrderService.class);
    
    @NotNull
    public static DBMoney getCalculatedSubTotal(@NotNull Order order) {
        // Starts empty rather than at zero, so an order with no items returns an unset amount;
        // each item's total effective unit price is folded in with sumOrNonEmpty.
        DBMoney sum = DBMoney.of();

        for (OrderItem i : order.getItems()) {
            sum = sum.sumOrNonEmpty(i.getTotalEffectiveUnitPrice());
        }

        return sum; 
    }
    
    @NotNull
    public static DBMoney getEffectiveSubTotal(@NotNull Order order) {
        // The CHARGES_SUBTOTAL_METHOD preference is read for each check. "hide" gives an empty
        // amount, "imported" trusts the subtotal stored on the order, and any other value,
        // including a missing one, falls through to the sum over items.
        if ("hide".equals(Preferences.get(RegistryKey.CHARGES_SUBTOTAL_METHOD))) {
            return DBMoney.of();
        }

        if ("imported".equals(Preferences.get(RegistryKey.CHARGES_SUBTOTAL_METHOD))) {
            return order.getSubTotal();
        }

        return getCalculatedSubTotal(order);
    }    
    
    @NotNull
    public static DBString getEffectiveShipVia(@NotNull Order order) {
        // An explicit ship via on the order wins; otherwise the default from preferences is
        // wrapped as a DBString.
        if (order.getShipVia().isSet()) {
            return order.getShipVia();
        }
        
        return DBString.of((String)Preferences.get(RegistryKey.SETTINGS_DEFAULT_SHIP_VIA), true);
    }

    @NotNull
    public static DBString getEffectiveShipType(@NotNull Order order) {
        // Same precedence as ship via: a ship type stored on the order beats the preference
        // default.
        if (order.getShipType().isSet()) {
            return order.getShipType();
        }
        
        return DBString.of((String)Preferences.get(RegistryKey.SETTINGS_DEFAULT_SHIP_TYPE), true);
    }    

    public static boolean isUseDefaultShipFromAddress(@NotNull Order order) {
        // True when the order has no origin, or when the preference forces the configured origin.
        // In both cases an active ship origin must also exist; without one the order's own address
        // is kept even when it is empty.
        return  ((order.getFromAddress().isEmpty()) || 
                  Preferences.getInstance().alwaysOverrideShipOrigin()) && 
                  Preferences.getInstance().getActiveShipOrigin() != null;
    }
    
    public static boolean isDomestic(@NotNull Order order) {
       OrderAddress fromAddress = order.getEffectiveFromAddress();
       
       // An unknown origin counts as domestic, so an order with no from address is never
       // international. Otherwise the countries of the origin and the shipping address are
       // compared: US to US is domestic, and US to CA is international.
       if (fromAddress == null || fromAddress.isEmpty())
           return true;
       
       return OrderAddressService.getCountry(fromAddress).equals(OrderAddressService.getCountry(order.getShippingAddress()));
    } 
    
    public static boolean isInternational(@NotNull Order order) {
        return !isDomestic(order);
    }

    @NotNull
    public static ShippingModule getShippingModule(@NotNull Order order) {
        ShipHandlerProvider.getInstance().getShipHandler();
        return CoreShipHandler.getShippingModuleForOrder(order);
    }
    
    /**
     * Picks the ship time in a fixed order. For a shipped order it takes the later of the stored
     * future and actual ship times, or whichever one is set. Next comes a stored future time that
     * is not in the past, moved to the module's end-of-day time when the module is known. Then the
     * module's own calculation is used, and finally the current moment.
     */
    @NotNull
    public static DBLong getEffectiveFutureShipTime(@NotNull Order order) {
        ShippingModule shippingModule = getShippingModule(order);
        DateTime shipTime = new DateTime();
        // Captured once so the comparison below uses a single "now"; the final fallback takes a
        // fresh DateTime instead.
        DBLong nowShipTime = DBLong.of(shipTime.toDate());
        
        if (order.hasShipped()) {
            if (order.getFutureShipTime().isSet() && order.getShipTime().isSet()) { // if both set then return the later value
                return (order.getFutureShipTime().compareTo(order.getShipTime()) >= 0) ? order.getFutureShipTime() : order.getShipTime();
            }
            
            if (order.getFutureShipTime().isSet()) {
                 return order.getFutureShipTime();
            }            
            
            if (order.getShipTime().isSet()) {
                 return order.getShipTime();
            }
        }

        // A future time earlier than now is ignored here; for example, a stored time from
        // yesterday falls through to the module's calculation or to the current time.
        if (order.getFutureShipTime().isSet() && order.getFutureShipTime().compareTo(nowShipTime) >= 0) {
            if (!shippingModule.isUnknown()) {
                return DBLong.of(shippingModule.withEndOfDayTime(new DateTime(order.getFutureShipTime().asDateForce())).toDate());
            }
            else { 
                return order.getFutureShipTime();
            }
        }

        if (!shippingModule.isUnknown()) { 
            return shippingModule.getEffectiveFutureShipTime(order);
        }

        return DBLong.of(new DateTime().toDate());
    }

    @NotNull
    public static DBString getEffectiveSortType(@NotNull Order order) {        
        DBString sortType = order.getSortType();
        
        // A sort type stored on the order overrides the module's calculated one; only an empty
        // stored value triggers the calculation.
        if (sortType.isEmpty()) {
            sortType = getCalculatedSortType(order);
        }
        
        return sortType;
    }
    
    @NotNull
    public static OrderDataStatus getSortTypeStatus(@NotNull Order order) {       
        String s = getEffectiveShipVia(order).toString(); 
        
        // Only Endicia orders can be flagged; for any other ship via the status is NORMAL without
        // looking at the ship type.
        if (!s.equalsIgnoreCase("Endicia")) {
            return OrderDataStatus.NORMAL;
        }
        
        String shipType = getEffectiveShipType(order).toString();        
        
        // An Endicia Parcel Select order with neither a stored nor a calculated sort type is
        // ERRONEOUS; all other Endicia ship types are NORMAL.
        if (shipType.equals("Parcel Select") && getEffectiveSortType(order).isEmpty()) { 
            return OrderDataStatus.ERRONEOUS; 
        }       
        
        return OrderDataStatus.NORMAL;
    }    
    
    @NotNull
    public static DBString getCalculatedSortType(@NotNull Order order) {
        ShippingModule shippingModule = getShippingModule(order);
        
        // An unknown module cannot supply a sort type, so the result is an empty DBString.
        if (shippingModule.isUnknown())
            return DBString.of();
        
        return shippingModule.getSortType(order);
    }        
    
    @NotNull
    public static DBString getEffectiveEntryFacility(@NotNull Order order) {
        DBString entryFacility = order.getEntryFacility();
        
        // A stored entry facility wins; an empty one is replaced by the module's default, or by an
        // empty value when the module is unknown.
        if (entryFacility.isEmpty()) {
            entryFacility = getCalculatedEntryFacility(order);
        } 
        
        return entryFacility;
    }
    
    @NotNull
    public static DBString getCalculatedEntryFacility(@NotNull Order order) {
        ShippingModule shippingModule = getShippingModule(order);
        
        if (shippingModule.isUnknown())
            return DBString.of();
        
        return shippingModule.getDefaultEntryFacility();
    }    
    
    @NotNull
    public static DBString getEffectivePoZipCode(@NotNull Order order) {
        // A PO zip code stored on the order takes precedence; otherwise the active account of the
        // order's shipping module supplies its default.
        return order.getPoZipCode().isNotEmpty() ? order.getPoZipCode() : getAccountsPoZipCode(order);
    }

    @NotNull
    private static DBString getAccountsPoZipCode(@NotNull Order order) { 
        Account shippingAccount = getShippingModule(order).getActiveAccount();

        // Only a ShipperAccount carries a default PO zip code; any other account type, and a null
        // account, give DBString.EMPTY.
        if (shippingAccount instanceof ShipperAccount) {
            ShipperAccount shipperAccount = (ShipperAccount)shippingAccount;
            return shipperAccount.getEffectiveDefaultPoZipCode();
        }
        
        return DBString.EMPTY;
    }   
    
    @NotNull
    public static DBString getEffectiveContentType(@NotNull Order order) {
        return (order.getContentType().isNotEmpty()) ? order.getContentType() : getDefaultContentType(order);
    }
    
    @NotNull
    static DBString getDefaultContentType(@NotNull Order order) {
        // The preference default is passed to a known module, which may replace it with its own
        // content type; an unknown module leaves the preference value unchanged.
        final DBString def = Preferences.getInstance().getDefaultContentType();
        ShippingModule sm = getShippingModule(order);
        return sm.isUnknown() ? def : sm.getContentType(def);
    }
    
    public static boolean isDocumentsOnlyEnabled(@NotNull Order order) {
        // Documents-only is always available for ship vias other than UPS OnLine; for UPS OnLine
        // it depends on the route.
        return !getEffectiveShipVia(order).isUPSOnLine() || isDocumentsOnlyEnabledForUps(order);
    }
    
    private static boolean isDocumentsOnlyEnabledForUps(@NotNull Order order) {
        final Country from = OrderAddressService.getCountry(order.getEffectiveFromAddress());
        final Country to = OrderAddressService.getCountry(order.getShippingAddress());
        // Requires an international shipment; from the US it also excludes Puerto Rico, Mexico and
        // Canada as destinations. So US to CA gives false, US to DE gives true, and CA to US gives
        // true.
        return isInternational(order) && (!from.isUS() || (!to.isPuertoRico() && !to.isMexico() && !to.isCanada()));
    }    
    
    @NotNull
    public static DBString getEffectiveRecipientTaxId(@NotNull Order order) {
        // Domestic orders report an empty recipient tax id even when one is stored on the order.
        return isInternational(order) ? order.getRecipientTaxId() : (DBString.of());
    }
    
    public static boolean isRecipientTaxIdEnabled(@NotNull Order order) {
        return isInternational(order);
    }

    @Nullable
    public static TaxIdType getEffectiveRecipientTaxIdType(@NotNull Order order) {
        return isRecipientTaxIdEnabled(order) ? getRecipientTaxIdType(order) : null;
    }
    
    public static boolean isRequireItems(@NotNull Order order) {
        // Customs items are required for international orders and for shipping addresses that are
        // APO/FPO; a null shipping address on a domestic order gives false.
        return isInternational(order) || (order.getShippingAddress()!=null && order.getShippingAddress().isAPOFPO());
    }     
    
    @Nullable
    public static TaxIdType getImporterTaxIdType(@NotNull Order order) {
        // When the lookup by the stored code yields null, PERSONAL_STATE is returned, so callers
        // get a value whenever the custom field does not resolve.
        final TaxIdType t = (TaxIdType) TaxIdType.values.getByCode(DBString.of(order.getCustom("IMPORTER_TAX_ID_TYPE")));
        return t == null ? TaxIdType.PERSONAL_STATE : t;
    }

    public static void setImporterTaxIdType(@NotNull Order order, @Nullable TaxIdType taxIdType) {
        // The type is persisted by its code in a custom field; passing null stores null for that
        // field.
        order.setCustom("IMPORTER_TAX_ID_TYPE", taxIdType != null ? taxIdType.code : null);
    }

    @Nullable
    public static TaxIdType getRecipientTaxIdType(@NotNull Order order) {
        final TaxIdType t = (TaxIdType) TaxIdType.values.getByCode(DBString.of(order.getCustom("RECIPIENT_TAX_ID_TYPE")));
        return t == null ? TaxIdType.PERSONAL_STATE : t;
    }

    public static void setRecipientTaxIdType(@NotNull Order order, @Nullable TaxIdType taxIdType) {
        order.setCustom("RECIPIENT_TAX_ID_TYPE", taxIdType != null ? taxIdType.code : null);
    }
    
    @NotNull
    public static DBString getEffectiveShipViaProvider(@NotNull Order order) {
        DBString shipVia = getEffectiveShipVia(order);
        
        // An empty ship via gives an empty provider rather than falling through to the name
        // checks.
        if (shipVia.isEmpty()) {
            return DBString.of(); 
        }
        
        String s = shipVia.toString(); 

        // Maps ship via names to the carrier behind them, ignoring case: WorldShip and UPS OnLine
        // map to UPS, and the listed postal services map to USPS. For example, "endicia" gives
        // "USPS", while "FedEx" is returned unchanged as its own provider.
        if (s.equalsIgnoreCase("WorldShip") || shipVia.isUPSOnLine()) {      
            return DBString.of("UPS");
        }

        if (s.equalsIgnoreCase("Stamps.com") || s.equalsIgnoreCase("Endicia") || s.equalsIgnoreCase("Express 1") || 
                s.equalsIgnoreCase("Mail Innovations") || s.equalsIgnoreCase("FedEx SmartPost") || 
                s.equalsIgnoreCase("Pitney Bowes")) {
            return DBString.of("USPS");
        }
        
        return shipVia;
    } 
    
    public static void freeze(@NotNull Order order) {
        // Order-level freezers run first, then those of the shipping module; unfreeze walks them
        // in the same order.
        for (OrderFreezers c : OrderFreezers.values()) {
            c.myFreezer.doFreeze(order);
        }
        
        Order.Freezer[] shippingModuleFreezers = getShippingModuleFreezers(order);
        
        // A null array means the module is unknown, and then only the order-level freezers apply.
        if (shippingModuleFreezers != null) {
            for(Order.Freezer f : shippingModuleFreezers) {
                f.doFreeze(order);
            }
        }        
    }    
    
    public static void unfreeze(@NotNull Order order) {
        for (OrderFreezers c : OrderFreezers.values()) {
            c.myFreezer.doDefrost(order);
        }
        
        Order.Freezer[] shippingModuleFreezers = getShippingModuleFreezers(order);
        
        if (shippingModuleFreezers != null) {
            for(Order.Freezer f : shippingModuleFreezers) {
                f.doDefrost(order);
            }
        }        
    }    

    @Nullable
    private static Order.Freezer[] getShippingModuleFreezers(@NotNull Order order) {
        ShippingModule sm = CoreShipHandler.getShippingModuleForOrder(order);
        
        // Unknown modules contribute no freezers; null signals this to freeze and unfreeze.
        if (sm.isUnknown())
            return null;
        
        return sm.getOrderFreezers();
    }
    
    public static void setToShip(@NotNull Order order, boolean shouldShip) {
        // Delegates with leaveActual false, so clearing the flag also unfreezes the order.
        setToShip(order, shouldShip, false);
    } 
    
    public static void setToShip(@NotNull Order order, boolean yesno, boolean leaveActual) {
        // The status is set first. When marking to ship, the order is then frozen. When clearing,
        // it is defrosted unless leaveActual is true, in which case the frozen values stay.
        order.setTrueStatus(yesno, 2);
        if (yesno) {
            freeze(order);
        } else if (!leaveActual) {
            unfreeze(order);
        }
    }    
    
    public static boolean isEffectiveHiddenPostage(@NotNull Order order) {
        // Whether postage is hidden is decided entirely by the order's shipping module.
        return getShippingModule(order).isHiddenPostage(order);
    }
    
    @NotNull
    public static DBString getBoxDescriptions(@NotNull Order order) {
        ArrayList<String> descriptions = new ArrayList<>();
        
        // Boxes whose effective description is empty are skipped, so boxes described "Books" and
        // "" yield "Books"; an order without described boxes yields an empty string.
        for (OrderBox each : order.getBoxes()) {
            DBString description = CoreOrderBoxService.getEffectiveGeneralDescription(each);
            
            if (description.isNotEmpty())
                descriptions.add(description.toString());            
        }
                
        return DBString.of(StringUtils.join(descriptions, ", "));
    }        
    
    
    public static DBString getEffectiveReference(@NotNull Order order, int number) {
        // Resolves the stored reference, or the preference default for the slot, and then replaces
        // a placeholder name with the matching order value.
        return getReferenceVariableEvaluated(order, getReferenceOrDefault(order, number));
    }     
    
    @NotNull
    private static DBString getReferenceOrDefault(@NotNull Order order, int refIndex) {
        DBString reference = order.getReference(refIndex);
        
        // An empty stored reference falls back to the preference default for that slot.
        if (reference.isEmpty()) {
            reference = getReferenceDefault(refIndex);
        } 
        
        return reference;
    }

    @NotNull
    public static DBString getReferenceDefault(int refIndex) {
        // Only slots 0 and 1 exist; any other index throws an AssertionError, whether or not
        // assertions are enabled.
        if (refIndex == 0) {
            return DBString.of(Preferences.getInstance().getValue(RegistryKey.SETTINGS_REFERENCE_DEFAULT).toString());
        }
        else if (refIndex == 1) {
            return DBString.of(Preferences.getInstance().getValue(RegistryKey.SETTINGS_REFERENCE_2_DEFAULT).toString());
        }
        else {
            throw new AssertionError("refIndex should be either 0 or 1");
        }        
    }

    private static DBString getReferenceVariableEvaluated(@NotNull Order order, @NotNull DBString reference) {        
        DBString value;

        // Each branch compares the reference text with a ReferenceDefaultContent name and replaces
        // a match with the corresponding order value. For example, the ORDER_NUMBER name yields
        // the effective order number, and NONE yields an empty value.
        if (reference.equals(ReferenceDefaultContent.NONE.toString())) {
            value = DBString.of();            
        }
        else if (reference.equals(ReferenceDefaultContent.ORDER_NUMBER.toString())) {
            value = DBString.of(order.getOrderNumberEffective());
        }
        else if (reference.equals(ReferenceDefaultContent.PO_NUMBER.toString())) {
            value = order.getPoNumber();
        }
        else if (reference.equals(ReferenceDefaultContent.PRIMARY_ID.toString())) {
            value = DBString.of(order.getId());
        }
        else if (reference.equals(ReferenceDefaultContent.CUSTOMER_NUMBER.toString())) {
            value = order.getCustomerNumber();
        }
        else if (reference.equals(ReferenceDefaultContent.PARTNO.toString())) {
            value = order.getPartNumbers();
        }
        else if (reference.equals(ReferenceDefaultContent.MESSAGE.toString())) {
            value = order.getMessage();
        }
        else if (reference.equals(ReferenceDefaultContent.CUSTOM_1.toString())) {
            // CUSTOM_1 and CUSTOM_2 map to the zero-based numeric custom field indices 0 and 1.
            value = order.getNumericCustomField(0);
        }
        else if (reference.equals(ReferenceDefaultContent.CUSTOM_2.toString())) {
            value = order.getNumericCustomField(1);
        }
        else if (reference.equals(ReferenceDefaultContent.GIFT.toString())) {
            value = DBString.of(order.getGiftString());
        }
        else if (reference.equals(ReferenceDefaultContent.DESCRIPTION.toString())) {
            value = getBoxDescriptions(order);
        }
        else if (reference.equals(ReferenceDefaultContent.QUANTITY.toString())) {
            value = order.getItemQuantityCountString();
        }
        else if (reference.equals(ReferenceDefaultContent.CUSTOM_TERMS_AND_CONDITIONS.toString())) {
            value = order.getCustomTermsAndConditions();
        }
        else {
            // Text that matches no placeholder is used literally, so a typed reference such as
            // "Invoice 42" passes through unchanged.
            value = reference;
        }

        return value;        
    }    
    
    @NotNull
    public static DBString getEffectiveReference1(@NotNull Order order) {
        // Reference 1 is slot 0 and reference 2 is slot 1 in getReferenceDefault and
        // order.getReference.
        return getEffectiveReference(order, 0);
    } 
    
    @NotNull
    public static DBString getEffectiveReference2(@NotNull Order order) {
        return getEffectiveReference(order, 1);
    }   
    
    public static DBString getEffectiveShipToPhoneNumber(@NotNull Order order) {
        // With auto-fill on, an empty recipient phone is replaced by the phone of the order's own
        // from address, not the effective one.
        if (Preferences.getInstance().isAutoFillPhoneNumber()) {            
            return (order.getShippingAddress().getPhone().isNotEmpty()) ? order.getShippingAddress().getPhone() : order.getFromAddress().getPhone();
        }
        
        return order.getShippingAddress().getPhone(); 
    }   
    
    @NotNull
    public static String getTrackingNumbers(@NotNull Order order) {
        ArrayList<String> trackingNumbers = new ArrayList<>();
        
        for (OrderBox box : order.getBoxes()) {
            // Boxes without an effective tracking number are skipped. The result is a
            // comma-separated list, or an empty string when no box has a number.
            if (CoreOrderBoxService.getEffectiveTrackingNumber(box).isNotEmpty()) {
                trackingNumbers.add(CoreOrderBoxService.getEffectiveTrackingNumber(box).toString());
            }
        }
                
        return StringUtils.join(trackingNumbers, ", ");
    }
    
    @NotNull
    public static String getItemsAndPartNumbersLineSeparated(@NotNull Order order) {
        ArrayList<String> items = new ArrayList<>();
        
        for (OrderItem i : order.getItems()) {            
            // Gives one line per item from getQuantityAndName, joined with newlines and no
            // trailing newline.
            items.add(CoreOrderItemService.getQuantityAndName(i));
        }
                
        return StringUtils.join(items, "\n");
    }   
    
    @NotNull
    public static ShipType getModulesShipType(@NotNull Order order) {
        ShipHandlerProvider.getInstance().getShipHandler();
        // Asks the order's shipping module to turn the effective ship type name into its ShipType.
        return CoreShipHandler.getShippingModuleForOrder(order).getShipType(getEffectiveShipType(order));
    }
    
    public static boolean hasUSCarrier(@NotNull Order order) {
        // A missing address or an empty country string leaves its flag true. Each side is set
        // false only when its country fails the comparison, and both flags must remain true.
        boolean from = true;
        if (order.getFromAddress() != null) {
            if (order.getFromAddress().getCountryString().isEmpty()) from = true;
            else if (!OrderAddressService.getCountry(order.getFromAddress()).equals("US")) from = false;
        }
    
        boolean to = true;
        if (order.getShippingAddress() != null) {
            if (order.getShippingAddress().getCountryString().isEmpty()) to = true;
            else if (!OrderAddressService.getCountry(order.getShippingAddress()).equals("US")) to = false;
        }
        
        return (from && to);
    }    
    
    public static boolean hasCanadaUSCarrier(@NotNull Order order) {
        final Country from = OrderAddressService.getCountry(order.getEffectiveFromAddress());
        final Country to = OrderAddressService.getCountry(order.getShippingAddress());
        // Checks both directions, so CA to US and US to CA are both true.
        return areCanadaAndUS(from, to) || areCanadaAndUS(to, from);
    }

    private static boolean areCanadaAndUS(@NotNull Country from, @NotNull Country to) {
        return from.isCanada() && to.isUS();
    }
    
    public static boolean hasUSorPuertoRicoCarrier(@NotNull Order order) {
        return hasUSCarrier(order) || hasPuertoRicoCarrier(order);
    }      

    private static boolean hasPuertoRicoCarrier(@NotNull Order order) {
        final Country from = OrderAddressService.getCountry(order.getEffectiveFromAddress());
        final Country to = OrderAddressService.getCountry(order.getShippingAddress());
        // Both ends must be Puerto Rico; a mixed Puerto Rico and US route is handled by
        // hasPuertoRicoUSCarrier instead.
        return from.isPuertoRico() && to.isPuertoRico();
    }    
    
    public static boolean isNonUsDomestic(@NotNull Order order) {
        // True for domestic shipments outside the US, such as CA to CA; a null shipping address
        // gives false.
        return isDomestic(order) && (order.getShippingAddress() != null) &&
               !OrderAddressService.getCountry(order.getShippingAddress()).isUS();
    }    

    public static boolean isEpacket(@NotNull Order order) {
        return EndiciaShipType.CONSOLIDATOR_EPACKET.getName().equals(CoreOrderService.getEffectiveShipType(order));
    }    
    
    public static void setOrderRates(@NotNull Order order, @NotNull RatesInfo rates) {
        order.setRates(rates);
        // Every rate change posts OrderRatesDidChangeNotification with the order's id, so
        // listeners hear about direct updates as well as background results.
        NotificationCenter.defaultCenter().postNotification("OrderRatesDidChangeNotification", order.getTrueIdLong());        
    }     
    
    public static void clearOrderRates(@NotNull Order order) {
        // Box rates are cleared first, then the order is reset to NOT_YET_REQUESTED so that the
        // next getOrRequestRates call starts a new request.
        for (OrderBox boxes : order.getBoxes()) {
            boxes.clearRates();
        }
        
        setOrderRates(order, RatesInfo.NOT_YET_REQUESTED);
    } 
    
    @NotNull
    public static RatesInfo calculateSummaryRatesOfBoxes(@NotNull Order order) {
        RatesInfo orderRates = null;
        
        // Only visible boxes count. The rates of boxes with available rates are combined with add,
        // but the first box whose rates are not available ends the loop and its rates become the
        // result. For example, if the second of three boxes is still retrieving, the order reports
        // that retrieving state.
        for (OrderBox currentBox : order.getVisibleBoxes()) {
            if (!currentBox.getRates().isRatesAvailable()) {
                orderRates = currentBox.getRates();
                break; // if one box has other than RATES_AVAILABLE rates then order rates equals to one of box rates.
            }
            
            if (orderRates == null) {
                orderRates = currentBox.getRates();
            } else {
                orderRates = orderRates.add(currentBox.getRates());
            }
        }
       
        return orderRates != null ? orderRates : new RatesInfo(); // no visible box: no rates
    }
    
    public static Account getShippingAccount(@NotNull Order order) {
        ShippingModule module = getShippingModule(order);
        // The account is looked up on the order's shipping module by the description stored as the
        // account the order was shipped with.
        return module.getAccountByDescription(order.getShippedWithAccount().toString());
    } 
    
    @NotNull
    public static OrderDataStatus getShipTypeStatus(@NotNull Order order) { 
        // The result is ERRONEOUS when no ship type is set, when the module is unknown, or when
        // the module's type for that name is not among the types it offers for this order;
        // otherwise it is NORMAL.
        if (getEffectiveShipType(order).isEmpty()) {
            return OrderDataStatus.ERRONEOUS;
        }
        
        ShipHandlerProvider.getInstance().getShipHandler();
        ShippingModule sm = CoreShipHandler.getShippingModuleForOrder(order);

        if (sm.isUnknown())
            return OrderDataStatus.ERRONEOUS;
        
        boolean shipTypeIsValidForThisOrder = false;
        
        ShipType modulesShipTypeForThisOrder = sm.getShipType(getEffectiveShipType(order));
        
        for (ShipType each : sm.getShipTypes(order)) {            
            if (modulesShipTypeForThisOrder.equals(each)) {
                shipTypeIsValidForThisOrder = true;
                break;
            }
        }
        
        if (shipTypeIsValidForThisOrder) {
            return OrderDataStatus.NORMAL;
        } else {
            return OrderDataStatus.ERRONEOUS;
        }
    }         
    
    public static boolean isDomesticOrPuertoRicoUS(@NotNull Order order) {
        // True for domestic orders and for shipments between Puerto Rico and the US in either
        // direction.
        return isDomestic(order) || hasPuertoRicoUSCarrier(order);
    }    
    
    public static boolean hasPuertoRicoUSCarrier(@NotNull Order order) {
        final Country from = OrderAddressService.getCountry(order.getEffectiveFromAddress());
        final Country to = OrderAddressService.getCountry(order.getShippingAddress());
        return arePuertoRicoAndUS(from, to) || arePuertoRicoAndUS(to, from);
    }

    private static boolean arePuertoRicoAndUS(@NotNull Country from, @NotNull Country to) {
        return from.isPuertoRico() && to.isUS();
    }    
    
    @NotNull
    public static DBMoney getCalculatedDeclaredValue(@NotNull Order order) {
        // Starts at zero USD, unlike the insured-value and insurance-cost sums, which start empty;
        // an order without boxes therefore has a declared value of 0 USD.
        DBMoney sum = DBMoney.of("0", "USD");

        for (OrderBox each : order.getBoxes()) {
            sum = sum.add(CoreOrderBoxService.getEffectiveDeclaredValue(each));
        }
        
        return sum;
    }    

    @NotNull
    public static Collection<OrderItem> getEffectiveInternationalItems(@NotNull Order order) {
        // When customs items are not required, the order's own item bag is returned; otherwise
        // each box's international items are gathered, in box order.
        if (!isRequireItems(order)) return order.getItemsBag();
        
        Collection<OrderItem> result = new ArrayList<OrderItem>();
        
        for(OrderBox b : order.getBoxesBag()) {
            result.addAll(CoreOrderBoxService.getEffectiveInternationalItems(b));
        }
        return result;
    }

    public static boolean hasUStoPuertoRicoCarrier(@NotNull Order order) {
        final Country from = OrderAddressService.getCountry(order.getEffectiveFromAddress());
        final Country to = OrderAddressService.getCountry(order.getShippingAddress());
        return from.isUS() && to.isPuertoRico();
    }

    public static boolean hasUStoCanadaCarrier(@NotNull Order order) {
        final Country from = OrderAddressService.getCountry(order.getEffectiveFromAddress());
        final Country to = OrderAddressService.getCountry(order.getShippingAddress());
        return from.isUS() && to.isCanada();
    }    

    @NotNull
    public static DBWeight getEffectiveWeight(@NotNull Order order) {
        // Starts at zero, but any box whose effective weight is unset makes the whole order weight
        // unset instead of returning a partial sum.
        DBWeight sum = DBWeight.of("0");
        
        for (OrderBox b : order.getBoxes()) {
            try {
                sum = sum.add(CoreOrderBoxService.getEffectiveWeight(b));
            } catch (DBUnsetException e) {
                return DBWeight.of();
            }
        }
        
        return sum;
    }

    public static void setPendingAddressForReview(@NotNull Order order, @Nullable OrderAddress address, @NotNull DBString addressType) {
        // The address type selects the target. A shipping address goes to a module-specific custom
        // property, a from address goes to the order's pending field, and any other type is
        // ignored.
        if (OrderAddress.SHIPPING_ADDRESS_TYPE.equals(addressType)) {
            setPendingShippingAddressForReview(order, address);
        } else if (OrderAddress.FROM_ADDRESS_TYPE.equals(addressType)) {
            order.setPendingFromAddressForReview(address);
        }    
    }
    
    public static void setPendingShippingAddressForReview(@NotNull Order order, @Nullable OrderAddress address) {
        // The property name comes from the shipping module, so orders on different modules keep
        // their pending shipping address under different properties.
        order.setOrderAddressForCustomProperty(getShippingModule(order).getPendingAddressPropName(), address);
    }    
    
    @NotNull
    public static DBMoney getEffectiveShippingAndHandling(@NotNull Order order) {
        // Same "hide" and "imported" handling as the subtotal, keyed on CHARGES_SNH_METHOD, with
        // the billed ship cost as the imported value.
        if ("hide".equals(Preferences.get(RegistryKey.CHARGES_SNH_METHOD))) {
            return DBMoney.of();
        }
        
        if ("imported".equals(Preferences.get(RegistryKey.CHARGES_SNH_METHOD))) {
            return order.getBilledShipCost();
        }        
        
        // The effective ship cost is always included; the handling markup is added only when
        // shipping-and-handling calculation is enabled and the markup is non-zero.
        boolean shEnabled = (Boolean)Preferences.getInstance().getValue(RegistryKey.OPTIONS_CALCULATE_SH);
        
        DBMoney snh = DBMoney.of();
        
        snh = snh.sumOrNonEmpty(order.getEffectiveShipCost());
        
        if (shEnabled && Preferences.getInstance().getOptionsHandlingMarkup().isNonZero()) {
            snh = snh.sumOrNonEmpty(Preferences.getInstance().getOptionsHandlingMarkup());
        }
        
        return snh;
    }    
    
    
    @NotNull
    public static DBMoney getCalculatedTax(@NotNull Order order) {
        // An unset subtotal, for instance when subtotals are hidden, gives an unset tax. Otherwise
        // the subtotal is multiplied by the rate read as a percentage: a subtotal of 50.00 at rate
        // 8 gives 50.00 × 0.08 = 4.00.
        if (!CoreOrderService.getEffectiveSubTotal(order).isSet()) {
            return DBMoney.of();
        }
        DBMoney subt = CoreOrderService.getEffectiveSubTotal(order);
        
        return subt.multiply(DBDecimal.of(TaxRateService.getTaxRate(order).doubleValue(0)/100));
    }
    
    @NotNull
    public static DBMoney getEffectiveTax(@NotNull Order order) {
        if ("hide".equals(Preferences.get(RegistryKey.CHARGES_TAX_METHOD))) {
            return DBMoney.of();
        }
        
        if ("imported".equals(Preferences.get(RegistryKey.CHARGES_TAX_METHOD))) {
            return order.getTax();
        }        
        
        return getCalculatedTax(order);
    }    

    @NotNull
    public static DBMoney getCalculatedTotal(@NotNull Order order) {
        // Built from the effective parts, so a hidden or imported subtotal, tax or shipping charge
        // enters the total in the same form it is shown elsewhere.
        return CoreOrderService.getEffectiveSubTotal(order).sumOrNonEmpty(CoreOrderService.getEffectiveTax(order))
                .sumOrNonEmpty(getEffectiveShippingAndHandling(order));
    }
    
    @NotNull
    public static DBMoney getEffectiveTotal(@NotNull Order order) {
        // Same "hide" and "imported" handling, keyed on CHARGES_TOTAL_METHOD; otherwise the total
        // is subtotal plus tax plus shipping and handling.
        if ("hide".equals(Preferences.get(RegistryKey.CHARGES_TOTAL_METHOD))) {
            return DBMoney.of();
        }
        
        if ("imported".equals(Preferences.get(RegistryKey.CHARGES_TOTAL_METHOD))) {
            return order.getTotal();
        }        
        
        return getCalculatedTotal(order);
    }    
    
    @NotNull
    public static Order visualRecursiveCopy(@NotNull Order order) {
        // Builds a new order from the visible persisted properties, the custom fields, cloned
        // addresses and recursively copied boxes.
        Order copy = new Order();

        order.copyVisiblePersistedPropertiesTo(copy);
        
        copy.setReadyCloudId(DBLong.of()); // internal id, not carried over to the copy
        
        for (CustomField cf : order.getCustomFieldsCopy()) {
            // Custom fields are carried over by name and string value.
            copy.setCustom(cf.getName().toString(), cf.getValue().toString());
        }
        
        copy.setShippingAddress(order.getShippingAddress().clone());
        copy.setFromAddress(order.getFromAddress().clone());
        copy.setBillingAddress(order.getBillingAddress().clone());

        final List<OrderBox> boxesCopy = new ArrayList<OrderBox>();

        for (OrderBox b : order.getBoxes()) {
            boxesCopy.add( CoreOrderBoxService.visualRecursiveCopy(b) );
        }

        copy.setBoxes(boxesCopy.toArray(new OrderBox[boxesCopy.size()]));

        return copy;
    }
    
    @NotNull
    public static Order split(@NotNull Order order, @NotNull List<OrderBox> boxes) {
        // The copy starts with no boxes. Each listed box is then moved, not copied, from the
        // original to the split order, which is recorded as a SPLIT child of the original.
        Order split = CoreOrderService.visualRecursiveCopy(order);
        split.removeAllBoxes();

        for (OrderBox box : boxes) {
            order.removeBox(box);
            split.addBox(box);
        }

        order.addChild(split, OrderRelationType.SPLIT);

        return split;
    }   
    
    @NotNull
    public static String getShipViaProviderTrackingLink(@NotNull Order order) {
        // Specific ship via names are checked before the provider because Mail Innovations maps to
        // the USPS provider and would otherwise get the USPS link; providers that match no branch
        // give an empty string.
        String provider = getEffectiveShipViaProvider(order).toString("");
        
        if (getEffectiveShipVia(order).toString("").equalsIgnoreCase("Mail Innovations")) {
            return (String) Preferences.get(RegistryKey.TRACKING_URL_MAIL_INNOVATIONS);
        } else if (getEffectiveShipVia(order).toString("").equalsIgnoreCase("APC Discount International")) {
            return (String) Preferences.get(RegistryKey.TRACKING_URL_APC);
        } else if (provider.equalsIgnoreCase("UPS")) {
            return (String) Preferences.get(RegistryKey.TRACKING_URL_UPS);
        } else if (provider.equalsIgnoreCase("FedEx")) {
            return (String) Preferences.get(RegistryKey.TRACKING_URL_FEDEX);
        } else if (provider.equalsIgnoreCase("USPS")) {
            return (String) Preferences.get(RegistryKey.TRACKING_URL_USPS);
        } else {
            return "";
        }                  
    }   
    
    @NotNull
    public static String generateUniqueId() {
        return CoreUtil.generateUniqueId();
    }
    
    @NotNull
    public static DBString getEffectiveUniqueId(@NotNull Order order) {
        // Generates and stores an id on first use, so later calls return the same value; note that
        // this getter modifies the order.
        if (order.getUniqueId().isEmpty()) {
            order.setUniqueId(DBString.of(CoreOrderService.generateUniqueId()));
        }
        
        return order.getUniqueId();
    }
    
    @NotNull
    public static DBString getModulesShipVia(@NotNull Order order) {
        ShippingModule sm = CoreShipHandler.getShippingModuleForOrder(order);
        
        // Unknown modules fall back to the effective ship via; known modules report their actual
        // ship via for this order.
        if (sm.isUnknown())
            return getEffectiveShipVia(order);
        
        return DBString.of(sm.getActualShipVia(order), true);
    }    
    
    @NotNull
    public static DBString getDisplayShipType(@NotNull Order order) {
        ShippingModule sm = CoreShipHandler.getShippingModuleForOrder(order);
        
        // Unknown modules show the raw effective ship type; known modules show the display name of
        // their matching ShipType.
        if (sm.isUnknown())
            return getEffectiveShipType(order);
        
        return sm.getShipType(getEffectiveShipType(order)).getDisplayName();
    } 
    
    @NotNull
    public static DBMoney getEffectiveInsuredValue(@NotNull Order order) {
        // Starts empty, so an order without boxes reports an unset insured value.
        DBMoney sum = DBMoney.of();
        
        for (OrderBox box : order.getBoxes()) {
            sum = sum.sumOrNonEmpty(CoreOrderBoxService.getEffectiveInsuredValue(box));
        }
        
        return sum;
    }    

    public static void markTrackingNumbersAsVoided(@NotNull Order order) {
        // Defaults to leaving a void tracking number on each cleared box.
        markTrackingNumbersAsVoided(order, true);
    }    
    
    public static void markTrackingNumbersAsVoided(@NotNull Order order, boolean leaveVoidTrackingNumber) {
        for (int i = 0; i < order.getBoxes().length; i++) {
            OrderBox b = order.getBox(i);
            
            DBString track = CoreOrderBoxService.getEffectiveTrackingNumber(b);
           
            // Boxes without a tracking number, or already marked "(VOID)", are skipped, so
            // repeated calls leave voided numbers alone.
            if (!track.isEmpty() && !track.toString().contains("(VOID)")) {
                CoreOrderBoxService.clearTrackingNumber(b, leaveVoidTrackingNumber);
            }
        }
    }    
    
    @NotNull
    public static DBMoney getEffectiveInsuranceCost(@NotNull Order order) {
        // Same summing as the insured value, over each box's effective insurance cost.
        DBMoney s = DBMoney.of();
        
        for (OrderBox each : order.getBoxes()) {
            s = s.sumOrNonEmpty(CoreOrderBoxService.getEffectiveInsuranceCost(each));
        }
        
        return s;
    }    
    
    @Nullable
    public static RatesInfo getRatesToDisplay(@NotNull Order order) {
        // A new DisplayRatesCalculator is created for each call.
        return new DisplayRatesCalculator().getRates(order);
    }    
    
    @Nullable
    public static RatesInfo getOrRequestRates(Order order) {
        // An identity comparison with the NOT_YET_REQUESTED constant starts a request.
        // requestRates switches the state before this returns, so this call and any later one
        // return RETRIEVING or WARNING instead of starting another task.
        if (order.getRates() == RatesInfo.NOT_YET_REQUESTED) {
            requestRates(order);
        }
        
        return order.getRates(); 
    }        
   
    private static void requestRates(@NotNull final Order order) {
        // The primary module for the ship via decides whether rates are supported; a null module,
        // or one without rate support, gets a WARNING that names the ship via.
        final ShippingModule module = CoreShipHandler.getPrimaryShippingModuleFor(getEffectiveShipVia(order));
        
        if (module != null && module.hasRatesSupport()) { 
            // RETRIEVING is set before the task starts, so getOrRequestRates and listeners see the
            // request as pending.
            setOrderRates(order, RatesInfo.RETRIEVING);
            startRetrievingRates(order, module);
        } else {
            setOrderRates(order, RatesInfo.WARNING.setErrors(String.format("%s ship via doesn't support rates.", getEffectiveShipVia(order))));
        }
    }        

    /**
     * The module updates the order's rates on a background task. On an exception, the handler logs
     * it and replaces the rates with ERROR, which also posts the change notification through
     * setOrderRates.
     */
    private static void startRetrievingRates(@NotNull final Order order, @NotNull final ShippingModule module) {
        (new BackgroundTask("Requesting rates for " + order) {
            @Override
            @Nullable
            public Object call() throws Exception {
                module.updateRatesFor(order);
                return null;
            }
        }).setExceptionHandler(new ExceptionHandler() {
            @Override
            public void handleException(Throwable exception) {
                log.error("Exception while updating rates for " + order, exception);
                setOrderRates(order, RatesInfo.ERROR.setErrors("Error while retrieving rates, please try again."));
            }
        }).start();
    }
    
}
