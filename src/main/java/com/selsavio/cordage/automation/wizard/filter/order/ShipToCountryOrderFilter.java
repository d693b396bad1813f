/*
 * Builds and reads back the order-level rule that compares the order's ship-to country with a
 * country code. execute writes a predicate made of shipTo.country, an equal-or-not-equal token and
 * the quoted code, and hands it to the builder with addOrderFilter under this filter's tag. parse
 * runs a PredicateListener over a predicate; the listener records the dotted key path, the
 * comparison and the string literal. It returns a new filter only when the path is exactly
 * shipTo.country and both other parts were found.
 */
package com.selsavio.cordage.automation.wizard.filter.order;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.automation.wizard.filter.BaseFilter;
import com.selsavio.cordage.automation.wizard.filter.BasePredicateListener;
import com.selsavio.cordage.plugins.automation.OrderRuleFilter;
import com.selsavio.cordage.plugins.scripting.automation.AutomationPredicateParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShipToCountryOrderFilter extends BaseFilter {
  public static final String DISPLAY_NAME = "Ship To Country";
  /**
   * A dotted key path, so the parser reports it as a multi-key path rather than as a plain
   * identifier.
   */
  private static final String SHIPTO_COUNTRY = "shipTo.country";

  public ShipToCountryOrderFilter(
      @NotNull AutomationRuleBuilder.ComparisonOperator operator, @NotNull String value) {
    super(operator, value);
  }

  @Override
  public void execute(@NotNull AutomationRuleBuilder wizard) {
    addShipToCountryOrderFilter(wizard, operator, value);
  }

  void addShipToCountryOrderFilter(
      @NotNull AutomationRuleBuilder wizard,
      @NotNull AutomationRuleBuilder.ComparisonOperator operator,
      @NotNull String countryCode) {
    OrderRuleFilter orderRuleFilter = new OrderRuleFilter();
    // For a code of CA this yields shipTo.country, the operator token, then CA in double quotes;
    // the code is inserted as given.
    orderRuleFilter.setPredicate(
        String.format(
            "%s %s \"%s\"",
            SHIPTO_COUNTRY, getCountryComparisonOperator(operator), countryCode));
    wizard.addOrderFilter(orderRuleFilter, getTag());
  }

  @NotNull
  static String getCountryComparisonOperator(
      @NotNull AutomationRuleBuilder.ComparisonOperator operator) {
    // Uses the same equal/not-equal mapping as the part-number filter.
    return AutomationRuleBuilder.getEqOrNotEqStringComparisonOperator(operator);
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
  public static ShipToCountryOrderFilter parse(@NotNull String predicate) {
    return (ShipToCountryOrderFilter) BaseFilter.getFilter(predicate, new PredicateListener());
  }

  private static class PredicateListener extends BasePredicateListener {
    @Nullable private String identifier;
    @Nullable private String value;
    @Nullable private AutomationRuleBuilder.ComparisonOperator comparison;

    @Override
    public void enterExprMultiKeyPath(
        @NotNull AutomationPredicateParser.ExprMultiKeyPathContext ctx) {
      // The path is captured here because enterExprIdentifier is not overridden; a predicate on a
      // plain identifier leaves this null, and parse then returns null.
      identifier = ctx.getText();
    }

    @Override
    public void enterOperation(@NotNull AutomationPredicateParser.OperationContext ctx) {
      comparison = convertEqOperation(ctx);
    }

    @Override
    public void enterExprString(@NotNull AutomationPredicateParser.ExprStringContext ctx) {
      // Strips the surrounding quote characters from the literal.
      value = ctx.getText().substring(1, ctx.getText().length() - 1);
    }

    @Nullable
    @Override
    public ShipToCountryOrderFilter getFilter() {
      if (!SHIPTO_COUNTRY.equals(identifier) || comparison == null || value == null) {
        // Tells parse that the predicate belongs to another filter or lacks the comparison or the
        // value.
        return null;
      } else {
        return new ShipToCountryOrderFilter(comparison, value);
      }
    }
  }
}
