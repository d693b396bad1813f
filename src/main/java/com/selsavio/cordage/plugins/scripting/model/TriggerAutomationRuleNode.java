/*
 * The first step of an automation rule. The node type tracks the chosen trigger's id, so the saved
 * JSON names the trigger, and the node shows that trigger selected in the rule's UI.
 */
package com.selsavio.cordage.plugins.scripting.model;

import com.selsavio.cordage.plugins.automation.AutomationTrigger;
import com.selsavio.cordage.plugins.scripting.automation.ui.AutomationRuleStepsUI;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first node of a rule: its type is the id of the trigger that starts the rule.
 */
public class TriggerAutomationRuleNode extends BaseAutomationRuleNode {

    /**
     * NONE until setTrigger, matching the NONE type both constructors give the node.
     */
    @NotNull
    private AutomationTrigger trigger = AutomationTrigger.NONE;

    public TriggerAutomationRuleNode() {
        super(AutomationTrigger.NONE.id);
    }

    public TriggerAutomationRuleNode(@NotNull String id) {
        super(id, AutomationTrigger.NONE.id);
    }

    public void setTrigger(@NotNull AutomationTrigger trigger) {
        this.trigger = trigger;
        // Keeps the serialized node type equal to the trigger's id; setting only the field would
        // leave the old type in the JSON.
        this.nodeType = trigger.id;
    }

    @NotNull
    public JSONObject getJSONObject() throws JSONException {
        JSONObject node = super.getJSONObject();
        if (this.tag != null) {
            node.put("tag", this.tag);
        }
        return node;
    }

    @Override
    public void addToUI(@NotNull AutomationRuleStepsUI ruleStepsComposite) {
        // The trigger row is added first so that there is something to select.
        ruleStepsComposite.addTrigger();
        ruleStepsComposite.selectTrigger(trigger);
    }
}
