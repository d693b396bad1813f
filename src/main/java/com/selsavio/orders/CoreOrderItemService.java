/*
 * Static helpers that work out an order item's effective values and build summary strings over
 * many items. Most getEffective* methods take the item's own value and fall back to the shared
 * item data list, keyed by the item's part number as text. The summary builders walk an iterator
 * of items, skip empty values and repeats, sort what is left and join it with ", ". Validity
 * checks ask the shipping module of the order that owns the item's box.
 */
package com.selsavio.orders;

import com.selsavio.cordage.data.ItemDataListProvider;
import com.selsavio.cordage.orders.NaftaProducerInfoCode;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreOrderItemService {

    /**
     * Consumes the iterator and drops empty descriptions, keeping one copy of each repeat before a
     * case-sensitive natural String sort. For "Rope", "", "Cable", "Rope" the result is "Cable,
     * Rope". With no usable descriptions the result is an empty string.
     */
    @NotNull
    public static String getProductDescriptions(@NotNull Iterator<OrderItem> orderItems) {
        ArrayList<String> productDescriptions = new ArrayList<String>();
        while (orderItems.hasNext()) {
            OrderItem orderItem = orderItems.next();
            if (orderItem.getDescription().isEmpty()) continue;
            if (productDescriptions.contains(orderItem.getDescription().toString())) continue;

            productDescriptions.add(orderItem.getDescription().toString());
        }
        Collections.sort(productDescriptions);
        return StringUtils.join(productDescriptions, ", ");
    }

    /**
     * Starts from DBMoney.of(). Each price is compared with zero in its own currency, so zero is
     * still added. For prices 4.00, -1.50 and one unset, only 4.00 is added.
     */
    @NotNull
    public static DBMoney getSumOfItemPrices(Collection<OrderItem> items) {
        DBMoney sum = DBMoney.of();
        for (OrderItem item : items) {
            DBMoney itemPrice = item.getTotalEffectiveUnitPrice();

            // only set, non-negative prices are summed
            if (itemPrice.isSet() && itemPrice.compareTo(DBMoney.of(0.0, itemPrice.getCurrency())) >= 0)
                sum = sum.sumOrNonEmpty(itemPrice);
        }
        return sum;
    }

    /**
     * Builds text such as "2 x Rope (R-10)", passing "unknown" as the fallback for rendering the
     * description.
     */
    @NotNull
    public static String getQuantityAndName(@NotNull OrderItem orderItem) {
        return orderItem.getQuantity() + " x " + orderItem.getEffectiveDescription().toString("unknown") + " (" + orderItem.getPartNumber() + ")";
    }

    /**
     * The item data list lookup is an argument to or(...), so Java runs it on every call, even
     * when the item has its own code. The other or(...)-based getters below work the same way.
     */
    @NotNull
    public static DBString getEffectiveOriginCountryCode(@NotNull OrderItem orderItem) {
        return orderItem.getOriginCountryCode().or(ItemDataListProvider.getInstance().getItemDataList().getOriginCountryCode(orderItem.getPartNumber().toString()));
    }

    @NotNull
    public static DBString getEffectiveCommodityCode(@NotNull OrderItem orderItem) {
        return orderItem.getCommodityCode().or(ItemDataListProvider.getInstance().getItemDataList().getCommodityCode(orderItem.getPartNumber().toString()));
    }

    /**
     * Unlike the or(...)-based getters, the item data list is queried only when the item's own URL
     * is empty.
     */
    @NotNull
    public static DBString getEffectiveUrl(@NotNull OrderItem orderItem) {
        DBString url;
        if (orderItem.getUrl().isNotEmpty())
            url = orderItem.getUrl();
        else
            url = ItemDataListProvider.getInstance().getItemDataList().getUrl(orderItem.getPartNumber().toString());
        return url;
    }

    @NotNull
    public static DBString getEffectiveExportTypeCode(@NotNull OrderItem orderItem) {
        return orderItem.getExportTypeCode().or(ItemDataListProvider.getInstance().getItemDataList().getExportTypeCode(orderItem.getPartNumber().toString()));
    }

    @NotNull
    public static DBString getEffectiveScheduleBCommodityCode(@NotNull OrderItem orderItem) {
        return orderItem.getScheduleBCommodityCode().or(ItemDataListProvider.getInstance().getItemDataList().getScheduleBCommodityCode(orderItem.getPartNumber().toString()));
    }

    @NotNull
    public static DBBoolean getEffectiveJointProduction(@NotNull OrderItem orderItem) {
        return orderItem.getJointProduction().or(ItemDataListProvider.getInstance().getItemDataList().getJointProduction(orderItem.getPartNumber().toString()));
    }

    @NotNull
    public static DBLong getEffectiveNetcostBeginDate(@NotNull OrderItem orderItem) {
        return orderItem.getNetcostBeginDate().or(ItemDataListProvider.getInstance().getItemDataList().getNetcostBeginDate(orderItem.getPartNumber().toString()));
    }

    @NotNull
    public static DBLong getEffectiveNetcostEndDate(@NotNull OrderItem orderItem) {
        return orderItem.getNetcostEndDate().or(ItemDataListProvider.getInstance().getItemDataList().getNetcostEndDate(orderItem.getPartNumber().toString()));
    }

    @NotNull
    public static DBString getEffectiveProducerInfoCode(@NotNull OrderItem orderItem) {
        return orderItem.getProducerInfoCode().or(ItemDataListProvider.getInstance().getItemDataList().getProducerInfoCode(orderItem.getPartNumber().toString()));
    }

    @NotNull
    public static DBString getEffectiveCondition(@NotNull OrderItem orderItem) {
        return orderItem.getCondition().or(ItemDataListProvider.getInstance().getItemDataList().getCondition(orderItem.getPartNumber().toString()));
    }

    /**
     * Tests isSet rather than emptiness, and queries the item data list only when the item has no
     * creation time of its own.
     */
    @NotNull
    public static DBLong getEffectiveCreatedAt(@NotNull OrderItem orderItem) {
        DBLong createdAt;
        if (orderItem.getCreatedAt().isSet())
            createdAt = orderItem.getCreatedAt();
        else
            createdAt = ItemDataListProvider.getInstance().getItemDataList().getCreatedAt(orderItem.getPartNumber().toString());
        return createdAt;
    }

    /**
     * Walks from the item to its box and then to that box's order, so the item must belong to a
     * box that has an order.
     */
    public static boolean isUnitWeightRequired(@NotNull OrderItem orderItem) {
        ShippingModule shippingModule = CoreOrderService.getShippingModule(orderItem.getBox().getOrder());
        return shippingModule.isWeightRequired();
    }

    /**
     * Because of short-circuit evaluation, the unit weight is checked only when the shipping
     * module requires it.
     */
    public static boolean isUnitWeightValid(@NotNull OrderItem orderItem) {
        return !isUnitWeightRequired(orderItem) || orderItem.getEffectiveUnitWeight().isSet();
    }

    @NotNull
    public static DBString getEffectiveNetcostCode(@NotNull OrderItem orderItem) {
        return orderItem.getNetcostCode().or(ItemDataListProvider.getInstance().getItemDataList().getNetcostCode(orderItem.getPartNumber().toString()));
    }

    @NotNull
    public static DBString getEffectivePreferenceCriteriaCode(@NotNull OrderItem orderItem) {
        return orderItem.getPreferenceCriteriaCode().or(ItemDataListProvider.getInstance().getItemDataList().getPreferenceCriteriaCode(orderItem.getPartNumber().toString()));
    }

    /**
     * Declared nullable, so callers must handle an effective code that matches no
     * NaftaProducerInfoCode option.
     */
    @Nullable
    public static NaftaProducerInfoCode getEffectiveProducerInfoCodeOption(@NotNull OrderItem orderItem) {
        return NaftaProducerInfoCode.values.getByCode(getEffectiveProducerInfoCode(orderItem));
    }

    /**
     * Same text as getQuantityAndName without the quantity prefix, e.g. "Rope (R-10)".
     */
    @NotNull
    public static String getName(@NotNull OrderItem orderItem) {
        return orderItem.getEffectiveDescription().toString("unknown") + " (" + orderItem.getPartNumber() + ")";
    }

    @NotNull
    public static ArrayList<String> getRequiredFieldLinksForInvoice(@NotNull OrderItem orderItem) {
        return OrderIssueRule.getRequiredFieldText(OrderItemFieldDescriptions.invoiceRequiredFields, orderItem);
    }

    /**
     * Uses the same skip, dedupe, sort and join steps as getProductDescriptions, applied to
     * effective conditions, so conditions from the item data list count too. getEffectiveCondition
     * runs up to three times per item, repeating its lookup each time.
     */
    @NotNull
    public static String getProductCondition(@NotNull Iterator<OrderItem> orderItems) {
        ArrayList<String> productCondition = new ArrayList<String>();
        while (orderItems.hasNext()) {
            OrderItem orderItem = orderItems.next();
            if (getEffectiveCondition(orderItem).isEmpty()) continue;
            if (productCondition.contains(getEffectiveCondition(orderItem).toString())) continue;

            productCondition.add(getEffectiveCondition(orderItem).toString());
        }
        Collections.sort(productCondition);
        return StringUtils.join(productCondition, ", ");
    }

    /**
     * Joins the distinct effective URLs in sorted order. getEffectiveUrl may run up to three times
     * per item.
     */
    @NotNull
    public static String getProductUrl(@NotNull Iterator<OrderItem> orderItems) {
        ArrayList<String> productUrl = new ArrayList<String>();
        while (orderItems.hasNext()) {
            OrderItem orderItem = orderItems.next();
            if (getEffectiveUrl(orderItem).isEmpty()) continue;
            if (productUrl.contains(getEffectiveUrl(orderItem).toString())) continue;

            productUrl.add(getEffectiveUrl(orderItem).toString());
        }
        Collections.sort(productUrl);
        return StringUtils.join(productUrl, ", ");
    }

    /**
     * Validity rests only on the unit weight check.
     */
    public static boolean isValid(@NotNull OrderItem orderItem) {
        return isUnitWeightValid(orderItem);
    }

    /**
     * Reads the sign from the amount text, so "-5.00" counts as a discount and zero or positive
     * amounts do not. The isSet test runs first, so an unset amount is never read as text.
     */
    public static boolean isEffectiveDiscount(@NotNull OrderItem orderItem) {
        return orderItem.getEffectiveUnitPrice().getAmount().isSet() && orderItem.getEffectiveUnitPrice().getAmountString("").startsWith("-");
    }
}
