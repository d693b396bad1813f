package com.selsavio.cordage.plugins.scripting.automation.ui;

import com.selsavio.cordage.plugins.automation.AutomationTrigger;
import com.selsavio.cordage.plugins.scripting.model.AutomationAction;
import com.selsavio.cordage.plugins.scripting.model.AutomationRuleNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides interfaces with the steps UI for a scripting rule.
 */
public interface AutomationRuleStepsUI {

    /**
     * Adds an action card to this rule.
     */
    void addAction(@NotNull AutomationAction action, @Nullable AutomationRuleNode ruleNode);

    /**
     * Adds a trigger card to this rule.
     */
    void addTrigger();

    /**
     * Selects the Trigger in this rule with the given type.
     */
    void selectTrigger(@NotNull AutomationTrigger type);

    /**
     * @return The action editor for the current rule.
     */
    @NotNull
    ActionEditorUI getActionEditorUI();
}
