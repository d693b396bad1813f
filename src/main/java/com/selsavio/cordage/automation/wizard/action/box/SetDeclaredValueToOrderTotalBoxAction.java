/*
 * Action that fills a box's DECLARED_VALUE from the order's TOTAL_COST, holding no state and
 * taking no constructor argument.
 */
package com.selsavio.cordage.automation.wizard.action.box;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;

import org.jetbrains.annotations.NotNull;

public class SetDeclaredValueToOrderTotalBoxAction extends BoxAction {
	public static final String DISPLAY_NAME = "Declared Value";
	public static final String DISPLAY_VALUE = "Total Cost";
	private static final String DECLARED_VALUE = "DECLARED_VALUE";
	private static final String TOTAL_COST = "TOTAL_COST";

	@Override
	public void execute( @NotNull AutomationRuleBuilder wizard )
	{
		// Calls the order-property variant of the builder, unlike the insured-value action, with
		// TOTAL_COST as the order-side key.
		wizard.addSetPropertyFromOrderPropertyBoxAction( SetDeclaredValueToOrderTotalBoxAction.DECLARED_VALUE,  SetDeclaredValueToOrderTotalBoxAction.TOTAL_COST, this.getTag() );
	}

	@Override
	@NotNull
	public String getDisplayName()
	{
		return SetDeclaredValueToOrderTotalBoxAction.DISPLAY_NAME;
	}

	@Override
	@NotNull
	public String getValue()
	{
		// The step value is the key TOTAL_COST, while getDisplayValue gives the label Total Cost.
		return SetDeclaredValueToOrderTotalBoxAction.TOTAL_COST;
	}

	@Override
	@NotNull
	public String getDisplayValue()
	{
		return SetDeclaredValueToOrderTotalBoxAction.DISPLAY_VALUE;
	}
}
