/*
 * A filter step of an automation rule. It holds an optional predicate text and declares two order
 * outputs from the node's id, one for matching and one for non-matching orders. It adds the
 * predicate and any tag to the node's JSON, and places in the rule's UI a filter action chosen by
 * its node type.
 */
package com.selsavio.cordage.plugins.scripting.model;

import com.selsavio.cordage.plugins.scripting.automation.ui.AutomationRuleStepsUI;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A filter node: passes on the orders its predicate matches, and apart those it doesn't.
 */
public class PredicateAutomationRuleNode extends BaseAutomationRuleNode {

    /**
     * Null until set; a node made with the type-only constructor starts without one.
     */
    @Nullable
    private String predicate;

    public PredicateAutomationRuleNode(@NotNull String nodeType) {
        super(nodeType);
    }

    public PredicateAutomationRuleNode(@NotNull String id, @Nullable String predicate, @NotNull String nodeType) {
        super(id, nodeType);
        this.predicate = predicate;
    }

    public void setPredicate(@Nullable String predicate) {
        this.predicate = predicate;
    }

    @Override
    @NotNull
    public List<NodeDataFlowReference> getOutputReferences() {
        // Matching orders come first and the rest second. Other nodes pick one by its flow value.
        List<NodeDataFlowReference> refs = new ArrayList<>();
        refs.add(new NodeDataFlowReference(id, NodeDataFlowReference.NodeDataFlowType.ORDERS, NodeDataFlowReference.NodeDataFlow.MATCHING_ORDERS));
        refs.add(new NodeDataFlowReference(id, NodeDataFlowReference.NodeDataFlowType.ORDERS, NodeDataFlowReference.NodeDataFlow.NON_MATCHING_ORDERS));
        return refs;
    }

    @NotNull
    public JSONObject getJSONObject() throws JSONException {
        JSONObject filter = super.getJSONObject();
        // org.json removes the key when the value is null, so a node without a predicate is saved
        // with no "predicate" key.
        filter.put("predicate", this.predicate);
        if (this.tag != null) {
            filter.put("tag", this.tag);
        }
        return filter;
    }

    @Override
    public void addToUI(@NotNull AutomationRuleStepsUI ruleStepsComposite) {
        // Only "filter-boxes" and "filter-items" have their own actions. Any other type, an
        // unknown one included, adds an order filter.
        if (nodeType.equals("filter-boxes")) {
            ruleStepsComposite.addAction(AutomationAction.FILTER_BOXES, this);
        } else if (nodeType.equals("filter-items")) {
            ruleStepsComposite.addAction(AutomationAction.FILTER_ITEMS, this);
        } else {
            ruleStepsComposite.addAction(AutomationAction.FILTER_ORDERS, this);
        }
    }
}
