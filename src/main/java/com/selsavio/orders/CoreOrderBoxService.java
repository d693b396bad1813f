/*
 * Static helpers that work out a box's "effective" values: money totals, container, package type,
 * weight, insurance, declared value, description, shipper release, tracking number and customs
 * items. Each prefers what is set on the box and otherwise falls back to container data, item
 * data, user preferences or the order's shipping module. Many methods chain together.
 * getEffectiveContainer feeds the dimension, weight and package-type lookups, and
 * getAvailableInsuranceTypes feeds the effective insurance type, which in turn picks the
 * third-party provider for insured value and cost. The class holds no fields, so every call reads
 * the box, its order and the singleton providers afresh.
 */
package com.selsavio.orders;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.data.ItemDataListProvider;
import com.selsavio.cordage.data.PartNumberData;
import com.selsavio.cordage.insurance.InsuranceTypeProvider;
import com.selsavio.cordage.insurance.InsuranceTypeProviders;
import com.selsavio.cordage.model.Container;
import com.selsavio.cordage.model.ContainerBufferProvider;
import com.selsavio.cordage.model.CoreContainerBuffer;
import com.selsavio.cordage.orders.CustomField;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.shipping.ShipHandlerProvider;
import com.selsavio.cordage.util.Bag;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreOrderBoxService {

    @NotNull
    public static String getItemDescriptions(@NotNull OrderBox box) {
        // Passes only this box's item iterator to the item service, so the text covers this box
        // and not the whole order.
        return CoreOrderItemService.getProductDescriptions(box.itemIterator());
    }

    /**
     * Returns the sum of item prices in the box
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public static DBMoney getSumOfItemPrices(@NotNull OrderBox box) {
        // Sums only the items in this box's bag, never the order's other boxes.
        return CoreOrderItemService.getSumOfItemPrices(box.getItemsBag());
    }

    /**
     * Returns the Box's declared value, if set. Otherwise returns the sum of item prices in the box.
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public static DBMoney getOrCalculateDeclaredValue(@NotNull OrderBox box) {
        // A declared value set explicitly on the box wins. Otherwise the item total is computed on
        // each call and is not stored back on the box.
        return box.getDeclaredValue().isSet() ? box.getDeclaredValue() : getSumOfItemPrices(box);
    }

    /**
     * Returns the order sub-total for the box, if the box was the only box
     */
    @NotNull
    public static DBMoney getSubtotal(@NotNull OrderBox box) {
        // When exactly one box is visible, that box stands for the whole order, so the order's
        // effective subtotal is used. With zero or several visible boxes, only this box's item
        // prices count.
        if (box.getOrder().getVisibleBoxesCount() == 1) {
            return CoreOrderService.getEffectiveSubTotal(box.getOrder());
        } else {
            return getSumOfItemPrices(box);
        }
    }

    @NotNull
    public static DBMoney getSubtotalPlusShipping(@NotNull OrderBox box) {
        if (box.getOrder().getVisibleBoxesCount() == 1) {
            // Adds the order's billed shipping in the single-box case. With several boxes,
            // shipping is not split per box, so the result equals getSumOfItemPrices.
            return getSubtotal(box).sumOrNonEmpty(box.getOrder().getBilledShipCost());
        } else {
            return getSumOfItemPrices(box);
        }
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public static DBMoney getTotal(@NotNull OrderBox box) {
        if (box.getOrder().getVisibleBoxesCount() == 1) {
            // Adds tax on top of subtotal plus shipping. For example, with one box, a subtotal of
            // 40, shipping of 5 and tax of 3 give 48. If the order had two boxes, a box holding 25
            // worth of items would return just 25.
            return getSubtotalPlusShipping(box).sumOrNonEmpty(box.getOrder().getTax());
        } else {
            return getSumOfItemPrices(box);
        }
    }

    /**
     * Returns the container that the box items should fit based on the items' recommended container, or returns null
     */
    @Nullable
    public static Container getCalculatedContainer(@NotNull OrderBox box) {
        // Every item must map to the same recommended container. An item with no product data, no
        // container id, or an unknown container makes the whole result null.
        OrderItem[] items = box.getItems();
        // An empty box returns null at once.
        if (items.length == 0) {
            return null;
        }
        CoreContainerBuffer containerBuffer = ContainerBufferProvider.getInstance().getContainerBuffer();
        Container result = null;
        for (int i = 0; i < items.length; i++) {
            ItemDataListProvider.getInstance();
            // The part number is trimmed and upper-cased before the lookup, so " ab-1 " and "AB-1"
            // find the same product data.
            PartNumberData product = ItemDataListProvider.getItemDataList().getData(items[i].getPartNumber().toString().trim().toUpperCase());
            if (product == null || !product.getContainerId().isSet()) {
                return null;
            }
            Container container = containerBuffer.getContainerByPk(product.getContainerId().longValue(0));
            if (container == null) {
                return null;
            } else if (i == 0) {
                result = container;
            } else if (container.getPk().longValue(0) != result.getPk().longValue(-1)) {
                return null;
            }
        }
        if ( (result == null) && ( box.getContainerHeight().isSet() || box.getContainerHeight().isZero() ) && ( box.getContainerHeight().isSet() || box.getContainerHeight().isZero() ) && ( box.getContainerHeight().isSet() || box.getContainerHeight().isZero() ) ) {
            // fall back to the first known container
            List<String> containers = containerBuffer.getAllNames();
            if (containers.size() > 0) {
                result = containerBuffer.getContainerByName(containers.get(0));
            }
        }

        return result;
    }

    @Nullable
    public static Container getContainer(@NotNull OrderBox box) {
        // An unset container id returns null, so getEffectiveContainer moves on to calculating a
        // container.
        if (!box.getContainerID().isSet()) {
            return null;
        }
        // If the buffer holds no container with this key, the result is also null and the caller
        // falls back to calculation.
        return ContainerBufferProvider.getInstance().getContainerBuffer().getContainerByPk(box.getContainerID().asLongForce());
    }

    /**
     * Function returns Container obj if it's set for this box, if not - calculates it and returns value accordingly.
     * If nothing set - return null;
     *
     * @return container or null
     */
    @Nullable
    public static Container getEffectiveContainer(@NotNull OrderBox box) {
        // A container chosen explicitly on the box always takes priority over one derived from the
        // items.
        Container result = getContainer(box);
        if (result != null) {
            return result;
        }
        return getCalculatedContainer(box);
    }

    @NotNull
    public static DBString getEffectivePackageType(@NotNull OrderBox box) {
        // The order's shipping module decides which package types are valid. Each candidate below
        // is accepted only if the module lists it.
        ShippingModule module = CoreShipHandler.getShippingModuleForOrder(box.getOrder());
        DBString result = box.getPackageType();

        // A stored package type that the module does not list is silently skipped, not rejected.
        if (result.isNotEmpty()) {
            if (Arrays.asList(module.getPackageTypes()).contains(result.toString())) {
                return result;
            }
        }
        // Next comes the effective container's package type, under the same membership check. For
        // example, if the box stores "Envelope" but the module lists only "Box", the container's
        // type is tried, and then the module default.
        Container firstContainer = getEffectiveContainer(box);

        if (firstContainer != null) {
            DBString firstContainerPackageType = firstContainer.getPackageType();
            if (!firstContainerPackageType.isEmpty()) {
                if (Arrays.asList(module.getPackageTypes()).contains(firstContainerPackageType.toString())) {
                    return firstContainerPackageType;
                }
            }
        }
        return DBString.of(module.getDefaultPackageType(box));
    }

    @NotNull
    public static DBWeight calculateWeight(@NotNull OrderBox box) {
        // Starts from a zero weight. Then either the container's weight or the
        // preference-configured box weight (in pounds) is added, never both.
        DBWeight result = DBWeight.of("0", DBWeight.Unit.DMG);
        Container container = getEffectiveContainer(box);
        // A container with a set weight wins. A container whose weight is unset falls through to
        // the preference branch, the same as having no container.
        if (container != null && container.getWeight().isSet()) {
            try {
                result = result.add(container.getWeight());
            } catch (DBUnsetException e) {
                // nop
            }
        } else if ((Boolean) Preferences.getInstance().getValue(RegistryKey.OPTIONS_ADD_BOX_WEIGHT)) {
            DBWeight boxWeight = DBWeight.of((Float) Preferences.getInstance().getValue(RegistryKey.OPTIONS_BOX_WEIGHT), DBWeight.Unit.LBS);
            // A configured box weight that is zero or unset adds nothing.
            if (boxWeight.isSet() && !boxWeight.isZero()) {
                try {
                    result = result.add(boxWeight);
                } catch (DBUnsetException e) {
                    // nop
                }
            }
        }
        // Each item's total effective weight is added. A single item with an unset weight makes
        // the whole result an unset weight rather than a partial sum. For example, a 0.5 lb
        // container with items of 2 lb and unset returns unset.
        for (int i = 0; i < box.getItemsBag().size(); i++) {
            OrderItem item = box.getItemsBag().get(i);
            DBWeight itemTotalWeight = item.getTotalEffectiveWeight();
            if (itemTotalWeight.isSet()) {
                try {
                    result = result.add(itemTotalWeight);
                } catch (DBUnsetException e) {
                    // The weight was checked as set just above, so a DBUnsetException here is
                    // treated as an impossible state and raised as an AssertionError.
                    throw new AssertionError("Missing Box Weight.");
                }
            } else {
                return DBWeight.of();
            }
        }
        return result;
    }

    @NotNull
    public static DBWeight getEffectiveWeight(@NotNull OrderBox box) {
        // A weight entered on the box overrides the calculated one, even when items change later.
        if (box.getWeight().isSet()) {
            return box.getWeight();
        } else {
            return calculateWeight(box);
        }
    }

    @NotNull
    public static DBString getEffectiveInsuranceType(@NotNull OrderBox box) {
        // A stored insurance type counts only while it is non-empty and still offered for this
        // box. Otherwise the first available type is used, which is the preferred default when
        // present. With no types at all, the value is built from null.
        if (!box.getInsuranceType().isEmpty() && hasAnEffectiveInsuranceType(box)) {
            return box.getInsuranceType();
        } else {
            final List<String> availableInsuranceTypes = getAvailableInsuranceTypes(box);
            return DBString.of(availableInsuranceTypes.size() > 0 ? availableInsuranceTypes.get(0) : null);
        }
    }

    @Nullable public static InsuranceTypeProvider getThirdPartyInsuranceTypeProvider(@NotNull OrderBox box) {
        // The effective type is matched by name against registered providers. A module's own
        // insurance type matches no provider here.
        return InsuranceTypeProviders.getInstance().findByName(getEffectiveInsuranceType(box).toString());
    }

    @NotNull
    public static DBMoney getEffectiveInsuredValue(@NotNull OrderBox box) {
        // A third-party provider computes the insured value itself. Otherwise the box's own
        // insured value applies only while some effective insurance type exists, and an empty
        // money value is returned when none does.
        InsuranceTypeProvider thirdParty = getThirdPartyInsuranceTypeProvider(box);
        if (thirdParty != null) {
            return thirdParty.getInsuredValue(box);
        } else {
            if (getEffectiveInsuranceType(box).isNotEmpty()) {
                return box.getInsuredValue();
            } else {
                return DBMoney.of();
            }
        }
    }

    @NotNull
    public static List<String> getAvailableInsuranceTypes(@NotNull OrderBox box) {
        // Builds the list from the module's types for this box first, then appends one type from
        // each provider that applies to this box.
        ArrayList<String> insurances = new ArrayList<>();
        ShippingModule module = CoreShipHandler.getShippingModuleForOrder(box.getOrder());
        String[] types = module.getInsuranceTypes(box);
        insurances.addAll(Arrays.asList(types));
        final InsuranceTypeProviders providers = InsuranceTypeProviders.getInstance();
        for (InsuranceTypeProvider provider : providers.allProvidersForOrderBox(box)) {
            insurances.add(provider.getInsuranceType());
        }
        String defaultInsuranceType = (String) Preferences.get(RegistryKey.DEFAULT_INSURANCE_TYPE);
        // Moves the preferred default to the front so getEffectiveInsuranceType picks it. For
        // example, ["None","Carrier","Ext"] with default "Ext" becomes ["Ext","None","Carrier"].
        // remove(Object) drops only the first occurrence, so a duplicated default keeps its second
        // copy in place.
        if (insurances.contains(defaultInsuranceType)) {
            insurances.remove(defaultInsuranceType);
            insurances.add(0, defaultInsuranceType);
        }
        return insurances;
    }

    public static boolean hasAnEffectiveInsuranceType(@NotNull OrderBox box) {
        final List<String> availableInsuranceTypes = getAvailableInsuranceTypes(box);
        // Membership is tested by the type's string form.
        return availableInsuranceTypes.contains(box.getInsuranceType().toString());
    }

    public static boolean hasEffectiveContainerDimensions(@NotNull OrderBox box) {
        // Each dimension resolves the effective container separately, so the container lookup runs
        // up to three times per call.
        return getEffectiveContainerLength(box).isNonZero() &&
               getEffectiveContainerWidth(box).isNonZero() &&
               getEffectiveContainerHeight(box).isNonZero();
    }

    @NotNull
    public static DBLength getEffectiveContainerLength(@NotNull OrderBox box) {
        // When any effective container exists, its dimensions replace the box's own entirely, even
        // if the container's value is unset.
        Container effectiveContainer = getEffectiveContainer(box);
        if (effectiveContainer != null) {
            return effectiveContainer.getLength();
        } else {
            return box.getContainerLength();
        }
    }

    @NotNull
    public static DBLength getEffectiveContainerWidth(@NotNull OrderBox box) {
        Container effectiveContainer = getEffectiveContainer(box);
        if (effectiveContainer != null) {
            return effectiveContainer.getWidth();
        } else {
            return box.getContainerWidth();
        }
    }

    @NotNull
    public static DBLength getEffectiveContainerHeight(@NotNull OrderBox box) {
        Container effectiveContainer = getEffectiveContainer(box);
        if (effectiveContainer != null) {
            return effectiveContainer.getHeight();
        } else {
            return box.getContainerHeight();
        }
    }

    @NotNull
    public static DBMoney getEffectiveDeclaredValue(@NotNull OrderBox box) {
        // An explicitly set declared value always wins over any preference.
        if(box.getDeclaredValue().isSet()) {
            return box.getDeclaredValue();
        }

        DeclaredValueOption option = Preferences.getInstance().getDeclaredValueFillingOption();

        // With the preference set to None, an order whose effective ship-via provider is "USPS"
        // still gets the Default option. An unset provider becomes "" and keeps None.
        if (option == DeclaredValueOption.None) {
            Order order = box.getOrder();
            if (order != null) {
                DBString shipVia = CoreOrderService.getEffectiveShipViaProvider(order);
                if ("USPS".equals(shipVia.toString(""))) {
                    option = DeclaredValueOption.Default;
                }
            }
        }

        return option.getDeclaredValue(box);
    }

    @NotNull
    public static DBString getEffectiveGeneralDescription(@NotNull OrderBox box) {
        // Use the value from the box's ship options if present
    	DBString currentDescription = box.getShipOptions().getGeneralDescription();
    	
        if (currentDescription.isNotEmpty()) {
            return currentDescription;
        } else {
            // Falls back to the description produced by the box-description preference option.
            return Preferences.getInstance().getBoxDescriptionFillingOption().getDescription(box);
        }
    }

    public static boolean isEffectiveShipperReleaseEnabled(@NotNull OrderBox box) {
        Order order = box.getOrder();
        // Without an order there are no addresses to check, so release is disabled.
        if (order == null) {
            return false;
        }

        Country fromCountry = OrderAddressService.getCountry(order.getEffectiveFromAddress());
        Country toCountry = OrderAddressService.getCountry(order.getShippingAddress());

        // Both the sender and the recipient must be in the US or Puerto Rico. For example, US to
        // Puerto Rico is enabled, while US to Canada is not.
        return (fromCountry.isUS() || fromCountry.isPuertoRico()) && (toCountry.isUS() || toCountry.isPuertoRico());
    }

    @NotNull
    public static DBBoolean isEffectiveShipperRelease(@NotNull OrderBox box) {
    	// When release is not enabled, false is returned regardless of the option stored on the
    	// box.
    	return isEffectiveShipperReleaseEnabled(box) ? box.getShipOptions().getShipperRelease() : DBBoolean.of(false);
    }

    @NotNull
    public static DBString getEffectiveTrackingNumber(@NotNull OrderBox box) {
        DBString trackingNumber = box.getTrackingNumber();
        // The unconventional number is used only when the standard one is unset and it is set
        // itself. Otherwise the standard value is returned, even if it is unset.
        if (!trackingNumber.isSet() && box.getUnconventionalTrackingNumber().isSet()) {
            return box.getUnconventionalTrackingNumber();
        }

        return trackingNumber;
    }

    /**
     * Returns list of items for international shipment, overriding them if needed.
     *
     *
     * @param box - order box to get items for
     * @return list of items for intl shipping
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public static Collection<OrderItem> getEffectiveInternationalItems(@NotNull OrderBox box) {
        Bag<OrderItem> items = box.getItemsBag();

        Order order = box.getOrder();
        // If the order does not require customs items, the real items are returned unchanged.
        if (!CoreOrderService.isRequireItems(order)) {
            return items;
        }

        // The real items are used unless the box overrides them or holds none. Either of those
        // cases yields the single synthetic line built below.
        if (!box.isOverrideInternationalItems() && !items.isEmpty()) {
            return items;
        }

        // An anonymous item whose getBox returns this box. It is not added to the box's item bag.
        OrderItem tempItem = new OrderItem() {
            @Override
            public @NotNull OrderBox getBox() {
                return box;
            }
        };

        // Quantity 1 means the line's value and weight equal the box's effective declared value
        // and effective weight.
        tempItem.setQuantity(1);
        tempItem.setEffectiveUnitPrice(getEffectiveDeclaredValue(box));
        tempItem.setUnitWeight(getEffectiveWeight(box));
        tempItem.setDescription(getEffectiveGeneralDescription(box));
        tempItem.setBoxNumber(DBInt.of(0));
        
        return Arrays.asList(tempItem);        
    }

    @NotNull
    public static String getEffectiveCountryOfOriginCodeForItem(@NotNull OrderBox box, @NotNull OrderItem item) {
        // Takes the item's origin country code first. If that is empty and the order's effective
        // from-address is present and set, the ISO id of that address's country is used. Otherwise
        // the empty string is returned.
        DBString originCountryCode = CoreOrderItemService.getEffectiveOriginCountryCode(item);
        String effectiveCountryCode = originCountryCode.toString();
    	if (effectiveCountryCode.isEmpty()) {
    		OrderAddress fromAddress = box.getOrder().getEffectiveFromAddress();
    		if (fromAddress != null && fromAddress.isSet()) {
    		    effectiveCountryCode = OrderAddressService.getCountry(fromAddress).getIsoIdentifier();
    		}
    	}
    	
    	return effectiveCountryCode;
    }    
    
    @SuppressWarnings("unchecked")
    @NotNull
    public static OrderBox visualRecursiveCopy(@NotNull OrderBox box) {
        OrderBox newBox = new OrderBox();
        // Visible persisted properties are copied first. Custom fields, options and items are then
        // added to the new box separately.
        box.copyVisiblePersistedPropertiesTo(newBox);

        // copy custom fields
        Iterator<? extends CustomField> itr = box.getCustomFieldsCopy().iterator();
        while (itr.hasNext()) {
            CustomField field = itr.next();
            newBox.setCustom(field.getName().toString(), field.getValue().toString());
        }

        newBox.setOptions(OrderBoxShipOptionsService.visualCopy(box.getOptions()));

        List<OrderItem> newItems = new ArrayList<>();

        // Each item is copied, so the new box gets its own item objects.
        for (OrderItem i : box.getItems()) {
            newItems.add(i.visualCopy());
        }

        newBox.setItems(newItems.toArray(new OrderItem[newItems.size()]));

        return newBox;
    }

    /**
     * Clear (void) the tracking number.
     */
    public static void clearTrackingNumber(@NotNull OrderBox box, boolean createVoidTrackingNumber) {
        if (createVoidTrackingNumber) {
            // Prefixes the current number. For example, "1Z99" becomes "(VOID) 1Z99", and calling
            // this again would prefix it a second time.
            box.setTrackingNumber(DBString.of("(VOID) " + box.getTrackingNumber()));
        } else {
            // Without the void marker, the tracking number is simply cleared.
            box.setTrackingNumber(DBString.of());
        }
    }
    
    @NotNull
    public static DBMoney getEffectiveInsuranceCost(@NotNull OrderBox box) {
        // Insurance cost comes only from a third-party provider. Module insurance types yield an
        // empty money value.
        InsuranceTypeProvider thrird = getThirdPartyInsuranceTypeProvider(box);
        if (thrird != null) {
            return thrird.getInsuranceCost(box);
        }
        return DBMoney.of();
    }

    public static RatesInfo getRatesToDisplay(@NotNull OrderBox box) {
        // A new calculator is created on every call.
        DisplayRatesCalculator ratesCalculator = new DisplayRatesCalculator();
        return ratesCalculator.getRates(box);
    }

    @NotNull
    public static DeliveryConfirmationType[] getDeliveryConfirmationTypes(@NotNull OrderBox box) {
        Order order = box.getOrder();

        // Without an order there is no shipping module, so only NOT_SET is offered.
        if (order == null) {
            return new DeliveryConfirmationType[] {DeliveryConfirmationType.NOT_SET};
        }

        ShipHandlerProvider.getInstance().getShipHandler();
        // Otherwise the order's shipping module supplies the confirmation types for this box.
        ShippingModule module = CoreShipHandler.getShippingModuleForOrder(order);
        return module.getDeliveryConfirmationTypes(box);
    }

    @NotNull
    public static DeliveryConfirmationType getEffectiveDeliveryConfirmation(@NotNull OrderBox box) {
        // The order's shipping module decides the effective confirmation for the box.
        ShippingModule module = CoreShipHandler.getShippingModuleForOrder(box.getOrder());
        return module.getDeliveryConfirmation(box);
    }

    public static boolean hasAllDimensionsGreaterThanZero(@NotNull OrderBox box){
        // Uses the same effective-container resolution as hasEffectiveContainerDimensions, but
        // tests each dimension with isGreaterThanZero instead of isNonZero.
        DBLength len = CoreOrderBoxService.getEffectiveContainerLength(box);
        DBLength wid = CoreOrderBoxService.getEffectiveContainerWidth(box);
        DBLength ht = CoreOrderBoxService.getEffectiveContainerHeight(box);

        return len.isGreaterThanZero() && wid.isGreaterThanZero() && ht.isGreaterThanZero();
    }

}
