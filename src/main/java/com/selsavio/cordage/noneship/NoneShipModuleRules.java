/*
 * Supplies the base shipping rule list without the weight rule, so orders checked with these rules
 * are not flagged for a missing weight.
 */
package com.selsavio.cordage.noneship;

import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.plugins.ShippingModuleRules;

import java.util.List;

public class NoneShipModuleRules extends ShippingModuleRules {

	/**
	 * The base rules without the weight requirement.
	 */
	@Override
	public List<OrderIssueRule> rules() {
		List<OrderIssueRule> rules = super.rules();
		rules.remove(ShippingModuleRules.WEIGHT_RULE);
		return rules;
	}
}
