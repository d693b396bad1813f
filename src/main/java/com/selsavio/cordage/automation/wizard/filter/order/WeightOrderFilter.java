/*
 * Builds and reads back the order rule that compares the order's weight with a value. The
 * constructor passes the value to Validation.checkIfValidDBWeight with the message Invalid order
 * weight. Because the listener's getFilter goes through the same constructor, weights read back by
 * parse face the same check. execute writes WEIGHT, the builder's numeric operator token and the
 * value wrapped as WEIGHT('value') in double quotes, then adds it with addOrderFilter. The
 * listener pulls out the identifier, a numeric comparison and the text inside the WEIGHT(...)
 * expression.
 */
package com.selsavio.cordage.automation.wizard.filter.order;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.automation.wizard.filter.BaseFilter;
import com.selsavio.cordage.automation.wizard.filter.BasePredicateListener;
import com.selsavio.cordage.plugins.automation.OrderRuleFilter;
import com.selsavio.cordage.plugins.automation.Validation;
import com.selsavio.cordage.plugins.scripting.automation.AutomationPredicateParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WeightOrderFilter extends BaseFilter {
  public static final String DISPLAY_NAME = "Order Weight";
  private static final String WEIGHT = "WEIGHT";

  public WeightOrderFilter(
      @NotNull AutomationRuleBuilder.ComparisonOperator operator, @NotNull String value) {
    super(operator, value);
    Validation.checkIfValidDBWeight(value, "Invalid order weight");
  }

  @Override
  public void execute(@NotNull AutomationRuleBuilder wizard) {
    addWeightOrderFilter(wizard, operator, value);
  }

  void addWeightOrderFilter(
      @NotNull AutomationRuleBuilder wizard,
      @NotNull AutomationRuleBuilder.ComparisonOperator operator,
      @NotNull String value) {
    OrderRuleFilter orderRuleFilter = new OrderRuleFilter();
    // For a value of 2.5 the right-hand side becomes the quoted text WEIGHT('2.5'), which
    // enterExprWeight later unwraps.
    orderRuleFilter.setPredicate(
        String.format(
            "%s %s \"WEIGHT('%s')\"",
            WEIGHT, wizard.getNumericComparisonOperator(operator), value));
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

  @Nullable
  public static WeightOrderFilter parse(@NotNull String predicate) {
    return (WeightOrderFilter) BaseFilter.getFilter(predicate, new PredicateListener());
  }

  private static class PredicateListener extends BasePredicateListener {
    @Nullable private String identifier;
    @Nullable private String value;
    @Nullable private AutomationRuleBuilder.ComparisonOperator comparison;

    @Override
    public void enterExprIdentifier(@NotNull AutomationPredicateParser.ExprIdentifierContext ctx) {
      identifier = ctx.getText();
    }

    @Override
    public void enterOperation(@NotNull AutomationPredicateParser.OperationContext ctx) {
      // Uses the numeric conversion rather than the convertEqOperation used by the string-valued
      // filters.
      comparison = convertNumericOperation(ctx);
    }

    @Override
    public void enterExprWeight(@NotNull AutomationPredicateParser.ExprWeightContext ctx) {
      // Reads the weight from the WEIGHTSTRING token rather than from the whole context text.
      String weightString = ctx.weightExpression().WEIGHTSTRING().getText();
      int weightPos1 = weightString.indexOf('(');
      int weightPos2 = weightString.indexOf(')');
      // Takes the text between the first '(' and the first ')' and removes every single and double
      // quote, so WEIGHT('2.5') gives '2.5' and then 2.5.
      value = weightString.substring(weightPos1 + 1, weightPos2).replace("'", "").replace("\"", "");
    }

    @Nullable
    @Override
    public WeightOrderFilter getFilter() {
      // Returns null for another identifier or for a missing operator or weight.
      if (!WEIGHT.equals(identifier) || comparison == null || value == null) {
        return null;
      } else {
        return new WeightOrderFilter(comparison, value);
      }
    }
  }
}
