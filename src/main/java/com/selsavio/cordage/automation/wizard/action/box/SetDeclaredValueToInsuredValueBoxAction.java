/*
 * Action that fills a box's DECLARED_VALUE from its INSURED_VALUE property rather than from a
 * literal, so it holds no state and needs no constructor argument.
 */
package com.selsavio.cordage.automation.wizard.action.box;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;

import org.jetbrains.annotations.NotNull;

public class SetDeclaredValueToInsuredValueBoxAction extends BoxAction {
	public static final String DISPLAY_NAME = "Declared Value";
	public static final String DISPLAY_VALUE = "Insured Value";
	private static final String DECLARED_VALUE = "DECLARED_VALUE";
	private static final String INSURED_VALUE = "INSURED_VALUE";

	@Override
	public void execute( @NotNull AutomationRuleBuilder wizard )
	{
		wizard.addSetPropertyFromPropertyBoxAction( SetDeclaredValueToInsuredValueBoxAction.DECLARED_VALUE, SetDeclaredValueToInsuredValueBoxAction.INSURED_VALUE, this.getTag() );
	}

	@Override
	@NotNull
	public String getDisplayName()
	{
		return SetDeclaredValueToInsuredValueBoxAction.DISPLAY_NAME;
	}

	@Override
	@NotNull
	public String getValue()
	{
		// Returns the raw property key, while getDisplayValue below returns the readable label, so
		// the step value and the shown text differ: INSURED_VALUE versus Insured Value.
		return SetDeclaredValueToInsuredValueBoxAction.INSURED_VALUE;
	}

	@Override
	@NotNull
	public String getDisplayValue()
	{
		return SetDeclaredValueToInsuredValueBoxAction.DISPLAY_VALUE;
	}
}
