/*
 * Action that sets CONTAINER_WIDTH to a width string given at construction, passing this step's
 * tag to the rule builder.
 */
package com.selsavio.cordage.automation.wizard.action.box;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.plugins.automation.Validation;

import org.jetbrains.annotations.NotNull;

public class SetContainerWidthBoxAction extends BoxAction {
	public static final String DISPLAY_NAME = "Package Width";

	@NotNull
	final private String width;

	public SetContainerWidthBoxAction( @NotNull String width )
	{
		// The value goes through Validation.checkIfValidDBLength, with a message naming the width,
		// before it is stored and returned as the step value.
		Validation.checkIfValidDBLength( width, "Invalid package width" );
		this.width = width;
	}

	@Override
	public void execute( @NotNull AutomationRuleBuilder wizard )
	{
		wizard.addSetPropertyBoxAction( "CONTAINER_WIDTH", this.width, this.getTag() );
	}

	@Override
	@NotNull
	public String getDisplayName()
	{
		return SetContainerWidthBoxAction.DISPLAY_NAME;
	}

	@Override
	@NotNull
	public String getValue()
	{
		return this.width;
	}
}
