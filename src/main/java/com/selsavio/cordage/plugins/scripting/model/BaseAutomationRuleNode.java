/*
 * Holds the state common to rule nodes: an id, the node-type key, an optional tag and the list of
 * input flow references. Subclasses add their own fields and extend getJSONObject, which writes
 * the type, the id and the first input. The tag is left for subclasses to serialize. Every node
 * offers the same single output, its orders flow.
 */
package com.selsavio.cordage.plugins.scripting.model;

import com.selsavio.cordage.util.CoreUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a node of the automation rule tree. Along with inputs and an id, ever node also
 * outputs a type of flow which can be processed by other nodes.
 */
public abstract class BaseAutomationRuleNode implements AutomationRuleNode {

    static protected final String OUTPUT_OBJECTS_ORDERS = "orders";

    static @NotNull String newId() {
        return CoreUtil.generateUniqueId();
    }

    @NotNull
    protected String id;

    @NotNull
    protected String nodeType;

    @Nullable
    protected String tag;

    @NotNull
    protected List<NodeDataFlowReference> inputDataFlowReferences = new ArrayList<>();

    /**
     * Generates a fresh id; the second constructor keeps an id read back from stored rules, so
     * input references that name it by id still match.
     */
    public BaseAutomationRuleNode(@NotNull String nodeType) {
        this.id = newId();
        this.nodeType = nodeType;
    }

    public BaseAutomationRuleNode(@NotNull String id, @NotNull String nodeType) {
        this.id = id;
        this.nodeType = nodeType;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getNodeType() {
        return nodeType;
    }

    @NotNull
    public List<NodeDataFlowReference> getInputDataFlowReferences() {
        return this.inputDataFlowReferences;
    }

    /**
     * Stores the given list itself, without copying it.
     */
    public void setInputDataFlowReferences(@NotNull List<NodeDataFlowReference> inputDataFlowReferences) {
        this.inputDataFlowReferences = inputDataFlowReferences;
    }

    @NotNull
    public List<NodeDataFlowReference> getOutputReferences() {
        // Builds a new list on each call holding one reference to this node's orders flow; for id
        // "abc" it serializes as "abc.orders".
        List<NodeDataFlowReference> refs = new ArrayList();
        refs.add(new NodeDataFlowReference(id, NodeDataFlowReference.NodeDataFlowType.ORDERS, NodeDataFlowReference.NodeDataFlow.ORDERS));
        return refs;
    }

    @NotNull
    public JSONObject getJSONObject() throws JSONException {
        // Produces e.g. {"node":"action-ship-order","id":"abc","inputs":{"orders":"xyz.orders"}};
        // with no inputs the "inputs" key is absent.
        JSONObject action = new JSONObject();
        action.put("node", nodeType);
        action.put("id", this.id);
        // Only the first input reference is attached.
        Iterator<NodeDataFlowReference> iterator = this.inputDataFlowReferences.iterator();
        if (iterator.hasNext()) {
            NodeDataFlowReference ref = iterator.next();
            action = ref.attachToRuleNode(action);
        }
        return action;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    @Nullable
    public String getTag() {
        return this.tag;
    }
}
