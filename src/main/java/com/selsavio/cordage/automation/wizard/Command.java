/*
 * Defines one operation that applies itself to the AutomationRuleBuilder it is given.
 */
package com.selsavio.cordage.automation.wizard;

import org.jetbrains.annotations.NotNull;

public interface Command {
	void execute( @NotNull AutomationRuleBuilder wizard );
}
