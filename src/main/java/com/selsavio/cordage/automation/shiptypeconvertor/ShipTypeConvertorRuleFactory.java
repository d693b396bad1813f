/*
 * Builds, and reads back, automation rules that on new orders match a ship type and a weight
 * range, then set a new ship type plus an optional ship via, package type and packaging.
 * makeShipTypeConversionRule hands each trigger, filter and action to one AutomationRuleBuilder
 * through its execute method and tags the finished rule. The getters scan rule.getActions() in
 * order, either parsing filter predicates back into filter objects or matching actions by property
 * name, and return the first hit. Weights go in and come out as milligram strings, so writer and
 * readers must agree on that unit.
 */
package com.selsavio.cordage.automation.shiptypeconvertor;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.automation.wizard.action.box.SetContainerBoxAction;
import com.selsavio.cordage.automation.wizard.action.box.SetPackageTypeBoxAction;
import com.selsavio.cordage.automation.wizard.action.order.SetShipTypeOrderAction;
import com.selsavio.cordage.automation.wizard.action.order.SetShipViaOrderAction;
import com.selsavio.cordage.automation.wizard.filter.order.ShipTypeOrderFilter;
import com.selsavio.cordage.automation.wizard.filter.order.WeightOrderFilter;
import com.selsavio.cordage.automation.wizard.trigger.OnNewOrdersTrigger;
import com.selsavio.cordage.plugins.automation.AutomationRule;
import com.selsavio.cordage.plugins.automation.OrderRuleAction;
import com.selsavio.cordage.plugins.automation.OrderRuleFilter;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import java.util.Objects;

import org.apache.axis.utils.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShipTypeConvertorRuleFactory {

    /**
     * Set on every rule built here, marking it as a ship-type conversion rule.
     */
    public static final String SHIP_TYPE_CONVERTER_TAG = "SHIP_TYPE_CONVERTER";

    /**
     * orderWeightFrom always adds a lower-bound filter, while orderWeightTo adds an upper bound
     * only when it is set; each optional string is skipped when null or empty.
     */
    public static AutomationRule makeShipTypeConversionRule(@NotNull String name,
                                                            @NotNull String currentShipType,
                                                            @NotNull String shipTypeValueToSet,
                                                            @NotNull DBWeight orderWeightFrom,
                                                            @NotNull DBWeight orderWeightTo,
                                                            @Nullable String shipViaToSet,
                                                            @Nullable String packageTypeToSet,
                                                            @Nullable String packagingToSet) {

        AutomationRuleBuilder ruleBuilder = new AutomationRuleBuilder(name);
        ruleBuilder.setRuleTag(SHIP_TYPE_CONVERTER_TAG);

        // Trigger: On new orders
        OnNewOrdersTrigger trigger = new OnNewOrdersTrigger();
        // Unlike the filters and actions below, the trigger is both executed against the builder
        // and added to it explicitly.
        trigger.execute(ruleBuilder);
        ruleBuilder.addTrigger(trigger);

        // Filter: Ship Type == <currentShipType>
        ShipTypeOrderFilter typeFilter = new ShipTypeOrderFilter(AutomationRuleBuilder.ComparisonOperator.EQ, currentShipType);
        typeFilter.execute(ruleBuilder);
        // Filter: Weight Min >= <orderWeightFrom>
        String weightFromString = (String) new DBWeight.ToString(DBWeight.Unit.MG, "0.0 mg").transform(orderWeightFrom);
        WeightOrderFilter weightFromFilter = new WeightOrderFilter(AutomationRuleBuilder.ComparisonOperator.GTE, weightFromString);
        weightFromFilter.execute(ruleBuilder);
        // Filter: Weight Max <= <orderWeightTo>
        if (orderWeightTo.isSet()) {
            String weightToString = (String) new DBWeight.ToString(DBWeight.Unit.MG, "0.0 mg").transform(orderWeightTo);
            WeightOrderFilter weightToFilter = new WeightOrderFilter(AutomationRuleBuilder.ComparisonOperator.LTE, weightToString);
            weightToFilter.execute(ruleBuilder);
        }

        // Action: Set Ship Type
        SetShipTypeOrderAction shipTypeOrderAction = new SetShipTypeOrderAction(shipTypeValueToSet);
        shipTypeOrderAction.execute(ruleBuilder);

        // When no ship via is given, no action is added and getShipViaToSet later returns null.
        if (!StringUtils.isEmpty(shipViaToSet)) {
            // Action: Set ShipVia
            SetShipViaOrderAction shipViaAction = new SetShipViaOrderAction(shipViaToSet);
            shipViaAction.execute(ruleBuilder);
        }

        if (!StringUtils.isEmpty(packageTypeToSet)) {
            // Action: Set Package Type
            SetPackageTypeBoxAction packageTypeBoxAction = new SetPackageTypeBoxAction(packageTypeToSet);
            packageTypeBoxAction.execute(ruleBuilder);
        }

        if (!StringUtils.isEmpty(packagingToSet)) {
            // Action: Set Packaging
            SetContainerBoxAction containerBoxAction = new SetContainerBoxAction(packagingToSet);
            containerBoxAction.execute(ruleBuilder);
        }

        return ruleBuilder.getRule();
    }

    @Nullable
    public static String getCurrentShipType(@NotNull AutomationRule rule) {
        // Filters are held in the same getActions list as actions; ShipTypeOrderFilter.parse
        // returns null for other predicates, so the first ship-type filter's value wins regardless
        // of its operator.
        return rule
                .getActions()
                .stream()
                .filter(p -> p instanceof OrderRuleFilter)
                .map(p -> ShipTypeOrderFilter.parse(((OrderRuleFilter) p).getPredicate()))
                .filter(Objects::nonNull)
                .map(p -> p.getValue())
                .findFirst()
                .orElse(null);
    }

    @NotNull
    public static DBWeight getOrderWeightFrom(@NotNull AutomationRule rule) {
        // Only a GTE weight filter counts as the lower bound; with none present the result is
        // DBWeight.UNSET rather than null.
        WeightOrderFilter filter = (WeightOrderFilter) rule
                .getActions()
                .stream()
                .filter(p -> p instanceof OrderRuleFilter)
                .map(p -> WeightOrderFilter.parse(((OrderRuleFilter) p).getPredicate()))
                .filter(p -> p != null && p.getOperator() == AutomationRuleBuilder.ComparisonOperator.GTE)
                .findFirst()
                .orElse(null);

        if (filter != null) {
            return (DBWeight) (new DBWeight.FromString(DBWeight.Unit.MG)).transform(filter.getValue());
        }

        return DBWeight.UNSET;
    }

    @NotNull
    public static DBWeight getOrderWeightTo(@NotNull AutomationRule rule) {
        // Mirrors getOrderWeightFrom but picks the LTE filter, which exists only if the rule was
        // built with a set upper weight.
        WeightOrderFilter filter = (WeightOrderFilter) rule
                .getActions()
                .stream()
                .filter(p -> p instanceof OrderRuleFilter)
                .map(p -> WeightOrderFilter.parse(((OrderRuleFilter) p).getPredicate()))
                .filter(p -> p != null && p.getOperator() == AutomationRuleBuilder.ComparisonOperator.LTE)
                .findFirst()
                .orElse(null);

        if (filter != null) {
            return (DBWeight) (new DBWeight.FromString(DBWeight.Unit.MG)).transform(filter.getValue());
        }

        return DBWeight.UNSET;
    }

    @Nullable
    public static String getShipTypeToSet(@NotNull AutomationRule rule) {
        // Matches the first order action whose property is "shipType", ignoring case; null if the
        // rule has none.
        OrderRuleAction action = rule
                .getActions()
                .stream()
                .filter((p) -> p instanceof OrderRuleAction)
                .map((p) -> (OrderRuleAction) p)
                .filter(p -> "shipType".equalsIgnoreCase(p.getPropertyParameter()))
                .findFirst()
                .orElse(null);

        return action != null ? action.getValueParameter() : null;
    }

    @Nullable
    public static String getShipViaToSet(@NotNull AutomationRule rule) {
        // Same lookup keyed on "shipVia"; null when the rule was built without a ship via.
        OrderRuleAction action = rule
                .getActions()
                .stream()
                .filter((p) -> p instanceof OrderRuleAction)
                .map((p) -> (OrderRuleAction) p)
                .filter(p -> "shipVia".equalsIgnoreCase(p.getPropertyParameter()))
                .findFirst()
                .orElse(null);

        return action != null ? action.getValueParameter() : null;
    }

    @Nullable
    public static String getPackageTypeToSet(@NotNull AutomationRule rule) {
        // Same lookup keyed on "PACKAGE_TYPE".
        OrderRuleAction action = rule
                .getActions()
                .stream()
                .filter((p) -> p instanceof OrderRuleAction)
                .map((p) -> (OrderRuleAction) p)
                .filter(p -> "PACKAGE_TYPE".equalsIgnoreCase(p.getPropertyParameter()))
                .findFirst()
                .orElse(null);

        return action != null ? action.getValueParameter() : null;
    }

    @Nullable
    public static String getPackagingToSet(@NotNull AutomationRule rule) {
        // Same lookup keyed on "CONTAINER", which holds the packaging value.
        OrderRuleAction action = rule
                .getActions()
                .stream()
                .filter((p) -> p instanceof OrderRuleAction)
                .map((p) -> (OrderRuleAction) p)
                .filter(p -> "CONTAINER".equalsIgnoreCase(p.getPropertyParameter()))
                .findFirst()
                .orElse(null);

        return action != null ? action.getValueParameter() : null;
    }

}
