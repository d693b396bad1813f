/*
 * Action that sets CONTAINER_LENGTH to a length string given at construction, passing this step's
 * tag to the rule builder.
 */
package com.selsavio.cordage.automation.wizard.action.box;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.plugins.automation.Validation;

import org.jetbrains.annotations.NotNull;

public class SetContainerLengthBoxAction extends BoxAction {
	public static final String DISPLAY_NAME = "Package Length";

	@NotNull
	final private String length;

	public SetContainerLengthBoxAction( @NotNull String length )
	{
		// The value goes through Validation.checkIfValidDBLength, with a message naming the
		// length, before it is stored and returned as the step value.
		Validation.checkIfValidDBLength( length, "Invalid package length" );
		this.length = length;
	}

	@Override
	public void execute( @NotNull AutomationRuleBuilder wizard )
	{
		wizard.addSetPropertyBoxAction( "CONTAINER_LENGTH", this.length, this.getTag() );
	}

	@Override
	@NotNull
	public String getDisplayName()
	{
		return SetContainerLengthBoxAction.DISPLAY_NAME;
	}

	@Override
	@NotNull
	public String getValue()
	{
		return this.length;
	}
}
