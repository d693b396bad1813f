/*
 * An order action that, when run, asks the rule builder to set the order property shipType to the
 * given string. Unlike the unit-weight action, it stores the value without any check.
 */
package com.selsavio.cordage.automation.wizard.action.order;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;

import org.jetbrains.annotations.NotNull;

public class SetShipTypeOrderAction extends OrderAction {
  public static final String DISPLAY_NAME = "Ship Type";

  @NotNull private final String shipType;

  public SetShipTypeOrderAction(@NotNull String shipType) {
    this.shipType = shipType;
  }

  public void execute(@NotNull AutomationRuleBuilder wizard) {
    // The property key is the literal shipType, sent with this step's tag.
    wizard.addSetPropertyOrderAction("shipType", shipType, getTag());
  }

  @NotNull
  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  @Override
  @NotNull
  public String getValue() {
    return shipType;
  }
}
