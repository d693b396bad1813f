/*
 * Base for parse-tree listeners that collect the pieces of one predicate and then build a Filter
 * from them. It adds helpers that map a parsed operation node to a ComparisonOperator. The numeric
 * helper knows six comparisons, while the equality helper knows only equal and not-equal, so
 * string-valued filters get null for ordering operators.
 */
package com.selsavio.cordage.automation.wizard.filter;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.plugins.scripting.automation.AutomationPredicateBaseListener;
import com.selsavio.cordage.plugins.scripting.automation.AutomationPredicateParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BasePredicateListener extends AutomationPredicateBaseListener {
  public abstract @Nullable Filter getFilter();

  /**
   * Checks the operation's alternatives in a fixed order and returns the first one present. Null
   * means no listed operator matched, which the subclasses shown treat as no filter.
   */
  protected @Nullable AutomationRuleBuilder.ComparisonOperator convertNumericOperation(
      @NotNull AutomationPredicateParser.OperationContext ctx) {
    if (ctx.LESS_THAN_OP() != null) {
      return AutomationRuleBuilder.ComparisonOperator.LT;
    }
    else if (ctx.LESS_THAN_OR_EQ_OP() != null) {
      return AutomationRuleBuilder.ComparisonOperator.LTE;
    }
    else if (ctx.eqOperation() != null) {
      return AutomationRuleBuilder.ComparisonOperator.EQ;
    }
    else if (ctx.GREATER_THAN_OR_EQ_OP() != null) {
      return AutomationRuleBuilder.ComparisonOperator.GTE;
    }
    else if (ctx.GREATER_THAN_OP() != null) {
      return AutomationRuleBuilder.ComparisonOperator.GT;
    }
    else if (ctx.notEqOperation() != null) {
      return AutomationRuleBuilder.ComparisonOperator.NE;
    }
    return null;
  }

  /**
   * A less-than operation returns null here, although convertNumericOperation would give LT for
   * it.
   */
  protected @Nullable AutomationRuleBuilder.ComparisonOperator convertEqOperation(
      @NotNull AutomationPredicateParser.OperationContext ctx) {
    if (ctx.eqOperation() != null) {
      return AutomationRuleBuilder.ComparisonOperator.EQ;
    }
    else if (ctx.notEqOperation() != null) {
      return AutomationRuleBuilder.ComparisonOperator.NE;
    }
    return null;
  }
}
