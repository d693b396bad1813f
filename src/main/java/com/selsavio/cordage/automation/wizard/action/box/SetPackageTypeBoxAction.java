/*
 * Action that sets PACKAGE_TYPE to the package type string given at construction, passing this
 * step's tag to the rule builder.
 */
package com.selsavio.cordage.automation.wizard.action.box;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;

import org.jetbrains.annotations.NotNull;

public class SetPackageTypeBoxAction extends BoxAction {
	public static final String DISPLAY_NAME = "Package Type";
	@NotNull
	final private String packageType;

	/**
	 * The string is stored as given and returned as both the step value and, through Action, the
	 * display value.
	 */
	public SetPackageTypeBoxAction( @NotNull final String packageType )
	{
		this.packageType = packageType;
	}

	@Override
	public void execute( @NotNull AutomationRuleBuilder wizard )
	{
		wizard.addSetPropertyBoxAction( "PACKAGE_TYPE", this.packageType, this.getTag() );
	}

	@NotNull
	@Override
	public String getValue()
	{
		return this.packageType;
	}

	@Override
	@NotNull
	public String getDisplayName()
	{
		return SetPackageTypeBoxAction.DISPLAY_NAME;
	}
}
