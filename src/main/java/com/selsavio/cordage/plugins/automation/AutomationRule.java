/*
 * Holds one automation rule as an ordered list of steps that is read from JSON, written back to
 * JSON and run against order IDs. load migrates the JSON, then builds one step for each recognised
 * "graph" node, and getJSONObject writes the steps' nodes back in the same order. performOnOrders
 * runs the steps in list order. It stores each step's outputs in a shared data-flow map keyed by
 * node ID, so later non-trigger steps can gather their inputs from earlier outputs. getTrigger and
 * getTriggerTag expect the first step to be an OrderRuleTrigger, and rules sort most recently used
 * first.
 */
package com.selsavio.cordage.plugins.automation;

import com.google.common.base.MoreObjects;
import com.selsavio.cordage.automation.Rule;
import com.selsavio.cordage.automation.wizard.Tag;
import com.selsavio.cordage.automation.wizard.Tagger;
import com.selsavio.cordage.email.EmailSendActionFactoryProvider;
import com.selsavio.cordage.plugins.scripting.model.ActionOperation;
import com.selsavio.cordage.plugins.scripting.model.BaseAutomationRuleNode;
import com.selsavio.cordage.plugins.scripting.model.NodeDataFlowReference;
import com.selsavio.cordage.plugins.scripting.model.TriggerAutomationRuleNode;
import com.selsavio.cordage.util.CoreUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AutomationRule implements Comparable<AutomationRule>, Rule, Tag {

	@NotNull
	protected List<AutomationRuleStep> actions;

	@NotNull
	protected String name;

	@NotNull
	protected String description;

	@NotNull
	private boolean enabled = true;

	@Nullable
	private Date lastUsedDateTime;

	/**
	 * Outputs of each node from runs of this rule, keyed by node ID. Entries stay between calls to
	 * performOnOrders, and each run overwrites the entries of the nodes it runs.
	 */
	@NotNull
	private AutomationRuleDataFlow dataFlow;

	/**
	 * Starts at 1 for rules built in code. load replaces it with the stored "version", or 0 when
	 * the key is absent.
	 */
	private int version = 1;

	@NotNull
	private final Tagger tagger = new Tagger();

	public AutomationRule() {
		actions = new ArrayList<AutomationRuleStep>();
		dataFlow = new AutomationRuleDataFlow();
	}

	@NotNull
	public static AutomationRule fromJson(@NotNull String json) throws Exception {
		JSONTokener tok = new JSONTokener(json);
		JSONObject ruleJSON = new JSONObject(tok);

		// Create a rule and load it from JSON
		AutomationRule rule = new AutomationRule();
		// load starts from an empty step list, so the fresh rule holds only the steps read from
		// the JSON.
		rule.load(ruleJSON);
		
		return rule;
	}

	/**
	 * Load this rule using the JSON object
	 */
	@Override
	public void load(@NotNull JSONObject rule) throws Exception {
		// Perform any updates for migration
		rule = AutomationRuleMigration.migrate(rule);

		actions = new ArrayList<>();
		name = rule.getString("name");
		// This is read after migration, so a stored rule at version 0 or with no version comes
		// back as version 1.
		version = rule.optInt("version", 0);
		description = rule.optString("description", "");
		enabled = rule.optBoolean("enabled", true);
		JSONArray graph = rule.getJSONArray("graph");
		setTag(rule.optString("tag", null));
		if (rule.has("lastUsedDateTime")) {
			String lastUsedDateTimeVal = rule.getString("lastUsedDateTime");
			lastUsedDateTime = CoreUtil.dateStandardFormat(lastUsedDateTimeVal);
		}

		// Filter types match only with a "predicate" key and action types only with an "inputs"
		// key. Trigger ids come next, and any type containing "send-email" is checked last. A node
		// that matches none of these is skipped, so the rule keeps only recognised steps, in graph
		// order.
		for (int i = 0; i < graph.length(); i++) {
			JSONObject actionNode = graph.getJSONObject(i);
			String nodeType = actionNode.getString("node");
			AutomationRuleStep step = null;

			if (actionNode.has("predicate") && nodeType.equals("filter-orders")) {
				step = new OrderRuleFilter();
			} else if (actionNode.has("predicate") && nodeType.equals("filter-boxes")) {
				step = new OrderRuleBoxFilter();
			} else if (actionNode.has("predicate") && nodeType.equals("filter-items")) {
				step = new OrderRuleItemFilter();
			} else if (actionNode.has("inputs") && ActionOperation.isOrderAction(nodeType)) {
				step = new OrderRuleAction();
			} else if (actionNode.has("inputs") && ActionOperation.isBoxAction(nodeType)) {
				step = new OrderRuleBoxAction();
			} else if (actionNode.has("inputs") && ActionOperation.isItemAction(nodeType)) {
				step = new OrderRuleItemAction();
			} else if (nodeType.equals(AutomationTrigger.ON_ORDER_IMPORT.id) ||
					nodeType.equals(AutomationTrigger.BEFORE_SHIPPING.id) ||
					nodeType.equals(AutomationTrigger.AFTER_SHIPPING.id) ||
					nodeType.equals(AutomationTrigger.NONE.id)) {
				step = new OrderRuleTrigger();
			} else if (nodeType.contains("send-email")) {
				step = EmailSendActionFactoryProvider.getInstance().getFactory().createEmailSendAction();
			}

			if (step != null) {
				step.load(actionNode);
				actions.add(step);
			}
		}
	}

	/**
	 * Perform this rule against the supplied set of orders.
	 */
	public void performOnOrders(@NotNull long[] ids) {
		// Wrap all of the IDs in a list
		List<ActionObject> objectsForAction = new ArrayList<>();
		for (long id : ids) {
			objectsForAction.add(new ActionOrder(id));
		}
		
		// Perform the actions
		for (AutomationRuleStep action : actions) {
			// Every step's node is cast to BaseAutomationRuleNode, because its ID and input
			// references are needed here.
			BaseAutomationRuleNode node = (BaseAutomationRuleNode)action.getAutomationRuleNode();
			// A trigger step receives the current list, which for the first step is the wrapped
			// order IDs. Every other step receives only the objects gathered from its input
			// references.
			if (!(node instanceof TriggerAutomationRuleNode)) {
				objectsForAction = getInputActionObjects(node);
			}

			List<ActionOutput> outputs = action.performOnObjects(objectsForAction);
			// The outputs are stored under this node's ID, which lets a later step that references
			// this node find them.
			dataFlow.put(node.getId(), outputs);
		}

		// The timestamp is set after all steps have run and changes this rule's place in compareTo
		// ordering.
		setLastUsedDateTime(new Date());
	}

	@NotNull
	public List<AutomationRuleStep> getActions() {
		return actions;
	}

	public void setActions(@NotNull List<AutomationRuleStep> actions) {
		this.actions = actions;
	}

	@NotNull
	public AutomationTrigger getTrigger() {
		// Throws IndexOutOfBoundsException on an empty step list and ClassCastException when the
		// first step is not an OrderRuleTrigger.
		return ((OrderRuleTrigger)actions.get(0)).getTrigger();
	}

	@Nullable
	public String getTriggerTag() {
		return ((OrderRuleTrigger)actions.get(0)).getTag();
	}

	@NotNull
	public String getName() {
		return name;
	}

	public void setName(@NotNull String name) {
		this.name = name;
	}

	@NotNull
	public String getFileName() {
		// Drops every character that is not a word character or whitespace. For example, "Ship &
		// Hold!" becomes "Ship  Hold.json", while "&!" strips to empty and falls back to
		// "automation-rule.json".
		String result = name.replaceAll("[^\\w\\s]","");
		if (result.isEmpty()) {
			result = "automation-rule";
		}
		result += ".json";
		return result;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean locked) {
		enabled = locked;
	}

	@NotNull
	public String getOrderMenuName() {
		return String.format("Apply Rule: %s", getName());
	}

	@Nullable
	public Date getLastUsedDateTime() {
		return lastUsedDateTime;
	}

	public void setLastUsedDateTime(@Nullable Date lastUsedDateTime) {
		this.lastUsedDateTime = lastUsedDateTime;
	}

	@NotNull
	public String getDescription() {
		return description;
	}

	public void setDescription(@NotNull String description) {
		this.description = description;
	}

	/**
	 * Wrap this rule in a JSON object
	 */
	@Override
	@NotNull
	public JSONObject getJSONObject() throws Exception {
		JSONObject rule = new JSONObject();
		JSONArray graph = new JSONArray();
		for (AutomationRuleStep action : actions) {
			BaseAutomationRuleNode node = (BaseAutomationRuleNode)action.getAutomationRuleNode();
			// Nodes are written in step order, which is the order load reads them back.
			graph.put(node.getJSONObject());
		}

		rule.put("name", name);
		rule.put("tag", getTag());
		rule.put("version", version);
		rule.put("description", description);
		rule.put("enabled", enabled);
		rule.put("graph", graph);
		// The key is left out when unset, so reloading keeps lastUsedDateTime null.
		if (lastUsedDateTime != null) {
			rule.put("lastUsedDateTime", CoreUtil.dateAsStringStandardFormat(lastUsedDateTime));
		}

		return rule;
	}

	@Override
	public int compareTo(AutomationRule rule2) {
		Date lastUsed1 = this.getLastUsedDateTime();
		Date lastUsed2 = rule2.getLastUsedDateTime();

		// Rules never used sort after used ones, and two unused rules compare equal. Between used
		// rules the Date comparison is negated, so a rule used today comes before one used
		// yesterday.
		if (lastUsed1 == null) {
			return (lastUsed2 != null) ? 1 : 0;
		} else if (lastUsed2 == null) {
			return -1;
		} else {
			return -lastUsed1.compareTo(lastUsed2);
		}
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("name", name)
				.add("tag", getTag())
				.add("version", version)
				.add("enabled", enabled)
				.add("lastUsedDateTime", lastUsedDateTime)
				.add("actions", actions)
				.toString();
	}

	@NotNull
	private List<ActionObject> getInputActionObjects(@NotNull BaseAutomationRuleNode node) {
		List<ActionObject> actionObjects = new ArrayList<>();
		List<NodeDataFlowReference> inputDataFlowReference = node.getInputDataFlowReferences();

		for (NodeDataFlowReference ref : inputDataFlowReference) {
			List<ActionObject> objects = dataFlow.getActionObjects(ref);
			if (objects != null) {
				actionObjects.addAll(objects);
			}
		}

		return actionObjects;
	}


	@Override
	@Nullable
	public String getTag() {
		return tagger.getTag();
	}

	@Override
	public void setTag(@Nullable String tag) {
		tagger.setTag(tag);
	}
}
