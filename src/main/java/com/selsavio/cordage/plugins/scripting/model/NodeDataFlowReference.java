/*
 * Models a link from a rule node's input to another node's output flow and converts it to and from
 * rule JSON. Links are kept in an "inputs" object whose keys are data-flow type names and whose
 * values are "<nodeId>.<flowName>" strings. attachToRuleNode writes one entry and parse reads them
 * all back. Both nested enums return null for unknown names, and parse turns that null into an
 * exception.
 */
package com.selsavio.cordage.plugins.scripting.model;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an input reference to another node in the data flow of the rule.
 */
public class NodeDataFlowReference {

    /**
     * The type string is the key inside "inputs", so with one constant a node holds at most one
     * input entry.
     */
    public enum NodeDataFlowType {

        ORDERS("orders");
        ;

        @NotNull
        private String type;

        NodeDataFlowType(@NotNull String type) {
            this.type = type;
        }

        @Nullable
        public static NodeDataFlowType getByTypeName(@NotNull String typeName) {
            for (NodeDataFlowType value : NodeDataFlowType.values()) {
                if (value.type.equals(typeName)) {
                    return value;
                }
            }
            return null;
        }

        @NotNull
        public String getType() {
            return type;
        }
    }

    /**
     * The flow name is the part after the last dot of a reference string. No flow name contains a
     * dot, so the split in parse is never ambiguous.
     */
    public enum NodeDataFlow {

        ORDERS("orders"),
        MATCHING_ORDERS("matching-orders"),
        NON_MATCHING_ORDERS("non-matching-orders");
        ;

        @NotNull
        private String flowName;

        NodeDataFlow(@NotNull String flowName) {
            this.flowName = flowName;
        }

        @Nullable
        public static NodeDataFlow getByFlowName(@NotNull String flowName) {
            for (NodeDataFlow value: NodeDataFlow.values()) {
                if (value.flowName.equals(flowName)) {
                    return value;
                }
            }
            return null;
        }

        @NotNull
        public String getFlowName() {
            return flowName;
        }
    }

    @NotNull
    private String nodeId;

    @NotNull
    private NodeDataFlowType dataFlowType;

    @NotNull
    private NodeDataFlow flow;

    public NodeDataFlowReference(@NotNull String nodeId, @NotNull NodeDataFlowType flowType, @NotNull NodeDataFlow dataFlow) {
        this.nodeId = nodeId;
        this.dataFlowType = flowType;
        this.flow = dataFlow;
    }

    @NotNull
    public String getNodeId() {
        return nodeId;
    }

    @NotNull
    public NodeDataFlowType getDataFlowType() {
        return dataFlowType;
    }

    @NotNull
    public NodeDataFlow getDataFlow() {
        return flow;
    }

    /**
     * Attaches this flow reference to the given rule node. Every rule node may have inputs which reference
     * another rule node's outputs.
     */
    @NotNull
    public JSONObject attachToRuleNode(@NotNull JSONObject ruleNode) throws JSONException {
        // These Guava checks throw NullPointerException before anything is written to the JSON.
        Preconditions.checkNotNull(nodeId);
        Preconditions.checkNotNull(dataFlowType);
        Preconditions.checkNotNull(flow);

        // Reuses an existing "inputs" object so that its other entries are kept, but an entry of
        // the same type is overwritten. The given object is changed in place and returned.
        JSONObject inputs = ruleNode.optJSONObject("inputs");
        if (inputs == null) {
            inputs = new JSONObject();
            ruleNode.put("inputs", inputs);
        }
        // E.g. node id "n1" with MATCHING_ORDERS writes "orders": "n1.matching-orders".
        inputs.put(dataFlowType.type, String.format("%s.%s", nodeId, flow.flowName));
        return ruleNode;
    }

    @NotNull
    public static List<NodeDataFlowReference> parse(@NotNull JSONObject actionNode) throws Exception {
        List<NodeDataFlowReference> references = new ArrayList<>();
        JSONObject inputs = getInputJSONObjectSafely(actionNode);
        JSONArray types = inputs.names();
        // JSONObject.names returns null for an empty object, so a node without inputs gives an
        // empty list rather than an error.
        if (types == null) {
            // No inputs
            return references;
        }

        for (int i = 0; i < types.length(); i++) {
            String typeName = types.getString(i);
            NodeDataFlowType flowType = NodeDataFlowType.getByTypeName(typeName);
            if (flowType == null) {
                // An unknown type, a missing dot or an unknown flow aborts the whole parse with a
                // plain Exception, and references already collected are lost.
                throw new Exception(String.format("Unsupported data flow type : %s", typeName));
            }
            String dataFlowString = inputs.getString(typeName); // "node_id.orders"
            // Splitting at the last dot keeps a dotted node id intact: "a.b.non-matching-orders"
            // gives id "a.b" and flow "non-matching-orders".
            int splitIndex = dataFlowString.lastIndexOf(".");
            if (splitIndex == -1) {
                throw new Exception(String.format("Unsupported data flow reference format : %s", dataFlowString));
            }
            String nodeId = dataFlowString.substring(0, splitIndex);
            String dataFlowName = dataFlowString.substring(splitIndex + 1);
            NodeDataFlow dataFlow = NodeDataFlow.getByFlowName(dataFlowName);
            if (dataFlow == null) {
                throw new Exception(String.format("Unsupported data flow : %s", dataFlowName));
            }
            references.add(new NodeDataFlowReference(nodeId, flowType, dataFlow));
        }

        return references;
    }

    /**
     * Accepts both stored shapes of "inputs". An object is returned as is; an array becomes an
     * object whose orders entry is the array's first element, and later elements are dropped.
     * Missing inputs give an empty object.
     */
    @NotNull
    private static JSONObject getInputJSONObjectSafely(@NotNull JSONObject actionNode) throws JSONException {
        // Originally, inputs was an JSONArray. Now it's a JSONObject.
        JSONObject inputs = actionNode.optJSONObject("inputs");
        if (inputs == null) {
            JSONArray inputsArray = actionNode.optJSONArray("inputs");
            inputs = new JSONObject();
            if (inputsArray != null && inputsArray.length() > 0) {
                inputs.put(NodeDataFlowType.ORDERS.getType(), inputsArray.getString(0));
            }
        }
        return inputs;
    }
}
