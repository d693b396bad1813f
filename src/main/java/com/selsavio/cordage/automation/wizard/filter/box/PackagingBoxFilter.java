/*
 * A box filter on container type. It holds an equal or not-equal operator and a packaging name,
 * and it emits a box predicate comparing CONTAINER with the quoted name. parse rebuilds the filter
 * by walking the predicate with a fresh listener that records the identifier, the operator and the
 * string literal. The listener builds the filter only when the identifier is CONTAINER and both
 * other parts were found. The name is not validated.
 */
package com.selsavio.cordage.automation.wizard.filter.box;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.automation.wizard.filter.BaseFilter;
import com.selsavio.cordage.automation.wizard.filter.BasePredicateListener;
import com.selsavio.cordage.plugins.scripting.automation.AutomationPredicateParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PackagingBoxFilter extends BaseFilter {
  public static final String DISPLAY_NAME = "Packaging";

  private static final String CONTAINER = "CONTAINER";

  public PackagingBoxFilter(
      @NotNull AutomationRuleBuilder.ComparisonOperator operator,
      @NotNull String packaging) {
    super(operator, packaging);
  }

  @Override
  public void execute(@NotNull AutomationRuleBuilder wizard) {
    wizard.addBoxFilter(makePredicate(), getTag());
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

  private @NotNull String makePredicate() {
    // With operator EQ and value Large Box, this emits CONTAINER, then the builder's string form
    // of EQ, then "Large Box".
    return String.format("%s %s \"%s\"",
        CONTAINER,
        getPackagingBoxComparisonOperator(operator),
        value);
  }

  @NotNull
  String getPackagingBoxComparisonOperator(@NotNull AutomationRuleBuilder.ComparisonOperator operator) {
    // Uses the builder's static equal or not-equal string form rather than the numeric form the
    // declared-value filter uses.
    return AutomationRuleBuilder.getEqOrNotEqStringComparisonOperator(operator);
  }

  @Nullable
  public static PackagingBoxFilter parse(@NotNull String predicate) {
    // Returns null on a parse failure or when the predicate is not a container comparison. The
    // cast holds because this listener builds only this type.
    return (PackagingBoxFilter) BaseFilter.getFilter(predicate, new PredicateListener());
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
      // Only the equality operators map here. An ordering operator leaves comparison null, so no
      // filter is built.
      comparison = convertEqOperation(ctx);
    }

    /**
     * Only the first and last characters are removed, so the literal "Box A" becomes Box A.
     */
    public void enterExprString(@NotNull AutomationPredicateParser.ExprStringContext ctx) {
      // Drop the surrounding quotes.
      value = ctx.getText().substring(1, ctx.getText().length() - 1);
    }

    @Nullable
    public PackagingBoxFilter getFilter() {
      // A missing part, or an identifier other than CONTAINER, yields null rather than a partial
      // filter.
      if (!CONTAINER.equals(identifier) || comparison == null || value == null) {
        return null;
      }
      return new PackagingBoxFilter(comparison, value);
    }
  }
}
