/*
 * Builds the Express 1 issue-rule list by taking every Stamps.com rule, dropping the Stamps
 * APO/FPO form rule, and adding rules that gate themselves in shouldApply through
 * isEndiciaBackend. That helper reads the active account for unshipped orders, and the recorded
 * ship-via and label marker for shipped ones. The two APO/FPO rules use opposite backend tests, so
 * an order with an APO/FPO address meets exactly one of them. The other added rules cover
 * international box descriptions, Regional Rate box weights, Priority Mail size and Flat Rate
 * Select volume.
 */
package com.selsavio.cordage.express1;

import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.endicia.EndiciaMailpieceShape;
import com.selsavio.cordage.endicia.EndiciaOrder;
import com.selsavio.cordage.endicia.EndiciaShipType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.OrderIssue;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.plugins.ShippingModuleRules;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.stamps.StampsShipModuleRules;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderBoxFieldDescriptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Shipment rules for Express 1 ship module.
 *
 */
public class Express1ShipModuleRules extends StampsShipModuleRules {

    @Override
    @NotNull
    public List<OrderIssueRule> rules() {
        // super call will do the job. It is Stamps.com module rules
        // Just changing whatever we need in below lines
        List<OrderIssueRule> rules = new ArrayList<OrderIssueRule>();
        // Copying into a new ArrayList lets the removal and additions below leave the superclass's
        // returned list as it was.
        rules.addAll(super.rules());
        // The removed rule's place is taken by Express1StampsApoFpoFormTypeRule, a subclass of the
        // Stamps ApoFpoFormTypeRule that applies only when the order is not on the Endicia
        // backend.
        rules.remove(STAMPS_APO_FPO_FORM_RULE);
        rules.add(new Express1InternationalBoxDescriptionRule());
        rules.add(new EndiciaPriorityMailRegionalWeightRule());
        rules.add(new EndiciaPriorityMailGeneralSizeRule());
        rules.add(new EndiciaFlatRateSelectVolumeRule());
        rules.add(new Express1StampsApoFpoFormTypeRule());
        rules.add(new Express1EndiciaApoFpoFormTypeRule());
        return rules;
    }


    /**
     * Runs the inherited box-description check only for international orders on the Endicia
     * backend; a box with no order is skipped.
     */
    static class Express1InternationalBoxDescriptionRule extends ShippingModuleRules.InternationalBoxDescriptionRule {
        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            Order order = box.getOrder();
            if (order == null) {
                return false;
            }
            return isEndiciaBackend(order) && CoreOrderService.isInternational(order);
        }
    }

    /**
     * Caps the weight of Priority Mail Regional Rate boxes A, B and C on the Endicia backend, one
     * limit per shape; the shape is matched from the name of the box's effective package type.
     */
    public static class EndiciaPriorityMailRegionalWeightRule extends ShippingModuleRules.MinMaxWeightRuleAdapter {
        /**
         * Also serves as the set of regional shapes, because a shape missing here is not regional.
         * For example, Regional Rate Box B gets a 20 lbs cap, while a plain package finds no entry
         * and the rule is skipped.
         */
        private static final Map<EndiciaMailpieceShape, DBWeight> WEIGHT_LIMITS_MAP = ImmutableMap.of(
                EndiciaMailpieceShape.RegionalRateBoxA, DBWeight.of("15 lbs"),
                EndiciaMailpieceShape.RegionalRateBoxB, DBWeight.of("20 lbs"),
                EndiciaMailpieceShape.RegionalRateBoxC, DBWeight.of("25 lbs")
        );

        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            Order order = box.getOrder();
            if (order == null) {
                return false;
            }
            // isRegional does the same lookup as getMaxWeight, so any box accepted here has a
            // non-null limit there.
            return isEndiciaBackend(order)
                    && isPriorityMail(box.getOrder()) && isRegional(box);
        }

        @Override
        @NotNull
        protected DBWeight getMaxWeight(@NotNull OrderBox box) {
            return WEIGHT_LIMITS_MAP.get(
                    EndiciaMailpieceShape.match(
                            CoreOrderBoxService.getEffectivePackageType(box)
                                    .toString()
                    )
            );
        }

        private boolean isRegional(@NotNull OrderBox box) {
            return WEIGHT_LIMITS_MAP.get(
                    EndiciaMailpieceShape.match(
                        CoreOrderBoxService.getEffectivePackageType(box)
                                .toString()
                    )
            ) != null;
        }
    }

    /**
     * Caps length and girth at 108 inches each for every Priority Mail box on the Endicia backend,
     * whatever its package type.
     */
    public static class EndiciaPriorityMailGeneralSizeRule extends ShippingModuleRules.MinMaxPackageSizeRule {
        protected static final DBLength MAX_LENGTH = DBLength.of("108 in");
        protected static final DBLength MAX_GIRTH = DBLength.of("108 in");

        @Override
        protected boolean shouldApply(@NotNull OrderBox box) {
            Order order = box.getOrder();
            if (order == null) {
                return false;
            }
            return isEndiciaBackend(order) && isPriorityMail(box.getOrder());
        }

        @Override
        @NotNull
        protected DBLength getMaxLength() {
            return MAX_LENGTH;
        }

        @Override
        @NotNull
        protected DBLength getMaxGirth() {
            return MAX_GIRTH;
        }
    }

    /**
     * Rejects Flat Rate Select boxes on the Endicia backend whose container volume is over 864
     * cubic inches. The comparison is always made in inches, and the message shows the limit in
     * the user's preferred length unit.
     */
    public static class EndiciaFlatRateSelectVolumeRule extends OrderIssueRule<OrderBox> {
        /**
         * The same limit in four units: 864 cubic inches is 864 / 1728 = 0.5 cubic feet, which is
         * about 14158 cubic centimetres or 0.014158 cubic metres. Only the IN entry is used for
         * the comparison; the others only feed the message.
         */
        private static final Map<DBLength.Unit, DBDecimal> VOLUME_LIMITS_MAP = ImmutableMap.of(
                DBLength.Unit.IN, DBDecimal.of(864),
                DBLength.Unit.FT, DBDecimal.of(0.5),
                DBLength.Unit.CM, DBDecimal.of(14158),
                DBLength.Unit.M, DBDecimal.of(0.014158)
        );

        @Override
        protected void collectIssuesFor(OrderBox box, @NotNull List<OrderIssue> issues) {
            DBDecimal lengthInInches = CoreOrderBoxService.getEffectiveContainerLength(box)
                    .asDBDecimal(DBLength.Unit.IN);
            DBDecimal widthInInches = CoreOrderBoxService.getEffectiveContainerWidth(box)
                    .asDBDecimal(DBLength.Unit.IN);
            DBDecimal heightInInches = CoreOrderBoxService.getEffectiveContainerHeight(box)
                    .asDBDecimal(DBLength.Unit.IN);
            // Starts at 1, so if any dimension is unset and the multiply throws DBUnsetException,
            // the volume stays far below the limit and no issue is raised.
            DBDecimal volumeInCubicInches = DBDecimal.of(1);
            try {
                volumeInCubicInches = lengthInInches.multiply(
                        widthInInches.multiply(heightInInches)
                );
            } catch (DBUnsetException ignore) {
                // keep the default volume when a dimension is unset
            }
            DBLength.Unit lengthUnit = Preferences.getInstance()
                    .getLengthUnits();
            // A preferred unit that has no entry here falls back to inches, so the message always
            // has a limit and an abbreviation to print.
            if (!VOLUME_LIMITS_MAP.containsKey(lengthUnit)) {
                lengthUnit = DBLength.Unit.IN;
            }
            DBDecimal maxVolumeInCubicInches = VOLUME_LIMITS_MAP.get(DBLength.Unit.IN);
            // Example: a 12 x 12 x 7 in box gives 1008 cubic inches, which is over 864, so an
            // error is added; with feet preferred, the message shows the FT limit of 0.5.
            if (volumeInCubicInches.compareTo(maxVolumeInCubicInches) > 0) {
                issues.add(
                        OrderIssue.with()
                                .error()
                                .message(
                                        String.format("Maximum allowed package volume is %s cubic %s",
                                                VOLUME_LIMITS_MAP.get(lengthUnit), lengthUnit.getAbbreviation()
                        ))
                                .at(OrderBoxFieldDescriptions.packageSizeField)
                );
            }
        }

        @Override
        protected boolean shouldApply(OrderBox box) {
            Order order = box.getOrder();
            if (order == null) {
                return false;
            }
            return isEndiciaBackend(order) && isFlatRateSelect(order);
        }
    }


    /**
     * Applies the inherited Stamps APO/FPO form-type check only to orders that have an APO/FPO
     * shipping address and are not on the Endicia backend; an order with no shipping address is
     * skipped.
     */
    static class Express1StampsApoFpoFormTypeRule extends StampsShipModuleRules.ApoFpoFormTypeRule {

        @Override
        protected boolean shouldApply(Order order) {
            OrderAddress address = order.getShippingAddress();
            if (address == null) {
                return false;
            }
            return !isEndiciaBackend(order) && address.isAPOFPO();
        }
    }

    /**
     * Endicia counterpart of the rule above: for an APO/FPO address on the Endicia backend, it
     * reports an error on the effective form-type field when the Endicia view of the order has no
     * APO/FPO form type.
     */
    public static class Express1EndiciaApoFpoFormTypeRule extends OrderIssueRule<Order> {

        @Override
        protected void collectIssuesFor(Order order,
                                        @NotNull List<OrderIssue> issues) {
            if (new EndiciaOrder(order).getApoFpoFormType() == null) {
                issues.add(OrderIssue.with()
                        .error()
                        .message("Military shipment requires APO/FPO form type.")
                        .at(EndiciaOrder.getEffectiveApoFpoFormTypeFieldDescription()));
            }
        }

        @Override
        protected boolean shouldApply(Order order) {
            OrderAddress address = order.getShippingAddress();
            if (address == null) {
                return false;
            }
            return isEndiciaBackend(order) && address.isAPOFPO();
        }
    }

    /**
     * Both ship-type tests call equals on the Endicia service name with the order's effective ship
     * type, so a null effective ship type gives false.
     */
    private static boolean isPriorityMail(@NotNull Order o) {
        return EndiciaShipType.PRIORITY_MAIL.getName()
                .equals(CoreOrderService.getEffectiveShipType(o));
    }

    private static boolean isFlatRateSelect(@NotNull Order o) {
        return EndiciaShipType.FLAT_RATE_SELECT.getName()
                .equals(CoreOrderService.getEffectiveShipType(o));
    }

    /**
     * Unshipped orders are judged by the shipping module's current active account, which must be
     * an Express1Account flagged as Endicia. Shipped orders are judged by what was recorded: the
     * effective ship via must equal Express 1 (ignoring case), and the first box must carry the
     * _ENDICIA_LABEL custom value, so a later account change does not alter the answer.
     */
    private static boolean isEndiciaBackend(@NotNull Order order) {
        if (!order.hasShipped()) {
            Express1ShipModule module = (Express1ShipModule) CoreOrderService.getShippingModule(order);
            if (module == null) {
                return false;
            }
            Account account = module.getActiveAccount();
            return (account instanceof Express1Account)
                    && ((Express1Account) module.getActiveAccount()).isEndicia();
        }
        if (!CoreOrderService.getEffectiveShipVia(order).toString().equalsIgnoreCase("Express 1")) {
            return false;
        }
        return order.getBoxes()[0].hasCustom("_ENDICIA_LABEL");
    }
}
