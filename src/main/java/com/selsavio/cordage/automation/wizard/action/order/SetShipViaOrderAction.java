/*
 * An order action that, when run, asks the rule builder to set the order property shipVia to the
 * given string. It stores the value without any check.
 */
package com.selsavio.cordage.automation.wizard.action.order;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;

import org.jetbrains.annotations.NotNull;

public class SetShipViaOrderAction extends OrderAction {
  public static final String DISPLAY_NAME = "Ship Via";

  @NotNull private final String shipVia;

  public SetShipViaOrderAction(@NotNull String shipVia) {
    this.shipVia = shipVia;
  }

  public void execute(@NotNull AutomationRuleBuilder wizard) {
    // The property key is the literal shipVia, sent with this step's tag.
    wizard.addSetPropertyOrderAction("shipVia", shipVia, getTag());
  }

  @NotNull
  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  @Override
  @NotNull
  public String getValue() {
    return shipVia;
  }
}
