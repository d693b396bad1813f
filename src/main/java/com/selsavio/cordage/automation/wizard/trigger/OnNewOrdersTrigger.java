package com.selsavio.cordage.automation.wizard.trigger;

import com.selsavio.cordage.automation.wizard.AutomationRuleBuilder;
import com.selsavio.cordage.plugins.automation.AutomationTrigger;

import org.jetbrains.annotations.NotNull;

public class OnNewOrdersTrigger extends Trigger {
    /**
     * This method will be called with the Wizard object.
     *
     * @param wizard A reference to the rule builder wizard.
     */
    @Override
    public void execute(@NotNull AutomationRuleBuilder wizard) {
        // New-order rules map to AutomationTrigger.ON_ORDER_IMPORT; the tag held by this command
        // is passed along and may be null.
        wizard.setRuleTrigger(AutomationTrigger.ON_ORDER_IMPORT, getTag());
    }
}
