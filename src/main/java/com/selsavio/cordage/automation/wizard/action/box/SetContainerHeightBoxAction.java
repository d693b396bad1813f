/*
 * Action that sets CONTAINER_HEIGHT to a height string given at construction, passing this step's
 * tag to the rule builder.
 */
package com.selsavio.cordage.automation.wizard.action.box;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.plugins.automation.Validation;

import org.jetbrains.annotations.NotNull;

public class SetContainerHeightBoxAction extends BoxAction {
	public static final String DISPLAY_NAME = "Package Height";

	@NotNull
	final private String height;

	public SetContainerHeightBoxAction( @NotNull String height )
	{
		// The value goes through Validation.checkIfValidDBLength, with a message naming the
		// height, before it is stored and returned as the step value.
		Validation.checkIfValidDBLength( height, "Invalid package height" );
		this.height = height;
	}

	@Override
	public void execute( @NotNull AutomationRuleBuilder wizard )
	{
		wizard.addSetPropertyBoxAction( "CONTAINER_HEIGHT", this.height, this.getTag() );
	}

	@Override
	@NotNull
	public String getDisplayName()
	{
		return SetContainerHeightBoxAction.DISPLAY_NAME;
	}

	@Override
	@NotNull
	public String getValue()
	{
		return this.height;
	}
}
