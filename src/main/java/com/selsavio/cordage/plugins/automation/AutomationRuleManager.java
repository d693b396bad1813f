package com.selsavio.cordage.plugins.automation;

import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.automation.Rule;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.notificationcenter.Notification;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.util.CallbackTarget;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.plugins.automation.AutomationRulesList;

import java.io.File;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton that holds the rules, persists them in preferences and runs them when order
 * notifications arrive.
 */
public class AutomationRuleManager {

	@NotNull
	private final static Logger log = Logger.getLogger(AutomationRuleManager.class);
	@NotNull
	public final static String AutomationRuleDidChangeNotification = "AutomationRuleDidChangeNotification";
	@NotNull
	private static Logger trace = Logger.getLogger("trace");

	@NotNull
	private AutomationRulesList rules = new AutomationRulesList();

	@Nullable
	private static AutomationRuleManager instance = null;

	private AutomationRuleManager() {
		// Observers are registered by method name, so renaming handleNewOrder, handleOrderWillShip
		// or handleOrderDidShip stops them from being called.
		NotificationCenter.defaultCenter().addObserver(this, "handleNewOrder", "NewOrdersInDefaultNamespaceNotification", null);
		NotificationCenter.defaultCenter().addObserver(this, "handleOrderWillShip", "OrderWillShipNotification", null);
		NotificationCenter.defaultCenter().addObserver(this, "handleOrderDidShip", "OrderDidShipNotification", null);
	}

	@NotNull
	public synchronized static AutomationRuleManager getInstance() {
		if (instance == null) {
			instance = new AutomationRuleManager();
		}
		return instance;
	}

	public void loadRules() {
		// Replaces the in-memory list with the stored one, so rules added by loadRule but never
		// saved are lost.
		rules = (AutomationRulesList)Preferences.getInstance().getValue(RegistryKey.AUTOMATION_RULES);
	}

	/**
	 * Adds a rule by loading it from a JSON file.
	 * @param file file to load
	 */
	public void loadRule(@NotNull File file) throws Exception {
		// Adds to the in-memory list only. There is no name check and nothing is written to
		// preferences.
		rules.add(AutomationRule.fromJson(CoreUtil.readStringFromFile(file.getAbsolutePath())));
	}

	/**
	 * Saves a rule into the user preferences. Replaces existing rule if the name exists.
	 * @param rule rule to save
	 */
	public void saveRule(@NotNull AutomationRule rule) throws Exception {
		trace.info("Saving rule " + rule);
		// A fresh list is built rather than editing in place, so a list obtained earlier from
		// getRules is left unchanged. Every entry with the same name is replaced at its position,
		// and a new name is appended at the end.
		AutomationRulesList rulesNew = new AutomationRulesList();
		boolean found = false;
		for (Rule r : rules) {
			if (((AutomationRule)r).getName().equals(rule.getName())) {
				found = true;
				rulesNew.add(rule);
			} else {
				rulesNew.add(r);
			}
		}

		if (!found) {
			rulesNew.add(rule);
		}

		rules = rulesNew;
		Preferences.getInstance().setValue(RegistryKey.AUTOMATION_RULES, rules);
		notifyOnChange(rule.getName(), false);
	}

	/**
	 * Saves a rule (JSON) to a file.
	 */
	public void saveRule(@NotNull AutomationRule rule, @NotNull File targetFile) throws Exception {
		CoreUtil.writeFile(targetFile, rule.getJSONObject().toString().getBytes("UTF-8"));
	}

	/**
	 * Deletes a rule from the list of saved rules in user preferences.
	 * @param rule rule to delete
	 */
	public void deleteRule(@NotNull AutomationRule rule) {
		// Persists the list after removal; the notification carries no rule name.
		rules.remove(rule);
		Preferences.getInstance().setValue(RegistryKey.AUTOMATION_RULES, rules);
		notifyOnChange();
	}

	/**
	 * Delete a rule which has a particular name.
	 * @param ruleName Name of the rule
	 */
	public void deleteRule(@NotNull String ruleName) {
		// Does nothing if no rule has this name.
		AutomationRule rule = getRuleByName(ruleName);
		if (rule != null) {
			deleteRule(rule);
		}
	}

	/**
	 * Creates a new rule with a trigger step and posts a change notification.
	 * @return A new rule
	 */
	@NotNull
	public AutomationRule createNewRule(@NotNull String name) {
		AutomationRule rule = createAutomationRule(name);
		notifyOnChange(name, true);
		return rule;
	}

	@NotNull
	public static AutomationRule createAutomationRule(@NotNull String name) {
		AutomationRule rule = new AutomationRule();
		rule.setName(name);
		OrderRuleTrigger trigger = new OrderRuleTrigger();
		rule.getActions().add(trigger);
		return rule;
	}

	@NotNull
	public AutomationRule duplicateRule(@NotNull AutomationRule rule) throws Exception {
		// createNewRule already posts a change notification before the copy is filled in.
		AutomationRule newRule = createNewRule(getNameForRuleCopy(rule.getName()));

		newRule.getActions().clear();
		// Copies the step references, not the steps, so the two rules share step objects.
		newRule.getActions().addAll(rule.getActions());

		saveRule(newRule);
		// Replaces the list with the stored one after the save.
		loadRules();
		notifyOnChange(newRule.getName(), true);
		return newRule;
	}

	@NotNull
	private String getNameForRuleCopy(@NotNull String sourceName) {
		// For "Pick" the names tried are "Pick - Copy", then "Pick - Copy 2", "Pick - Copy 3" and
		// so on until one is unused.
		String name = sourceName + " - Copy";
		String newName = name;
		int i = 2;
		while (containsRuleWithName(newName)) {
			newName = name + " " + i;
			i++;
		}

		return newName;
	}

	/**
	 * Execute a named rule on an array of order IDs
	 * @param ids order IDs
	 * @param ruleName rule name
	 */
	public void executeRule(@NotNull long[] ids, @NotNull String ruleName) {
		AutomationRule rule = getRuleByName(ruleName);
		executeRule(ids, rule);
	}

	/**
	 * Execute a rule on an array of order IDs.
	 * @param ids order IDs
	 * @param rule rule to execute
	 */
	public void executeRule(@NotNull long[] ids, @NotNull AutomationRule rule) {
		rule.performOnOrders(ids);
	}

	/**
	 * Executes all enabled rules whose trigger matches (any trigger when null).
	 * @param trigger the automation trigger
	 */
	public void executeRules(long[] ids, @Nullable AutomationTrigger trigger) {
		// A null trigger runs every enabled rule. Otherwise a rule runs only when the trigger of
		// its first step matches.
		for (Rule rule : getRules()) {
			if (((AutomationRule)rule).isEnabled() == true) {
				if (trigger == null || ((AutomationRule)rule).getTrigger() == trigger) {
					((AutomationRule)rule).performOnOrders(ids);
				}
			}
		}
	}

	@CallbackTarget
	public void handleNewOrder(@NotNull Notification aNotification) {
		Object obj = aNotification.getObject();
		// The new-order payload is expected to be a long[]; a null or empty array runs nothing.
		long[] orderTrueId = (long[])obj;
		if (orderTrueId != null && orderTrueId.length > 0) {
			executeRules(orderTrueId, AutomationTrigger.ON_ORDER_IMPORT);
		}
	}

	@CallbackTarget
	public void handleOrderWillShip(@NotNull Notification aNotification) {
		// Ship notifications carry a single Long order id.
		Long id = (Long)aNotification.getObject();
		executeRules(new long[] { id }, AutomationTrigger.BEFORE_SHIPPING);
	}

	@CallbackTarget
	public void handleOrderDidShip(@NotNull Notification aNotification) {
		Long id = (Long)aNotification.getObject();
		executeRules(new long[] { id }, AutomationTrigger.AFTER_SHIPPING);
	}

	@NotNull
	public AutomationRulesList getRules() {
		return this.rules;
	}

	public void setRules(@NotNull AutomationRulesList rules) {
		this.rules = rules;
	}

	public boolean containsRuleWithName(@NotNull String name) {
		for (Rule rule : rules) {
			if (((AutomationRule)rule).getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets a rule with the specified name out of the list.
	 */
	@Nullable
	public AutomationRule getRuleByName(@NotNull String name) {
		for (Rule rule : rules) {
			if (((AutomationRule)rule).getName().equals(name)) {
				return ((AutomationRule)rule);
			}
		}
		return null;
	}

	// Notifications

	public void notifyOnChange() {
		notifyOnChange(null, false);
	}

	public void notifyOnChange(@Nullable String ruleName, boolean isNew) {
		// ruleName is null for deletions, and listeners read "isNew" from the map.
		NotificationCenter.defaultCenter().postNotification(AutomationRuleDidChangeNotification,
				ruleName, ImmutableMap.of("isNew", isNew));
	}

	@NotNull
	public AutomationRulesList getRulesSortedByLastUsedDate() {
		// Sorts a copy so the stored order of rules is unchanged.
		AutomationRulesList recentlyUsed = new AutomationRulesList();
		recentlyUsed.addAll(rules);
		recentlyUsed.sort((a, b) -> ((AutomationRule) a).compareTo((AutomationRule) b));
		return recentlyUsed;
	}

	public void destroy() {
		NotificationCenter.defaultCenter().removeObserver(this, "NewOrdersInDefaultNamespaceNotification", null);
		NotificationCenter.defaultCenter().removeObserver(this, "OrderWillShipNotification", null);
		NotificationCenter.defaultCenter().removeObserver(this, "OrderDidShipNotification", null);
		// Clearing instance makes the next getInstance build a new manager and register the
		// observers again.
		instance = null;
	}
}
