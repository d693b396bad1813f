/*
 * Contract for a step of an automation rule: it writes itself to JSON, reports the data flows it
 * offers to later steps, and adds itself to the rule-steps editor.
 */
package com.selsavio.cordage.plugins.scripting.model;

import com.selsavio.cordage.plugins.scripting.automation.ui.AutomationRuleStepsUI;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of an automation rule.
 */
public interface AutomationRuleNode {

    @NotNull
    JSONObject getJSONObject() throws JSONException;

    @NotNull
    List<NodeDataFlowReference> getOutputReferences();

    void addToUI(@NotNull AutomationRuleStepsUI ruleStepsComposite);
}
