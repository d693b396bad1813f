/*
 * Builds an automation rule in two ways that share one wrapped rule object. Wizard-side trigger,
 * filter and action objects are kept in this builder, and getRule passes the builder to each one's
 * execute, in that order. The add and set methods append low-level steps to the rule, and each new
 * step's node takes its inputs from the outputs of the step before it, so the order of calls fixes
 * the data flow. loadRule goes the other way: it parses JSON, copies the rule's metadata and
 * rebuilds wizard objects from the recognised steps. Steps it does not recognise are dropped.
 */
package com.selsavio.cordage.automation.wizard;

import com.google.common.collect.ImmutableList;
import com.selsavio.cordage.automation.wizard.action.Action;
import com.selsavio.cordage.automation.wizard.action.box.SetContainerBoxAction;
import com.selsavio.cordage.automation.wizard.action.box.SetContainerHeightBoxAction;
import com.selsavio.cordage.automation.wizard.action.box.SetContainerLengthBoxAction;
import com.selsavio.cordage.automation.wizard.action.box.SetContainerWidthBoxAction;
import com.selsavio.cordage.automation.wizard.action.box.SetDeclaredValueToInsuredValueBoxAction;
import com.selsavio.cordage.automation.wizard.action.box.SetDeclaredValueToOrderTotalBoxAction;
import com.selsavio.cordage.automation.wizard.action.box.SetGeneralDescriptionBoxAction;
import com.selsavio.cordage.automation.wizard.action.box.SetOverrideItemsBoxAction;
import com.selsavio.cordage.automation.wizard.action.item.SetUnitWeightItemAction;
import com.selsavio.cordage.automation.wizard.action.order.SetShipTypeOrderAction;
import com.selsavio.cordage.automation.wizard.action.order.SetShipViaOrderAction;
import com.selsavio.cordage.automation.wizard.filter.Filter;
import com.selsavio.cordage.automation.wizard.filter.box.DeclaredValueBoxFilter;
import com.selsavio.cordage.automation.wizard.filter.box.PackagingBoxFilter;
import com.selsavio.cordage.automation.wizard.filter.item.PartNumberItemFilter;
import com.selsavio.cordage.automation.wizard.filter.order.ShipToCountryOrderFilter;
import com.selsavio.cordage.automation.wizard.filter.order.ShipTypeOrderFilter;
import com.selsavio.cordage.automation.wizard.filter.order.WeightOrderFilter;
import com.selsavio.cordage.automation.wizard.trigger.AfterShippingTrigger;
import com.selsavio.cordage.automation.wizard.trigger.BeforeShippingTrigger;
import com.selsavio.cordage.automation.wizard.trigger.ManualTrigger;
import com.selsavio.cordage.automation.wizard.trigger.OnNewOrdersTrigger;
import com.selsavio.cordage.automation.wizard.trigger.Trigger;
import com.selsavio.cordage.plugins.automation.AutomationRule;
import com.selsavio.cordage.plugins.automation.AutomationRuleManager;
import com.selsavio.cordage.plugins.automation.AutomationRuleStep;
import com.selsavio.cordage.plugins.automation.AutomationTrigger;
import com.selsavio.cordage.plugins.automation.OrderRuleAction;
import com.selsavio.cordage.plugins.automation.OrderRuleBoxAction;
import com.selsavio.cordage.plugins.automation.OrderRuleBoxFilter;
import com.selsavio.cordage.plugins.automation.OrderRuleFilter;
import com.selsavio.cordage.plugins.automation.OrderRuleItemAction;
import com.selsavio.cordage.plugins.automation.OrderRuleItemFilter;
import com.selsavio.cordage.plugins.automation.OrderRuleTrigger;
import com.selsavio.cordage.plugins.scripting.model.ActionOperation;
import com.selsavio.cordage.plugins.scripting.model.BaseAutomationRuleNode;
import com.selsavio.cordage.plugins.scripting.model.NodeDataFlowReference;
import com.selsavio.cordage.plugins.scripting.model.OperationAutomationRuleNode;
import com.selsavio.cordage.plugins.scripting.model.PredicateAutomationRuleNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one rule under construction; the wizard lists and the rule's own step list are separate
 * state and neither is synced to the other except through execute and loadRule.
 */
public class AutomationRuleBuilder {

    public enum RuleType {
        ORDER,
        BOX,
        ITEM
    }

    /**
     * Turned into expression text by the two operator helpers near the end; only EQ and NE are
     * valid for string comparison.
     */
    public enum ComparisonOperator {
        EQ,
        NE,
        LT,
        LTE,
        GTE,
        GT,
    }

    private @NotNull RuleType ruleType = RuleType.ORDER;

    /**
     * Created once in the constructor and never replaced; loadRule copies values into it rather
     * than swapping in the parsed rule.
     */
    @NotNull private AutomationRule rule;
    /**
     * Starts as a manual trigger so getRule can always call execute on it, even if no trigger was
     * ever added.
     */
    @NotNull private Trigger trigger = new ManualTrigger();
    @NotNull private List<Filter> filters = new ArrayList<>();
    @NotNull private List<Action> actions = new ArrayList<>();


    public AutomationRuleBuilder() {
        this("", "");
    }

    public AutomationRuleBuilder(@NotNull String name) {
        this(name, "");
    }

    /**
     * The rule comes from the manager, and the description is set right after, so the empty
     * defaults of the shorter constructors are stored as well.
     */
    public AutomationRuleBuilder(@NotNull String name, @NotNull String description) {
        rule = AutomationRuleManager.createAutomationRule(name);
        rule.setDescription(description);
    }

    /**
     * Returns a new mutable list each call, with order names first, then box names, then item
     * names, so callers may change it without touching the constants.
     */
    public static List<String> availableFilters() {
        List<String> filters = new ArrayList<>();

        filters.addAll(availableOrderFilters);
        filters.addAll(availableBoxFilters);
        filters.addAll(availableItemFilters);

        return filters;
    }

    public static final ImmutableList<String> availableOrderFilters = ImmutableList.of("Ship To Country", "Ship Type", "Order Weight");

    public static final ImmutableList<String> availableBoxFilters = ImmutableList.of("Declared Value", "Packaging");

    public static final ImmutableList<String> availableItemFilters = ImmutableList.of("SKU");

    /**
     * Same layout as availableFilters: order, then box, then item action names, copied into a
     * fresh list.
     */
    public static List<String> availableActions() {
        List<String> actions = new ArrayList<>();

        actions.addAll(availableOrderActions);
        actions.addAll(availableBoxActions);
        actions.addAll(availableItemActions);

        return actions;
    }

    public static final ImmutableList<String> availableOrderActions = ImmutableList.of("Ship Via", "Ship Type");
    public static final ImmutableList<String> availableBoxActions = ImmutableList.of("Packaging", "Package Width", "Package Height", "Package Length", "Declared Value", "Declared Value", "Description", "Override Items", "Package Type");
    public static final ImmutableList<String> availableItemActions = ImmutableList.of("Unit Weight");

    /**
     * Replaces any earlier trigger; only one is held at a time.
     */
    public void addTrigger(@NotNull Trigger trigger) {
        this.trigger = trigger;
    }

    /**
     * Acts as replace-by-tag: an existing filter with the same tag is removed first. A null tag
     * skips the removal, so filters with null tags pile up.
     */
    public void addFilter(@NotNull Filter filter) {
        removeFilter(filter.getTag());
        filters.add(filter);
    }

    /**
     * A null tag matches nothing, which is what makes addFilter keep null-tagged filters side by
     * side.
     */
    public void removeFilter(@Nullable String tag) {
        if (tag == null)
            return;

        filters.removeIf(f -> tag.equals(f.getTag()));
    }

    public void removeAllFilters() {
        filters.clear();
    }

    /**
     * Same replace-by-tag rule as addFilter, applied to the action list.
     */
    public void addAction(@NotNull Action action) {
        removeAction(action.getTag());
        actions.add(action);
    }

    public void removeAction(@Nullable String tag) {
        if (tag == null)
            return;

        actions.removeIf(a -> tag.equals(a.getTag()));
    }

    public void removeAllActions() {
        actions.clear();
    }

    public void setRuleName(@NotNull String name) {
        rule.setName(name);
    }

    @NotNull
    public String getRuleName() {
        return rule.getName();
    }

    public void setRuleDescription(@NotNull String description) {
        rule.setDescription(description);
    }

    @Nullable
    public String getRuleTag() {
        return rule.getTag();
    }

    public void setRuleTag(@Nullable String tag) {
        rule.setTag(tag);
    }

    /**
     * Each call runs execute again on the trigger, then on every filter in list order, then on
     * every action, all against the same rule object, which is then returned.
     */
    @NotNull
    public AutomationRule getRule() {
        trigger.execute(this);
        filters.stream().forEach(f -> f.execute(this));
        actions.stream().forEach(a -> a.execute(this));

        return rule;
    }

    /**
     * Requires that the rule's first step is an OrderRuleTrigger; an empty step list or a
     * different first step makes the list lookup or the cast throw.
     */
    public void setRuleTrigger(@NotNull AutomationTrigger trigger, @Nullable String tag) {
        OrderRuleTrigger orderRuleTrigger = (OrderRuleTrigger) rule.getActions().get(0);
        orderRuleTrigger.setTrigger(trigger);
        orderRuleTrigger.setTag(tag);
    }

    public void setRuleType(@NotNull RuleType type) {
        this.ruleType = type;
    }

    @NotNull
    public RuleType getRuleType() {
        return ruleType;
    }

    /**
     * Returns the first action with that tag; with addAction's replace-by-tag rule there is at
     * most one per non-null tag.
     */
    @Nullable
    public Action getAction(@NotNull String tag) {
        return actions.stream().filter(a -> tag.equals(a.getTag())).findFirst().orElse(null);
    }

    /**
     * Hands out the live list, so changes made through it change what getRule executes.
     */
    @NotNull
    public List<Action> getActions() {
        return actions;
    }

    @Nullable
    public Filter getFilter(@NotNull String tag) {
        return filters.stream().filter(f -> tag.equals(f.getTag())).findFirst().orElse(null);
    }

    @NotNull
    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * Goes through getRule, so producing the JSON also runs every wizard object's execute.
     */
    @NotNull
    public String getRuleJsonString() throws Exception {
        return getRule().getJSONObject().toString();
    }

    @NotNull
    public Trigger getTrigger() {
        return trigger;
    }

    /**
     * A trigger with a null tag never matches, since the lookup calls equals on the argument.
     */
    @Nullable
    public Trigger getTrigger(@NotNull String tag) {
        if (tag.equals(trigger.getTag())) {
            return trigger;
        }
        return null;
    }

    /**
     * Only name, description, tag and enabled flag are copied into the existing rule; the parsed
     * rule's steps are not copied and instead become wizard objects through loadSteps.
     */
    public void loadRule(@NotNull String json) throws Exception {
        AutomationRule rule = AutomationRule.fromJson(json);

        setRuleName(rule.getName());
        setRuleDescription(rule.getDescription());
        setRuleTag(rule.getTag());
        // Enabled has no builder setter, so it is set on the held rule directly.
        this.rule.setEnabled(rule.isEnabled());

        loadTrigger(rule);
        loadSteps(rule);
    }

    /**
     * Maps each listed trigger kind to a new wizard trigger; a kind not listed leaves the current
     * trigger in place, but its tag is still overwritten.
     */
    void loadTrigger(@NotNull AutomationRule rule) {
        AutomationTrigger trigger = rule.getTrigger();

        // Switching on a null enum throws NullPointerException, so the parsed rule must carry a
        // trigger.
        switch (trigger) {
            case NONE:
                this.trigger = new ManualTrigger();
                break;
            case ON_ORDER_IMPORT:
                this.trigger = new OnNewOrdersTrigger();
                break;
            case BEFORE_SHIPPING:
                this.trigger = new BeforeShippingTrigger();
                break;
            case AFTER_SHIPPING:
                this.trigger = new AfterShippingTrigger();
                break;
        }

        this.trigger.setTag(rule.getTriggerTag());
    }

    /**
     * Walks the steps in stored order and appends to the existing filter and action lists without
     * clearing them first; steps that are neither filters nor actions are skipped.
     */
    void loadSteps(@NotNull AutomationRule rule) {
        List<AutomationRuleStep> steps = rule.getActions();

        for (AutomationRuleStep step : steps) {
            // Filters are tested before actions, so a step of both types is loaded as a filter
            // only.
            if (step instanceof OrderRuleFilter) {
                loadFilter((OrderRuleFilter) step);
            }
            else if (step instanceof OrderRuleAction) {
                loadAction((OrderRuleAction) step);
            }
        }
    }

    /**
     * A predicate no parser accepts gives null, and that step is silently left out; loaded filters
     * keep the step's tag and bypass addFilter's tag replacement.
     */
    private void loadFilter(@NotNull OrderRuleFilter orderRuleFilter) {
        Filter filter = doLoadFilter(orderRuleFilter);
        if (filter != null) {
            filter.setTag(orderRuleFilter.getTag());
            filters.add(filter);
        }
    }

    /**
     * Tests the item and box filter types before falling back, so any other filter step is parsed
     * as an order filter.
     */
    @Nullable
    private Filter doLoadFilter(@NotNull OrderRuleFilter orderRuleFilter) {
        if (orderRuleFilter instanceof OrderRuleItemFilter) {
            return AutomationRuleBuilder.this.loadItemFilter((OrderRuleItemFilter) orderRuleFilter);
        }
        else if (orderRuleFilter instanceof OrderRuleBoxFilter) {
            return AutomationRuleBuilder.this.loadBoxFilter((OrderRuleBoxFilter) orderRuleFilter);
        }
        else {
            return AutomationRuleBuilder.this.loadOrderFilter(orderRuleFilter);
        }
    }

    @Nullable Filter loadItemFilter(@NotNull OrderRuleItemFilter orderRuleItemFilter) {
        return PartNumberItemFilter.parse(orderRuleItemFilter.getPredicate());
    }

    @Nullable Filter loadBoxFilter(@NotNull OrderRuleBoxFilter orderRuleBoxFilter) {
        return parseBoxPredicate(orderRuleBoxFilter.getPredicate());
    }

    /**
     * Tries the packaging parser first; the declared value parser only sees predicates the first
     * one rejects, and null means neither matched.
     */
    @Nullable
    private Filter parseBoxPredicate(@NotNull String predicate) {
        Filter filter = PackagingBoxFilter.parse(predicate);
        if (filter != null) {
            return filter;
        }

        return DeclaredValueBoxFilter.parse(predicate);
    }

    @Nullable Filter loadOrderFilter(@NotNull OrderRuleFilter orderRuleFilter) {
        return parseOrderPredicate(orderRuleFilter.getPredicate());
    }

    /**
     * First match wins, tried as ship type, then ship-to country, then weight; a predicate more
     * than one parser accepts goes to the earliest.
     */
    @Nullable
    private Filter parseOrderPredicate(@NotNull String predicate) {
        Filter filter = ShipTypeOrderFilter.parse(predicate);
        if (filter != null) {
            return filter;
        }

        filter = ShipToCountryOrderFilter.parse(predicate);
        if (filter != null) {
            return filter;
        }

        return WeightOrderFilter.parse(predicate);
    }

    /**
     * Picks the mapping by step type, most specific first; whatever the mapping returns, including
     * null, goes to the two-argument loadAction with the step's tag.
     */
    private void loadAction(@NotNull OrderRuleAction orderRuleAction) {
        String tag = orderRuleAction.getTag();

        if (orderRuleAction instanceof OrderRuleItemAction) {
            loadAction(getItemAction((OrderRuleItemAction) orderRuleAction), tag);
        }
        else if (orderRuleAction instanceof OrderRuleBoxAction) {
            loadAction(getBoxAction((OrderRuleBoxAction) orderRuleAction), tag);
        }
        else {
            loadAction(getOrderAction(orderRuleAction), tag);
        }
    }

    /**
     * Only an item-update step whose property parameter is IMPORTED_UNIT_WEIGHT maps to a wizard
     * action; the value is read from the same parameter keys createParametersMap writes.
     */
    @Nullable
    private Action getItemAction(@NotNull OrderRuleItemAction orderRuleItemAction) {
        if (isItemUpdateAction(orderRuleItemAction) &&
                "IMPORTED_UNIT_WEIGHT".equals(orderRuleItemAction.getParameter("property"))) {
            return new SetUnitWeightItemAction(orderRuleItemAction.getParameter("value"));
        }

        return null;
    }

    private boolean isItemUpdateAction(@NotNull OrderRuleItemAction orderRuleItemAction) {
        return ActionOperation.ITEM_UPDATE.getNodeType().equals(orderRuleItemAction.getName());
    }

    /**
     * The asserts only run when assertions are enabled; the property must still be non-null for
     * the later switch, which throws on a null string.
     */
    @Nullable
    private Action getBoxAction(@NotNull OrderRuleBoxAction orderRuleBoxAction) {
        String property = orderRuleBoxAction.getPropertyParameter();
        assert property != null;

        String value = orderRuleBoxAction.getValueParameter();
        assert value != null;

        // The three operation names are checked in turn, and a step matching none of them yields
        // null and is dropped.
        if (isBoxUpdateAction(orderRuleBoxAction)) {
            return getBoxUpdateBoxAction(property, value);
        }
        if (isBoxUpdateFromBoxPropertyAction(orderRuleBoxAction)) {
            return getBoxUpdateFromBoxPropertyBoxAction(property, value);
        }
        if (isBoxUpdateFromOrderPropertyAction(orderRuleBoxAction)) {
            return getBoxUpdateFromOrderPropertyBoxAction(property, value);
        }

        return null;
    }

    private boolean isBoxUpdateAction(@NotNull OrderRuleBoxAction orderRuleBoxAction) {
        return ActionOperation.BOX_UPDATE.getNodeType().equals(orderRuleBoxAction.getName());
    }

    private boolean isBoxUpdateFromBoxPropertyAction(@NotNull OrderRuleBoxAction orderRuleBoxAction) {
        return ActionOperation.BOX_UPDATE_FROM_BOX_PROPERTY.getNodeType().equals(orderRuleBoxAction.getName());
    }

    private boolean isBoxUpdateFromOrderPropertyAction(@NotNull OrderRuleBoxAction orderRuleBoxAction) {
        return ActionOperation.BOX_UPDATE_FROM_ORDER_PROPERTY.getNodeType().equals(orderRuleBoxAction.getName());
    }

    /**
     * Keys are matched exactly and case-sensitively. For overrideItems, only the text true, in any
     * letter case, gives true; any other value gives false.
     */
    @Nullable
    private Action getBoxUpdateBoxAction(@NotNull String property, @NotNull String value) {
        switch (property) {
            case "CONTAINER":
                return new SetContainerBoxAction(value);
            case "CONTAINER_HEIGHT":
                return new SetContainerHeightBoxAction(value);
            case "CONTAINER_WIDTH":
                return new SetContainerWidthBoxAction(value);
            case "CONTAINER_LENGTH":
                return new SetContainerLengthBoxAction(value);
            case "GENERAL_DESCRIPTION":
                return new SetGeneralDescriptionBoxAction(value);
            case "overrideItems":
                return new SetOverrideItemsBoxAction(Boolean.parseBoolean(value));
            default:
                return null;
        }
    }

    /**
     * For this operation the value parameter holds a source property name, as written by
     * addSetPropertyFromPropertyBoxAction. Only DECLARED_VALUE copied from INSURED_VALUE is
     * recognised.
     */
    @Nullable
    private Action getBoxUpdateFromBoxPropertyBoxAction(@NotNull String property, @NotNull String value) {
        if (isSetDeclaredValueToInsuredValueAction(property, value)) {
            return new SetDeclaredValueToInsuredValueBoxAction();
        }

        return null;
    }

    private boolean isSetDeclaredValueToInsuredValueAction(@NotNull String property, @NotNull String value) {
        return "DECLARED_VALUE".equals(property) && "INSURED_VALUE".equals(value);
    }

    /**
     * Here the value parameter names an order property; only DECLARED_VALUE taken from TOTAL_COST
     * is recognised.
     */
    @Nullable
    private Action getBoxUpdateFromOrderPropertyBoxAction(@NotNull String property, @NotNull String value) {
        if (isSetDeclaredValueToOrderTotalAction(property, value)) {
            return new SetDeclaredValueToOrderTotalBoxAction();
        }

        return null;
    }

    private boolean isSetDeclaredValueToOrderTotalAction(@NotNull String property, @NotNull String value) {
        return "DECLARED_VALUE".equals(property) && "TOTAL_COST".equals(value);
    }

    /**
     * Unlike addAction, this appends without removing an action that has the same tag.
     */
    void loadAction(@Nullable Action action, @Nullable String tag) {
        if (action != null) {
            action.setTag(tag);
            actions.add(action);
        }
    }

    /**
     * Only the update operation with property shipVia or shipType maps to a wizard action. Order
     * property keys are camel case, unlike the upper-case box keys above.
     */
    @Nullable
    private Action getOrderAction(@NotNull OrderRuleAction orderRuleAction) {
        String property = orderRuleAction.getPropertyParameter();
        assert property != null;

        String value = orderRuleAction.getValueParameter();
        assert value != null;

        if (isOrderUpdateAction(orderRuleAction)) {
            if ("shipVia".equals(property)) {
                return new SetShipViaOrderAction(value);
            }
            else if ("shipType".equals(property)) {
                return new SetShipTypeOrderAction(value);
            }
        }

        return null;
    }

    private boolean isOrderUpdateAction(@NotNull OrderRuleAction orderRuleAction) {
        return ActionOperation.UPDATE.getNodeType().equals(orderRuleAction.getName());
    }

    /**
     * Only attaches the node; the caller must still add the filter with addAutomationRuleStep, and
     * should do so straight after so the next step links to it.
     */
    public void setAutomationRuleNodeForItemFilter(@NotNull OrderRuleItemFilter filter, @Nullable String tag) {
        setAutomationRuleNodeForFilter(filter, "filter-items", tag);
    }

    /**
     * The node must be attached before the step is appended, because linking reads the last step
     * in the rule; appending first would make the step take its inputs from itself.
     */
    public void addSetPropertyItemAction(@NotNull String property, @NotNull String value, @Nullable String tag) {
        OrderRuleItemAction itemAction = new OrderRuleItemAction(ActionOperation.ITEM_UPDATE);
        itemAction.setParameters(createParametersMap(property, value));
        setAutomationRuleNodeForItemAction(itemAction, tag);
        addAutomationRuleStep(itemAction);
    }

    /**
     * Appends to the rule's own step list, which is the list setNodeInputDataFlowReferences reads,
     * so every later node links to this step.
     */
    public void addAutomationRuleStep(@NotNull AutomationRuleStep step) {
        rule.getActions().add(step);
    }

    private void setAutomationRuleNodeForItemAction(@NotNull OrderRuleAction action, @Nullable String tag) {
        OperationAutomationRuleNode node = new OperationAutomationRuleNode(ActionOperation.ITEM_UPDATE);
        node.setTag(tag);

        setNodeInputDataFlowReferences(node);

        action.setAutomationRuleNode(node);
    }

    /**
     * Wires the filter to the current last step, then appends it, so the next step links to this
     * filter.
     */
    public void addOrderFilter(@NotNull OrderRuleFilter orderFilter, @Nullable String tag) {
        setAutomationRuleNodeForOrderFilter(orderFilter, tag);
        addAutomationRuleStep(orderFilter);
    }

    private void setAutomationRuleNodeForOrderFilter(@NotNull OrderRuleFilter filter, @Nullable String tag) {
        setAutomationRuleNodeForFilter(filter, "filter-orders", tag);
    }

    /**
     * The node type string decides the filter kind: the callers in this class pass filter-orders,
     * filter-items or filter-boxes.
     */
    void setAutomationRuleNodeForFilter(@NotNull OrderRuleFilter orderRuleFilter, @NotNull String nodeType, @Nullable String tag) {
        PredicateAutomationRuleNode node = new PredicateAutomationRuleNode(nodeType);
        node.setTag(tag);

        setNodeInputDataFlowReferences(node);

        orderRuleFilter.setAutomationRuleNode(node);
    }

    /**
     * Static, unlike the numeric version; any operator other than EQ or NE throws
     * IllegalArgumentException.
     */
    @NotNull
    public static String getEqOrNotEqStringComparisonOperator(@NotNull ComparisonOperator comparison) {
        if (comparison == ComparisonOperator.EQ) {
            return "==[cd]";
        } else if (comparison == ComparisonOperator.NE) {
            return "!=[cd]";
        }

        throw new IllegalArgumentException("Unsupported comparison");
    }

    /**
     * EQ has no case of its own and reaches the default, so it and any future constant both yield
     * double equals.
     */
    @NotNull
    public String getNumericComparisonOperator(@NotNull ComparisonOperator comparison) {
        switch (comparison) {
            case NE:
                return "!=";
            case LT:
                return "<";
            case LTE:
                return "<=";
            case GTE:
                return ">=";
            case GT:
                return ">";
            default:
                return "==";
        }
    }

    public void addSetPropertyOrderAction(@NotNull String property, @NotNull String value, @Nullable String tag) {
        OrderRuleAction orderAction = new OrderRuleAction(ActionOperation.UPDATE);
        orderAction.setParameters(createParametersMap(property, value));
        setAutomationRuleNodeForOrderAction(orderAction, tag);
        addAutomationRuleStep(orderAction);
    }

    /**
     * Unlike the other node builders, the tag is set only when it is non-null and non-empty, so
     * the node keeps whatever tag it was created with otherwise.
     */
    private void setAutomationRuleNodeForOrderAction(@NotNull OrderRuleAction orderAction, @Nullable String tag) {
        OperationAutomationRuleNode node = new OperationAutomationRuleNode(ActionOperation.UPDATE);

        if (tag != null && !tag.isEmpty())
            node.setTag(tag);

        setNodeInputDataFlowReferences(node);

        orderAction.setAutomationRuleNode(node);
    }

    /**
     * The predicate string is stored as is; loadRule later reads it back through the packaging and
     * declared value parsers.
     */
    public void addBoxFilter(@NotNull String predicate, @Nullable String tag) {
        OrderRuleBoxFilter boxFilter = new OrderRuleBoxFilter();
        boxFilter.setPredicate(predicate);
        setAutomationRuleNodeForBoxFilter(boxFilter, tag);
        addAutomationRuleStep(boxFilter);
    }

    public void addSetPropertyBoxAction(@NotNull String property, @NotNull String value, @Nullable String tag) {
        OrderRuleBoxAction boxAction = new OrderRuleBoxAction(ActionOperation.BOX_UPDATE);
        boxAction.setParameters(createParametersMap(property, value));
        setAutomationRuleNodeForBoxAction(boxAction, tag);
        addAutomationRuleStep(boxAction);
    }

    private void setAutomationRuleNodeForBoxAction(@NotNull OrderRuleBoxAction action, @Nullable String tag) {
        OperationAutomationRuleNode node = new OperationAutomationRuleNode(ActionOperation.BOX_UPDATE);
        node.setTag(tag);

        setNodeInputDataFlowReferences(node);

        action.setAutomationRuleNode(node);
    }

    private void setAutomationRuleNodeForBoxFilter(@NotNull OrderRuleBoxFilter boxFilter, @Nullable String tag) {
        setAutomationRuleNodeForFilter(boxFilter, "filter-boxes", tag);
    }

    /**
     * The second argument is a property name, stored under the value key, which is the pair the
     * box-property loader compares against.
     */
    public void addSetPropertyFromPropertyBoxAction(@NotNull String property, @NotNull String fromProperty, @Nullable String tag) {
        OrderRuleBoxAction boxAction = new OrderRuleBoxAction(ActionOperation.BOX_UPDATE_FROM_BOX_PROPERTY);
        boxAction.setParameters(createParametersMap(property, fromProperty));
        setAutomationRuleNodeFromBoxPropertyForBoxAction(boxAction, tag);
        addAutomationRuleStep(boxAction);
    }

    /**
     * Stores the box property under the property key and the order property under the value key,
     * matching what the order-property loader checks.
     */
    public void addSetPropertyFromOrderPropertyBoxAction(@NotNull String boxProperty, @NotNull String orderProperty, @Nullable String tag) {
        OrderRuleBoxAction boxAction = new OrderRuleBoxAction(ActionOperation.BOX_UPDATE_FROM_ORDER_PROPERTY);
        boxAction.setParameters(createParametersMap(boxProperty, orderProperty));
        setAutomationRuleNodeFromOrderPropertyForBoxAction(boxAction, tag);
        addAutomationRuleStep(boxAction);
    }

    private void setAutomationRuleNodeFromBoxPropertyForBoxAction(@NotNull OrderRuleBoxAction action, @Nullable String tag) {
        OperationAutomationRuleNode node = new OperationAutomationRuleNode(ActionOperation.BOX_UPDATE_FROM_BOX_PROPERTY);
        node.setTag(tag);

        setNodeInputDataFlowReferences(node);

        action.setAutomationRuleNode(node);
    }

    private void setAutomationRuleNodeFromOrderPropertyForBoxAction(@NotNull OrderRuleBoxAction action, @Nullable String tag) {
        OperationAutomationRuleNode node = new OperationAutomationRuleNode(ActionOperation.BOX_UPDATE_FROM_ORDER_PROPERTY);
        node.setTag(tag);

        setNodeInputDataFlowReferences(node);

        action.setAutomationRuleNode(node);
    }

    /**
     * Requires at least one step in the rule, whose node is a BaseAutomationRuleNode; with an
     * empty step list the index size minus one is -1 and the lookup throws.
     */
    private void setNodeInputDataFlowReferences(@NotNull BaseAutomationRuleNode node) {
        // the new node takes its inputs from the outputs of the most recent step
        AutomationRuleStep prev = rule.getActions().get(rule.getActions().size() - 1);

        BaseAutomationRuleNode prevNode = (BaseAutomationRuleNode) prev.getAutomationRuleNode();

        List<NodeDataFlowReference> refs = getAllOutputsExceptNonMatchingOrders(prevNode);

        node.setInputDataFlowReferences(refs);
    }

    /**
     * Copies every output reference except the non-matching-orders flow, keeping their order; for
     * outputs A, NON_MATCHING_ORDERS, B the result is A, B.
     */
    private List<NodeDataFlowReference> getAllOutputsExceptNonMatchingOrders(@NotNull BaseAutomationRuleNode node) {
        List<NodeDataFlowReference> refs = new ArrayList<>();

        for (NodeDataFlowReference ref : node.getOutputReferences()) {
            if (ref.getDataFlow() == NodeDataFlowReference.NodeDataFlow.NON_MATCHING_ORDERS) {
                continue;
            }
            refs.add(ref);
        }
        return refs;
    }

    /**
     * Builds a new map per call so steps never share parameters; the property and value keys are
     * the ones the item loader reads back with getParameter.
     */
    @NotNull
    private Map<String, Object> createParametersMap(@NotNull String property, @NotNull String value) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("property", property);
        parameters.put("value", value);
        return parameters;
    }
}
