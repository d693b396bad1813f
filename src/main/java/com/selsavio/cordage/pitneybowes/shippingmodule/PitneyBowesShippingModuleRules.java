/*
 * Validates orders and boxes bound for Pitney Bowes shipping by adding carrier-specific issue
 * rules to the inherited set. The outer class's rules method builds the list, and each nested rule
 * gates itself through shouldApply and then adds errors, warnings or info items to the shared
 * issues list in collectIssuesFor. Order-level rules look at ship type, content type and trackable
 * services. Box-level rules check international line items, customs value per Schedule B code,
 * parcel dimensions and override weight. The class-wide logger is shared by the nested rules to
 * record currency conversion failures.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.OrderIssue;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.plugins.ShippingModuleRules;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.OrderBoxFieldDescriptions;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OrderItemFieldDescriptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selsavio.orders.CoreOrderBoxService.calculateWeight;
import static com.selsavio.orders.CoreOrderBoxService.getEffectiveContainerHeight;
import static com.selsavio.orders.CoreOrderBoxService.getEffectiveContainerLength;
import static com.selsavio.orders.CoreOrderBoxService.getEffectiveContainerWidth;
import static com.selsavio.orders.CoreOrderBoxService.getEffectiveDeliveryConfirmation;
import static com.selsavio.orders.CoreOrderBoxService.hasAllDimensionsGreaterThanZero;
import static com.selsavio.orders.CoreOrderService.getEffectiveContentType;
import static com.selsavio.orders.CoreOrderService.getEffectiveShipType;
import static com.selsavio.orders.CoreOrderService.isInternational;

public class PitneyBowesShippingModuleRules
    extends ShippingModuleRules {

    /**
     * Static and shared by the nested rule classes; only the EELPFC rule writes to it, when
     * converting money to USD fails.
     */
    private static Logger log =
        Logger.getLogger(PitneyBowesShippingModuleRules.class);

    /**
     * Returns a fresh list each call: the inherited rules first, then nine Pitney Bowes rules
     * appended in a fixed order, so callers may change the list without touching the parent's.
     */
    @Override
    public List<OrderIssueRule> rules() {
        List<OrderIssueRule> rules = new ArrayList<>();
        rules.addAll(super.rules());
        rules.add(new BaseAddressRule());
        rules.add(new PBShipTypeRule());
        rules.add(new PBContentTypeRule());
        rules.add(new DeclaredValueRule());
        rules.add(new PitneyBowesEELPFC());
        rules.add(new PitneyBowesIntOrderBox());
        rules.add(new PitneyBowesPackageSizeRule());
        rules.add(new BoxWeightRule());
        rules.add(new PBShipTypeAndTrackableServices());
        return rules;
    }

    /**
     * Warns when the effective ship type is not trackable and some visible box has neither
     * delivery confirmation nor return receipt for merchandise.
     */
    public static class PBShipTypeAndTrackableServices
        extends OrderIssueRule<Order> {

        @Override
        protected void collectIssuesFor(@NotNull Order order,
                                        @NotNull List<OrderIssue> issues) {
            // The break after the first failing box means an order gets at most one such warning,
            // however many boxes lack a trackable service.
            for (OrderBox box : order.getVisibleBoxes()) {
                if (!hasTrackableService(box)) {
                    issues.add(
                        OrderIssue.with().warning().message(
                            String.format(
                                "At least one trackable service (delivery confirmation or return " +
                                "receipt for merchandise) is required for the current Ship Type %s.",
                                order.getShipType().toString("")
                            )).at(OrderBoxFieldDescriptions
                                .getOrderBoxDeliveryConfirmationFieldDescription()));
                    break;
                }
            }
        }

        /**
         * A box passes if either service is present; an unset return-receipt flag counts as false
         * through booleanValue(false).
         */
        private boolean hasTrackableService(@NotNull OrderBox box) {
            final DeliveryConfirmationType dc =
                getEffectiveDeliveryConfirmation(box);
            final PitneyBowesOrderBox pbBox = new PitneyBowesOrderBox(box);
            return dc.isAnyDeliveryConfirmation()
                   || pbBox.isReturnReceiptForMerchandise()
                        .booleanValue(false);
        }

        /**
         * The rule is needed only for ship types the shipper does not consider trackable; for
         * trackable types every box is acceptable without the extra services.
         */
        @Override
        protected boolean shouldApply(@NotNull Order order) {
            final PitneyBowesShipType shipType =
                PitneyBowesShipType.match(
                    getEffectiveShipType(order).toString(""));
            return !PitneyBowesShipper.isShipTypeTrackable(shipType);
        }
    }

    /**
     * Reports one error when the effective ship type text matches no PitneyBowesShipType, since
     * match returns null in that case.
     */
    public static class PBShipTypeRule
        extends OrderIssueRule<Order> {

        @Override
        protected void collectIssuesFor(@NotNull Order order,
                                        @NotNull List<OrderIssue> issues) {
            PitneyBowesShipType st
                = PitneyBowesShipType
                            .match(getEffectiveShipType(order).toString(""));
            if (st == null) {
                issues.add(OrderIssue.with().error()
                        .message("Invalid Ship Type.")
                        .at(OrderFieldDescriptions.getShipTypeFieldDescription()));
            }
        }
    }

    /**
     * For international orders only, reports an error when the effective content type is empty.
     */
    public static class PBContentTypeRule
        extends OrderIssueRule<Order> {

        @Override
        protected void collectIssuesFor(@NotNull Order order,
                                        @NotNull List<OrderIssue> issues) {
            if (getEffectiveContentType(order).isEmpty()) {
                issues.add(
                    OrderIssue.with().error().message(
                        "International orders require a Content Type."
                    ).at(OrderFieldDescriptions
                            .getEffectiveContentTypeFieldDescription()));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull Order order) {
            return isInternational(order);
        }
    }

    /**
     * For international boxes, sums item values per Schedule B commodity code in USD and, if any
     * single code's total exceeds the threshold, requires an EELPFC value on the box.
     */
    public static class PitneyBowesEELPFC
        extends OrderIssueRule<OrderBox> {

        /**
         * Comparison is strictly greater, so a code totalling exactly 2500 USD does not trigger
         * the rule.
         */
        final DBMoney EELPFC_THRESHOLD = DBMoney.of("2500 USD");
        /**
         * Starting value for a code's running total when the map has no entry yet.
         */
        final DBMoney ZERO_USD = DBMoney.of("0 USD");

        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            // Each box must belong to an order here; Guava's checkNotNull throws
            // NullPointerException otherwise.
            final Order o = checkNotNull(box.getOrder());
            if (!isInternational(o)) return false;
            // Example: two items with the same code worth 1500 USD and 1200 USD sum to 2700 USD,
            // which is above 2500, so the rule applies; the same amounts under different codes
            // would not.
            return buildScheduleBTotalsMap(box)
                        .values()
                        .stream()
                        .anyMatch(this::isAboveThreshold);
        }

        @NotNull
        private Map<DBString, DBMoney> buildScheduleBTotalsMap(@NotNull OrderBox box) {
            final HashMap<DBString, DBMoney> map = new HashMap<>();
            for (OrderItem item : box.getItems()) {
                updateMapForItem(map, item);
            }
            return map;
        }

        /**
         * Items without a commodity code, or with an unset or zero unit price, are left out of the
         * totals entirely.
         */
        private void updateMapForItem(@NotNull Map<DBString, DBMoney> map,
                                      @NotNull OrderItem item) {
            final DBString code = item.getScheduleBCommodityCode();
            if (code.isEmpty()) {
                return;
            }

            final DBMoney unitPrice = item.getUnitPrice();
            if (!unitPrice.isSet() || unitPrice.isZero()) {
                return;
            }

            try {
                map.put(code, computeScheduleBSubtotal(map, code, item.getTotalEffectiveUnitPrice())); // unitPrice times the quantity
            } catch (DBMoney.RatesUnavailableException rue) {
                log.error("Currency conversion failed for " + unitPrice + " to USD", rue);
            }
        }

        /**
         * Converts the item's amount to USD before adding, so every map value is kept in USD
         * whatever the item's currency.
         */
        @NotNull
        private DBMoney computeScheduleBSubtotal(@NotNull Map<DBString, DBMoney> map,
                                                 @NotNull DBString code,
                                                 @NotNull DBMoney unitPrice)
                throws DBMoney.RatesUnavailableException {
            final DBMoney unitPriceUSD = unitPrice.convertedTo("USD");
            final DBMoney oldValue = map.getOrDefault(code, ZERO_USD);
            return oldValue.add(unitPriceUSD);
        }

        /**
         * Conversion is repeated for safety even though map values are already USD; on failure the
         * total is treated as not above the threshold.
         */
        private boolean isAboveThreshold(@NotNull DBMoney value) {
            try {
                return value.convertedTo("USD").compareTo(EELPFC_THRESHOLD) > 0;
            } catch (DBMoney.RatesUnavailableException rue) {
                log.error("Currency conversion failed for " + value.getCurrency() + " to USD", rue);
                return false;
            }
        }

        /**
         * Only an empty EELPFC is flagged here; the wording about format describes what the field
         * is meant to hold.
         */
        @Override
        protected void collectIssuesFor(OrderBox box, List<OrderIssue> issues) {
            PitneyBowesOrderBox pbBox = new PitneyBowesOrderBox(box);
            if (pbBox.getEELPFC().isEmpty()) {
                issues.add(OrderIssue.with().warning().message(
                    "EELPFC has an invalid format. It must contain a proper AES Number, "
                    + "AESDOWN with valid information, or an appropriate Federal Trade "
                    + "Regulation Number.")
                    .at(PitneyBowesOrderBoxFieldDescriptions.getEelpfcFieldDescription()));
            }
        }
    }

    /**
     * Warns once when any effective dimension, converted to inches, falls outside the allowed
     * range.
     */
    public static class PitneyBowesPackageSizeRule
        extends OrderIssueRule<OrderBox> {

        @Override
        protected void collectIssuesFor(@NotNull OrderBox box,
                                        @NotNull List<OrderIssue> issues) {
            final DBLength width = getEffectiveContainerWidth(box);
            final DBLength height = getEffectiveContainerHeight(box);
            final DBLength length = getEffectiveContainerLength(box);
            // Bounds per axis: width 0.01 to 34, height 3.5 to 30, length 5 to 101.5, ends
            // included. Example: a box of 10 L by 2 W by 3 H inches fails because height 3 is
            // below 3.5.
            if (width.asDBDecimal(DBLength.Unit.IN).asBigDecimal(0).compareTo(new BigDecimal(0.01)) < 0 ||
                height.asDBDecimal(DBLength.Unit.IN).asBigDecimal(0).compareTo(new BigDecimal(3.5)) < 0 ||
                length.asDBDecimal(DBLength.Unit.IN).asBigDecimal(0).compareTo(new BigDecimal(5)) < 0 ||
                width.asDBDecimal(DBLength.Unit.IN).asBigDecimal(0).compareTo(new BigDecimal(34)) > 0 ||
                height.asDBDecimal(DBLength.Unit.IN).asBigDecimal(0).compareTo(new BigDecimal(30)) > 0 ||
                length.asDBDecimal(DBLength.Unit.IN).asBigDecimal(0).compareTo(new BigDecimal(101.5)) > 0) {
                issues.add(
                    OrderIssue.with().warning().message(
                        "Minimum parcel dimensions are 5” (L) x 0.01” (W) x 3.5” (H) \n " +
                        "Maximum parcel dimensions are 101.5” (L) x 34” (W) x 30” (H)"
                    ).at(OrderBoxFieldDescriptions.packageSizeField)
                );
            }
        }

        /**
         * Boxes with any dimension not greater than zero skip this rule.
         */
        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            return hasAllDimensionsGreaterThanZero(box);
        }
    }

    /**
     * For international orders, checks every item in the box for description, unit price and
     * weight.
     */
    public static class PitneyBowesIntOrderBox
        extends OrderIssueRule<OrderBox> {

        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            final Order o = checkNotNull(box.getOrder());
            if (!isInternational(o)) return false;
            return true;
        }

        @Override
        protected void collectIssuesFor(@NotNull OrderBox box,
                                        @NotNull List<OrderIssue> issues) {
            // The three checks are independent, so one item can add up to three warnings, and each
            // bad item adds its own.
            for (OrderItem item : box.getItems()) {
                // Example: a description rendering as "AB" has length 2 and is flagged; "Box"
                // passes.
                if (item.getEffectiveDescription().toString("").length() < 3) {
                    issues.add(
                        OrderIssue.with().warning().message(
                            "Line item description must be at least 3 characters long."
                        ).at(OrderItemFieldDescriptions.getDescriptionFieldDescription())
                    );
                }

                if (!item.getEffectiveUnitPrice().isNonZero()) {
                    issues.add(
                        OrderIssue.with().warning().message(
                            "Line item unit price must be set and positive for international orders."
                        ).at(OrderItemFieldDescriptions.getUnitPriceFieldDescription())
                    );
                }

                // Items whose effective unit weight is zero or below zero grams are flagged.
                if (item.getEffectiveUnitWeight().compareTo(DBWeight.of("0 g")) <= 0) {
                    issues.add(
                        OrderIssue.with().warning().message(
                            "Line item weight required."
                        ).at(OrderItemFieldDescriptions.getUnitWeightFieldDescription())
                    );
                }
            }
        }
    }

    /**
     * Only when the box has an override weight, adds an info note if the weight calculated for the
     * box is greater than that override.
     */
    public static class BoxWeightRule
        extends OrderIssueRule<OrderBox> {

        @Override
        protected void collectIssuesFor(@NotNull OrderBox box,
                                        @NotNull List<OrderIssue> issues) {
            final DBWeight w = calculateWeight(box);
            // Example: calculated 2 kg against an override of 1.5 kg gives an info issue; equal
            // weights or a heavier override give none.
            if (w.compareTo(box.getWeight()) > 0) {
                issues.add(
                    OrderIssue.with().info().message(
                        "Override weight is smaller than the calculated weight."
                    ).at(OrderBoxFieldDescriptions.weightFieldDescription));
            }
        }

        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            return box.getWeight().isSet();
        }
    }
}
