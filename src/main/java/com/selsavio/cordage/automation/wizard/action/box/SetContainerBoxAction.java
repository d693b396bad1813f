/*
 * Action that, when run, asks the rule builder to set the CONTAINER property to the container
 * string given at construction, with this step's tag; the same string is the step value and,
 * through Action, the display value.
 */
package com.selsavio.cordage.automation.wizard.action.box;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;

import org.jetbrains.annotations.NotNull;

public class SetContainerBoxAction extends BoxAction {
	public static final String DISPLAY_NAME = "Packaging";

	@NotNull
	final private String container;

	public SetContainerBoxAction( @NotNull final String container )
	{
		this.container = container;
	}

	@Override
	public void execute( @NotNull AutomationRuleBuilder wizard )
	{
		wizard.addSetPropertyBoxAction( "CONTAINER", this.container, this.getTag() );
	}

	@Override
	@NotNull
	public String getValue()
	{
		return this.container;
	}

	@Override
	@NotNull
	public String getDisplayName()
	{
		return SetContainerBoxAction.DISPLAY_NAME;
	}
}
