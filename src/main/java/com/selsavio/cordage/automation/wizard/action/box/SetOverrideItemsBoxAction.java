/*
 * Action that sets the overrideItems box property from a boolean chosen at construction.
 */
package com.selsavio.cordage.automation.wizard.action.box;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;

import org.jetbrains.annotations.NotNull;

public class SetOverrideItemsBoxAction extends BoxAction {
	public static final String DISPLAY_NAME = "Override Items";
	final private boolean override;

	public SetOverrideItemsBoxAction( final boolean override )
	{
		this.override = override;
	}

	@Override
	public void execute( @NotNull AutomationRuleBuilder wizard )
	{
		// The builder receives the text true or false from String.valueOf, while getValue returns
		// Yes or No; getDisplayValue is not overridden, so Yes or No is also what is displayed.
		wizard.addSetPropertyBoxAction( "overrideItems", String.valueOf(this.override), this.getTag() );
	}

	@Override
	@NotNull
	public String getDisplayName()
	{
		return SetOverrideItemsBoxAction.DISPLAY_NAME;
	}

	@Override
	@NotNull
	public String getValue()
	{
		return override ? "Yes" : "No";
	}
}
