/*
 * Builds and reads back the item-level rule that compares an item's part number with a string.
 * execute formats a PART_NUMBER predicate from the operator and value held by BaseFilter and
 * registers it on the AutomationRuleBuilder as an item filter. parse works the other way: a
 * PredicateListener collects the identifier, the comparison and the quoted string from a predicate
 * and turns them into a new filter. The listener yields a filter only when all three pieces were
 * seen and the identifier is exactly PART_NUMBER, so the text that execute writes can be parsed
 * back into a filter with the same operator and value.
 */
package com.selsavio.cordage.automation.wizard.filter.item;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.automation.wizard.filter.BaseFilter;
import com.selsavio.cordage.automation.wizard.filter.BasePredicateListener;
import com.selsavio.cordage.plugins.automation.OrderRuleItemFilter;
import com.selsavio.cordage.plugins.scripting.automation.AutomationPredicateParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PartNumberItemFilter extends BaseFilter {
  /**
   * Label for the filter; the predicate itself names the field PART_NUMBER.
   */
  public static final String DISPLAY_NAME = "SKU";
  private static final String PART_NUMBER = "PART_NUMBER";

  public PartNumberItemFilter(
      @NotNull AutomationRuleBuilder.ComparisonOperator operator,
      @NotNull String partNumber) {
    super(operator, partNumber);
  }

  @Override
  public void execute(@NotNull AutomationRuleBuilder wizard) {
    addPartNumberItemFilter(wizard, operator, value);
  }

  public void addPartNumberItemFilter(
      @NotNull AutomationRuleBuilder wizard,
      @NotNull AutomationRuleBuilder.ComparisonOperator comparison,
      @NotNull String partNumber) {
    OrderRuleItemFilter filter = new OrderRuleItemFilter();
    // For a part number of ABC-1 this yields PART_NUMBER, then the token that
    // getPartNumberComparisonOperator returns for the operator, then ABC-1 in double quotes.
    filter.setPredicate(
        String.format(
            "PART_NUMBER %s \"%s\"", getPartNumberComparisonOperator(comparison), partNumber));
    // Item filters are first attached as a rule node under this filter's tag and then added as a
    // step, unlike the order filters, which go through addOrderFilter.
    wizard.setAutomationRuleNodeForItemFilter(filter, getTag());
    wizard.addAutomationRuleStep(filter);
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

  @NotNull
  public String getPartNumberComparisonOperator(
      @NotNull AutomationRuleBuilder.ComparisonOperator operator) {
    return AutomationRuleBuilder.getEqOrNotEqStringComparisonOperator(operator);
  }

  @Nullable
  public static PartNumberItemFilter parse(@NotNull String predicate) {
    // Null means the predicate does not describe a complete part-number comparison.
    return (PartNumberItemFilter) getFilter(predicate, new PredicateListener());
  }

  private static class PredicateListener extends BasePredicateListener {
    /**
     * Each field stays null until its callback fires, and a later callback of the same kind
     * overwrites the earlier value.
     */
    @Nullable private String identifier;
    @Nullable private String value;
    @Nullable private AutomationRuleBuilder.ComparisonOperator comparison;

    @Override
    public void enterExprIdentifier(@NotNull AutomationPredicateParser.ExprIdentifierContext ctx) {
      identifier = ctx.getText();
    }

    @Override
    public void enterOperation(@NotNull AutomationPredicateParser.OperationContext ctx) {
      comparison = convertEqOperation(ctx);
    }

    @Override
    public void enterExprString(@NotNull AutomationPredicateParser.ExprStringContext ctx) {
      // Drops the first and last characters, the enclosing quotes, so the literal "ABC-1" becomes
      // ABC-1.
      value = ctx.getText().substring(1, ctx.getText().length() - 1);
    }

    @Nullable
    @Override
    public PartNumberItemFilter getFilter() {
      if (!PART_NUMBER.equals(identifier) || comparison == null || value == null) {
        return null;
      } else {
        return new PartNumberItemFilter(comparison, value);
      }
    }
  }
}
