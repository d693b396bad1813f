/*
 * Action that sets GENERAL_DESCRIPTION to the free-text description given at construction, with
 * this step's tag.
 */
package com.selsavio.cordage.automation.wizard.action.box;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;

import org.jetbrains.annotations.NotNull;

public class SetGeneralDescriptionBoxAction extends BoxAction {
	public static final String DISPLAY_NAME = "Description";
	private static final String GENERAL_DESCRIPTION = "GENERAL_DESCRIPTION";
	@NotNull
	final private String description;

	/**
	 * The text is stored as given, with no length check, and returned unchanged as the step value
	 * and display value.
	 */
	public SetGeneralDescriptionBoxAction( @NotNull String description )
	{
		this.description = description;
	}

	@Override
	public void execute( @NotNull AutomationRuleBuilder wizard )
	{
		wizard.addSetPropertyBoxAction( GENERAL_DESCRIPTION, this.description, this.getTag() );
	}

	@NotNull
	@Override
	public String getValue()
	{
		return description;
	}

	@Override
	@NotNull
	public String getDisplayName()
	{
		return SetGeneralDescriptionBoxAction.DISPLAY_NAME;
	}
}
