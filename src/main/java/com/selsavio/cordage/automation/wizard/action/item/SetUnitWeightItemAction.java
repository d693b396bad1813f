/*
 * An item action that carries a checked unit-weight string and, when run, asks the rule builder to
 * set the item property IMPORTED_UNIT_WEIGHT to it.
 */
package com.selsavio.cordage.automation.wizard.action.item;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.plugins.automation.Validation;

import org.jetbrains.annotations.NotNull;

public class SetUnitWeightItemAction extends ItemAction {
  public static final String DISPLAY_NAME = "Unit Weight";

  @NotNull private final String weight;

  public SetUnitWeightItemAction(@NotNull String weight) {
    // The weight is checked once, before the field is assigned; execute does no check of its own.
    Validation.checkIfValidDBWeight(weight, "Invalid item unit weight");
    this.weight = weight;
  }

  public void execute(@NotNull AutomationRuleBuilder wizard) {
    // The raw weight string is passed through unchanged, together with this step's tag.
    wizard.addSetPropertyItemAction("IMPORTED_UNIT_WEIGHT", weight, getTag());
  }

  @NotNull
  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  @Override
  @NotNull
  public String getValue() {
    return weight;
  }
}
