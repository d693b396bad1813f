package com.selsavio.cordage.pitneybowes.model;

import com.google.common.base.Enums;
import com.google.common.base.Preconditions;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.pitneybowes.PitneyBowesException;
import com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesOrderBox;
import com.selsavio.cordage.pitneybowes.types.ReasonForExport;
import com.selsavio.cordage.usps.ContentType;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.OrderAddressService;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the customs part of a shipment request from an order box.
 */
public class CustomsFactory {

    /**
     * Two cases: a box with no international items gets one general-description line; otherwise
     * there is one line per item. Throws when priced items use different currencies.
     */
    @NotNull
    public static Customs createCustoms(@NotNull final OrderBox orderBox)
            throws PitneyBowesException {
        // Guava throws NullPointerException here if the box has no order.
        final Order order = Preconditions.checkNotNull(orderBox.getOrder());
        final Customs customs = new Customs();

        if (order == null) {
            throw new PitneyBowesException("Order is null.");
        }

        final ArrayList<CustomsItem> items = new ArrayList<>();
        Collection<OrderItem> boxItems = CoreOrderBoxService.getEffectiveInternationalItems(orderBox);
        String currency;

        if (boxItems.isEmpty()) {
            // 1st case - the box contents is a General Description Text.

            // Price should be equal to the box price
            final CustomsItem item = new CustomsItem();
            item.description = CoreOrderBoxService.getEffectiveGeneralDescription(orderBox).toString("");
            // A single line with quantity 1 carries the whole box's weight and declared value.
            item.quantity = 1;
            final DBWeight weight = CoreOrderBoxService.getEffectiveWeight(orderBox);
            final ParcelWeight pbWeight = new ParcelWeight();
            // Weights are always sent in ounces, whatever unit they are stored in.
            pbWeight.unitOfMeasurement = "OZ";
            pbWeight.weight = weight.asDBDecimal(DBWeight.Unit.OZ).asBigDecimalForce();
            item.unitWeight = pbWeight;
            final DBMoney value = CoreOrderBoxService.getEffectiveDeclaredValue(orderBox);
            item.unitPrice = value.getAmount().asBigDecimalForce();
            // In this case the origin country is the sender's country.
            item.originCountryCode = OrderAddressService.getCountry(order.getEffectiveFromAddress())
                    .getIsoIdentifier();
            currency = value.getCurrency();
            items.add(item);
        } else {
            // 2nd case - the box contents is composed of Order Items.
            currency = getBoxItemsCurrency(boxItems);
            for (final OrderItem boxItem : boxItems) {
                final CustomsItem item = new CustomsItem();
                item.description = boxItem.getEffectiveDescription().toString("");
                item.quantity = boxItem.getQuantity().intValue();

                final DBWeight weight = boxItem.getTotalEffectiveWeight();
                final ParcelWeight pbWeight = new ParcelWeight();
                pbWeight.unitOfMeasurement = "OZ";
                pbWeight.weight = weight.asDBDecimal(DBWeight.Unit.OZ).asBigDecimalForce();
                item.unitWeight = pbWeight;

                final DBMoney money = boxItem.getTotalEffectiveUnitPrice();
                item.unitPrice = money.getAmount().asBigDecimalForce();

                final String originCountryCode =
                        CoreOrderBoxService.getEffectiveCountryOfOriginCodeForItem(
                                orderBox, boxItem);
                item.originCountryCode = originCountryCode;

                item.hSTariffCode =
                        CoreOrderItemService.getEffectiveCommodityCode(boxItem).toString();
                items.add(item);
            }
        }

        // A null currency from the general-description case falls back to USD inside
        // createCustomsInfo.
        customs.customsInfo = createCustomsInfo(orderBox, currency);
        customs.customsItems = items;

        return customs;
    }

    /**
     * Builds the customs header. A null currencyCode becomes "USD".
     */
    @NotNull
    static CustomsInfo createCustomsInfo(@NotNull final OrderBox orderBox,
                                         @Nullable final String currencyCode) {
        final CustomsInfo customsInfo = new CustomsInfo();

        customsInfo.currencyCode = currencyCode != null ? currencyCode : "USD";
        final Order order = orderBox.getOrder();
        final String contentTypeString = order.getContentType().toString("");
        // An empty or unrecognised content type is treated as OTHER.
        ContentType contentType = ContentType.getByDescription(contentTypeString);
        if (contentType == null) {
            contentType = ContentType.OTHER;
        }
        // SAMPLE maps to COMMERCIAL_SAMPLE. Any other content type maps to the ReasonForExport
        // constant with the same name, or to OTHER if there is none.
        customsInfo.reasonForExport = contentType == ContentType.SAMPLE ? ReasonForExport.COMMERCIAL_SAMPLE
                : Enums.getIfPresent(ReasonForExport.class, contentType.name()).or(ReasonForExport.OTHER);

        // For OTHER, the raw content type text is sent as the explanation. It is "" when the order
        // has none.
        if (customsInfo.reasonForExport == ReasonForExport.OTHER) {
            customsInfo.reasonForExportExplanation = contentTypeString;
        }
        customsInfo.comments = order.getMessage().toString();
        final DBString invoiceNumber = order.getInvoiceNumber();
        // When there is no invoice number, the field stays null.
        if (invoiceNumber.isSet()) {
            customsInfo.invoiceNumber = invoiceNumber.toString("");
        }
        final PitneyBowesOrderBox box = new PitneyBowesOrderBox(orderBox);
        // The insurance number and amount are filled only for Pitney Bowes insurance. The amount
        // is also skipped when unset.
        if (box.isPitneyBowesInsurance()) {
            customsInfo.insuredNumber = box.getInsuranceNumber().toString();
            final DBMoney amount = orderBox.getInsuredValue();
            if (amount.isSet()) {
                customsInfo.insuredAmount = amount.getAmount().asBigDecimalForce();
            }
        }
        customsInfo.customsDeclaredValue = orderBox.getDeclaredValue().getAmount().asBigDecimalForce();
        customsInfo.sdrValue = box.getSdrValue().getAmount().asBigDecimalForce();
        customsInfo.licenseNumber = box.getLicenseNumber().toString();
        customsInfo.certificateNumber = box.getCertificateNumber().toString();
        // An empty EELPFC is left null.
        if (!box.getEELPFC().isEmpty()) {
            customsInfo.EELPFC = box.getEELPFC().toString();
        }

        return customsInfo;
    }

    /**
     * Items without a unit price are skipped. The first priced item fixes the currency, and any
     * later mismatch throws. With no priced items the result is "USD". Example: USD, unset, USD
     * gives USD; USD, EUR throws.
     */
    @NotNull
    private static String getBoxItemsCurrency(@NotNull final Collection<OrderItem> boxItems)
            throws PitneyBowesException {
        String currency = null;
        for (final OrderItem boxItem : boxItems) {
            final DBMoney money = boxItem.getEffectiveUnitPrice();
            if (!money.isSet()) {
                continue;
            }
            final String itemCurrency = money.getCurrency();
            if (currency == null || currency.equals(itemCurrency)) {
                currency = itemCurrency;
                continue;
            }
            throw new PitneyBowesException(
                    "Box item unit prices should be set in the same currency.");
        }

        return currency == null ? "USD" : currency;
    }

}
