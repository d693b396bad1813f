/*
 * Abstract wizard step that can be executed as a command and reports the comparison operator it
 * filters with.
 */
package com.selsavio.cordage.automation.wizard.filter;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.automation.wizard.BaseStep;
import com.selsavio.cordage.automation.wizard.Command;

import org.jetbrains.annotations.NotNull;

public abstract class Filter extends BaseStep implements Command {
  @NotNull public abstract AutomationRuleBuilder.ComparisonOperator getOperator();
}
