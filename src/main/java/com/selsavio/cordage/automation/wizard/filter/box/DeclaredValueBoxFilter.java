/*
 * A box filter on declared value. It holds an operator and a money amount, which is checked when
 * the filter is constructed, and it emits a box predicate comparing DECLARED_VALUE with a MONEY
 * literal. parse rebuilds the filter from such a predicate: it hands a fresh listener to
 * BaseFilter, which walks the tree while the listener records the identifier, the numeric operator
 * and the amount. The listener builds the filter only if all three were found.
 */
package com.selsavio.cordage.automation.wizard.filter.box;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.automation.wizard.filter.BaseFilter;
import com.selsavio.cordage.automation.wizard.filter.BasePredicateListener;
import com.selsavio.cordage.plugins.automation.Validation;
import com.selsavio.cordage.plugins.scripting.automation.AutomationPredicateParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeclaredValueBoxFilter extends BaseFilter {
  public static final String DISPLAY_NAME = "Declared Value";

  private static final String DECLARED_VALUE = "DECLARED_VALUE";

  public DeclaredValueBoxFilter(
      @NotNull AutomationRuleBuilder.ComparisonOperator operator,
      @NotNull String declaredValue) {
    super(operator, declaredValue);
    // The amount is checked after super has set the fields; execute does no further check.
    Validation.checkIfValidDBMoney(declaredValue, "Invalid declared box value");
  }

  @Override
  public void execute(@NotNull AutomationRuleBuilder wizard) {
    addDeclaredValueBoxFilter(wizard, operator, value);
  }

  void addDeclaredValueBoxFilter(
      @NotNull AutomationRuleBuilder wizard,
      @NotNull AutomationRuleBuilder.ComparisonOperator operator,
      @NotNull String value) {
    // With operator GT and value 12.50, this emits DECLARED_VALUE, then the builder's numeric form
    // of GT, then "MONEY('12.50')". That is the same shape the listener below reads back.
    wizard.addBoxFilter(String.format("%s %s \"MONEY('%s')\"",
        DECLARED_VALUE,
        wizard.getNumericComparisonOperator(operator),
        value),
        getTag());
  }

  @NotNull
  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  @Override
  @NotNull
  public AutomationRuleBuilder.ComparisonOperator getOperator() {
    return operator;
  }

  @Override
  @NotNull
  public String getValue() {
    return value;
  }

  @Nullable
  public static DeclaredValueBoxFilter parse(@NotNull String predicate) {
    // Returns null on a parse failure or when the predicate is not a declared-value comparison.
    // The cast holds because this listener builds only this type.
    return (DeclaredValueBoxFilter) BaseFilter.getFilter(predicate, new PredicateListener());
  }

  private static class PredicateListener extends BasePredicateListener {
    /**
     * Filled by enter callbacks during the walk; a later matching node overwrites an earlier one.
     */
    private @Nullable String identifier;
    private @Nullable String value;
    private @Nullable
    AutomationRuleBuilder.ComparisonOperator comparison;

    public void enterExprIdentifier(@NotNull AutomationPredicateParser.ExprIdentifierContext ctx) {
      identifier = ctx.getText();
    }

    public void enterOperation(@NotNull AutomationPredicateParser.OperationContext ctx) {
      // All six comparisons are accepted here because the declared value is numeric.
      comparison = convertNumericOperation(ctx);
    }

    public void enterExprMoney(@NotNull AutomationPredicateParser.ExprMoneyContext ctx) {
      // Take the amount between the parentheses of MONEY(...) without its quotes.
      String moneyToken = ctx.moneyExpression().MONEYSTRING().getText();
      // For example, MONEY('12.50') yields the text between the first parentheses, and the replace
      // calls strip any single or double quotes, leaving 12.50.
      int startPos = moneyToken.indexOf('(');
      int endPos = moneyToken.indexOf(')');
      value = moneyToken.substring(startPos + 1, endPos).replace("'", "").replace("\"", "");
    }

    @Nullable
    public DeclaredValueBoxFilter getFilter() {
      // A missing part, or an identifier other than DECLARED_VALUE, yields null rather than a
      // partial filter.
      if (!DECLARED_VALUE.equals(identifier) || comparison == null || value == null) {
        return null;
      }
      // The constructor re-runs the money check on the parsed amount. If that check throws,
      // BaseFilter.getFilter logs it and returns null.
      return new DeclaredValueBoxFilter(comparison, value);
    }
  }
}
