package com.selsavio.cordage.plugins.scripting.automation.ui;

import com.selsavio.cordage.plugins.scripting.model.ActionOperation;
import com.selsavio.cordage.plugins.scripting.model.OperationAutomationRuleNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an editor for action operations in the rule editor.
 */
public interface ActionEditorUI {

    /**
     * @return Whether or not this editor is for operations which change orders.
     */
    default boolean isOrderChangeType() { return false; }

    /**
     * @return Whether or not this editor is for operations which change boxes.
     */
    default boolean isBoxChangeType() { return false; }

    /**
     * @return Whether or not this editor is for operations which change items.
     */
    default boolean isItemChangeType() { return false; }

    /**
     * Allows the UI to be updates for the given Operation.
     */
    default void addOperation(@NotNull ActionOperation operation, @Nullable OperationAutomationRuleNode operationAutomationRuleNode) {}
}
