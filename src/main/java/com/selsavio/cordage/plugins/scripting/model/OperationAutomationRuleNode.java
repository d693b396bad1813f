/*
 * A rule node for one ActionOperation together with its parameter map. It serializes as the base
 * node JSON plus "params" and an optional "tag". When the rule editor is rebuilt, it places itself
 * in an action card of the matching group, reusing the current card when its group fits.
 * setParameters has to run before getJSONObject, which reads the map.
 */
package com.selsavio.cordage.plugins.scripting.model;

import com.selsavio.cordage.plugins.scripting.automation.ui.ActionEditorUI;
import com.selsavio.cordage.plugins.scripting.automation.ui.AutomationRuleStepsUI;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationAutomationRuleNode extends BaseAutomationRuleNode {

    public OperationAutomationRuleNode(@NotNull String nodeType) {
        super(nodeType);
    }

    public OperationAutomationRuleNode(@NotNull String id, @NotNull String nodeType) {
        super(id, nodeType);
    }

    /**
     * Generates a new id and keeps only the operation's node-type key; addToUI recovers the
     * operation by comparing against that key.
     */
    public OperationAutomationRuleNode(@NotNull ActionOperation actionOperation) {
        super(actionOperation.getNodeType());
    }

    @NotNull
    private Map<String, Object> parameters;

    @NotNull
    public JSONObject getJSONObject() throws JSONException {
        // Example result:
        // {"node":"action-move-order-to","id":"abc","params":{"folder":"Archived"},"tag":"t"},
        // where the tag key appears only when a tag is set.
        JSONObject action = super.getJSONObject();
        JSONObject params = new JSONObject();
        for (Map.Entry<String, Object> param : this.parameters.entrySet()) {
            params.put(param.getKey(), param.getValue());
        }
        action.put("params", params);
        if (this.tag != null) {
            action.put("tag", this.tag);
        }
        return action;
    }

    @NotNull
    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(@NotNull Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    @Override
    public void addToUI(@NotNull AutomationRuleStepsUI ruleStepsComposite) {
        // Each branch keeps the current editor when its group matches the operation, and otherwise
        // adds a card of that group first. So consecutive order operations share one card, while
        // an item operation that follows them opens a new card. A node type matching none of the
        // branches leaves the UI unchanged.
        ActionEditorUI changeActionEditor = ruleStepsComposite.getActionEditorUI();
        if (nodeType.equals(ActionOperation.BOX_UPDATE.getNodeType())) {
            if (!changeActionEditor.isBoxChangeType()) {
                changeActionEditor = addActionEditor(ruleStepsComposite, AutomationAction.CHANGE_BOXES);
            }
            changeActionEditor.addOperation(ActionOperation.BOX_UPDATE, this);
        } else if (nodeType.equals(ActionOperation.ITEM_UPDATE.getNodeType())) {
            if (!changeActionEditor.isItemChangeType()) {
                changeActionEditor = addActionEditor(ruleStepsComposite, AutomationAction.CHANGE_ITEMS);
            }
            changeActionEditor.addOperation(ActionOperation.ITEM_UPDATE, this);
        } else if (nodeType.equals(ActionOperation.UPDATE.getNodeType())) {
            if (!changeActionEditor.isOrderChangeType()) {
                changeActionEditor = addActionEditor(ruleStepsComposite, AutomationAction.CHANGE_ORDERS);
            }
            changeActionEditor.addOperation(ActionOperation.UPDATE, this);
        } else if (nodeType.equals(ActionOperation.MOVE_TO.getNodeType())) {
            if (!changeActionEditor.isOrderChangeType()) {
                changeActionEditor = addActionEditor(ruleStepsComposite, AutomationAction.CHANGE_ORDERS);
            }
            changeActionEditor.addOperation(ActionOperation.MOVE_TO, this);
        } else if (nodeType.equals(ActionOperation.MOVE_ITEM_TO.getNodeType())) {
            if (!changeActionEditor.isItemChangeType()) {
                changeActionEditor = addActionEditor(ruleStepsComposite, AutomationAction.CHANGE_ITEMS);
            }
            changeActionEditor.addOperation(ActionOperation.MOVE_ITEM_TO, this);
        } else if (nodeType.equals(ActionOperation.SHIP.getNodeType())) {
            if (!changeActionEditor.isOrderChangeType()) {
                changeActionEditor = addActionEditor(ruleStepsComposite, AutomationAction.CHANGE_ORDERS);
            }
            changeActionEditor.addOperation(ActionOperation.SHIP, this);
        } else if (nodeType.equals(ActionOperation.ADD_BOX.getNodeType())) {
            if (!changeActionEditor.isOrderChangeType()) {
                changeActionEditor = addActionEditor(ruleStepsComposite, AutomationAction.CHANGE_ORDERS);
            }
            changeActionEditor.addOperation(ActionOperation.ADD_BOX, this);
        }
    }

    /**
     * Adds a card of the given action group carrying this node, then returns whatever editor the
     * steps UI reports afterwards; addToUI hands the operation to that editor.
     */
    @NotNull
    ActionEditorUI addActionEditor(@NotNull AutomationRuleStepsUI ruleStepsComposite, @NotNull AutomationAction automationAction) {
        ruleStepsComposite.addAction(automationAction, this);
        return ruleStepsComposite.getActionEditorUI();
    }
}
