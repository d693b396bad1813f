/*
 * Builds and reads back the order rule that tests whether the ship type is IN a quoted value,
 * optionally negated. execute passes the operator to getShipTypePredicate and registers the
 * resulting predicate with addOrderFilter. The PredicateListener does the reverse: it notes the
 * identifier, whether an IN operation and a NOT predicate were entered, and the string literal,
 * then maps negation to NE and its absence to EQ. A round trip of EQ with Ground therefore writes
 * shipType IN "Ground" and parses back to EQ with Ground.
 */
package com.selsavio.cordage.automation.wizard.filter.order;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.automation.wizard.filter.BaseFilter;
import com.selsavio.cordage.automation.wizard.filter.BasePredicateListener;
import com.selsavio.cordage.plugins.automation.OrderRuleFilter;
import com.selsavio.cordage.plugins.scripting.automation.AutomationPredicateParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShipTypeOrderFilter extends BaseFilter {
  public static final String DISPLAY_NAME = "Ship Type";
  private static final String SHIP_TYPE = "shipType";

  public ShipTypeOrderFilter(
      @NotNull AutomationRuleBuilder.ComparisonOperator operator, @NotNull String value) {
    super(operator, value);
  }

  @Override
  public void execute(@NotNull AutomationRuleBuilder wizard) {
    OrderRuleFilter orderRuleFilter = new OrderRuleFilter();
    orderRuleFilter.setPredicate(getShipTypePredicate(operator));
    wizard.addOrderFilter(orderRuleFilter, getTag());
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  @NotNull
  @Override
  public AutomationRuleBuilder.ComparisonOperator getOperator() {
    return operator;
  }

  @NotNull
  @Override
  public String getValue() {
    return value;
  }

  /**
   * The operator comes from the argument but the value from the field; EQ gives shipType IN
   * "value", NE prefixes NOT, and any other operator reaches the IllegalArgumentException when
   * execute runs.
   */
  @NotNull
  String getShipTypePredicate(AutomationRuleBuilder.ComparisonOperator operator) {
    if (operator == AutomationRuleBuilder.ComparisonOperator.EQ) {
      return String.format("%s IN \"%s\"", SHIP_TYPE, value);
    } else if (operator == AutomationRuleBuilder.ComparisonOperator.NE) {
      return String.format("NOT %s IN \"%s\"", SHIP_TYPE, value);
    }
    throw new IllegalArgumentException("Unsupported comparison");
  }

  @Nullable
  public static ShipTypeOrderFilter parse(@NotNull String predicate) {
    return (ShipTypeOrderFilter) BaseFilter.getFilter(predicate, new PredicateListener());
  }

  private static class PredicateListener extends BasePredicateListener {
    @Nullable private String identifier;
    @Nullable private String value;
    /**
     * Unlike the other filters, this listener keeps no comparison field; the operator is rebuilt
     * from these two flags.
     */
    private boolean inOperation = false;
    private boolean negated = false;

    @Override
    public void enterExprIdentifier(@NotNull AutomationPredicateParser.ExprIdentifierContext ctx) {
      identifier = ctx.getText();
    }

    @Override
    public void enterNotPredicate(@NotNull AutomationPredicateParser.NotPredicateContext ctx) {
      negated = true;
    }

    @Override
    public void enterOperation(@NotNull AutomationPredicateParser.OperationContext ctx) {
      // Both checks are needed: an operation with no aggregate part, or an aggregate that is not
      // IN, leaves the flag false.
      if (ctx.aggregateOperation() != null && ctx.aggregateOperation().inOperation() != null) {
        inOperation = true;
      }
    }

    @Override
    public void enterExprString(@NotNull AutomationPredicateParser.ExprStringContext ctx) {
      value = ctx.getText().substring(1, ctx.getText().length() - 1);
    }

    @Nullable
    @Override
    public ShipTypeOrderFilter getFilter() {
      // A shipType predicate that uses any operator other than IN is rejected here.
      if (!SHIP_TYPE.equals(identifier) || value == null || !inOperation) {
        return null;
      } else {
        AutomationRuleBuilder.ComparisonOperator comparison;
        // A NOT entered anywhere in the predicate counts as negation.
        if (negated) {
          comparison = AutomationRuleBuilder.ComparisonOperator.NE;
        } else {
          comparison = AutomationRuleBuilder.ComparisonOperator.EQ;
        }
        return new ShipTypeOrderFilter(comparison, value);
      }
    }
  }
}
