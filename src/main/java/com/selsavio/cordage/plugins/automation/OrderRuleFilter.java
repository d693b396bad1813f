/*
 * Implements a predicate step of an automation rule: load stores the predicate expression, tag and
 * node ids from JSON and builds a PredicateAutomationRuleNode, and performOnObjects parses the
 * expression and sorts incoming objects by whether their order satisfies it. Results leave as two
 * outputs keyed by the node id, matching orders first and non-matching second.
 * getAutomationRuleNode writes the current predicate back onto the node, so a setPredicate after
 * load shows up when the node is next read. Subclasses reuse the loading and output logic and
 * apply the predicate to boxes or items instead.
 */
package com.selsavio.cordage.plugins.automation;

import com.google.common.base.Predicate;
import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.scripting.automation.PredicateParser;
import com.selsavio.cordage.plugins.scripting.model.AutomationRuleNode;
import com.selsavio.cordage.plugins.scripting.model.BaseAutomationRuleNode;
import com.selsavio.cordage.plugins.scripting.model.NodeDataFlowReference;
import com.selsavio.cordage.plugins.scripting.model.PredicateAutomationRuleNode;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class OrderRuleFilter implements AutomationRuleStep
{
    /**
     * Expression text parsed by PredicateParser on every performOnObjects call; unset until load
     * or setPredicate.
     */
    @NotNull
    protected String predicate;

    @Nullable
    protected PredicateAutomationRuleNode node;

    @NotNull
    public String getPredicate()
    {
        return predicate;
    }

    /**
     * Tag from JSON; when present it overrides the node's own tag.
     */
    @Nullable
    private String tag;

    @Override
    @Nullable
    public String getTag()
    {
        return tag != null ? tag : node.getTag();
    }

    @Override
    @NotNull
    public List<ActionOutput> performOnObjects(@NotNull List<ActionObject> objects)
    {
        List<ActionObject> matchingObjects = new ArrayList<>();
        List<ActionObject> nonMatchingObjects = new ArrayList<>();

        CoreOrderBuffer ob = OrderBufferProvider.getInstance().getOrderBuffer();

        Predicate orderPredicate = PredicateParser.parse( predicate );
        // Objects lacking an order id, or whose order is not in the buffer, appear in neither
        // output; the original object goes into the chosen list.
        for ( ActionObject object : objects )
        {
            Long id = object.getOrderId();
            if (id == null)
            {
                continue;
            }
            Order o = ob.getOrderByPK( id );
            if (o == null) {
                continue;
            }
            if ( !orderPredicate.apply(o) )
            {
                nonMatchingObjects.add(object);
            }
            else
            {
                matchingObjects.add(object);
            }
        }

        return getOutput(matchingObjects, nonMatchingObjects);
    }

    /**
     * Output order is fixed: index 0 carries matching orders and index 1 non-matching, both tagged
     * with this node's id. Either list may be empty.
     */
    @NotNull
    protected List<ActionOutput> getOutput(@NotNull List<ActionObject> matchingObjects, @NotNull List<ActionObject> nonMatchingObjects)
    {
        List<ActionOutput> output = new ArrayList<>();
        BaseAutomationRuleNode node = (BaseAutomationRuleNode) getAutomationRuleNode();

        NodeDataFlowReference refMatchingOrders = new NodeDataFlowReference(
                node.getId(),
                NodeDataFlowReference.NodeDataFlowType.ORDERS,
                NodeDataFlowReference.NodeDataFlow.MATCHING_ORDERS
        );
        NodeDataFlowReference refNonMatchingOrders = new NodeDataFlowReference(
                node.getId(),
                NodeDataFlowReference.NodeDataFlowType.ORDERS,
                NodeDataFlowReference.NodeDataFlow.NON_MATCHING_ORDERS
        );
        output.add(new ActionOutput(refMatchingOrders, matchingObjects));
        output.add(new ActionOutput(refNonMatchingOrders, nonMatchingObjects));
        return output;
    }

    @Override
    public void load(@NotNull JSONObject actionNode)
            throws Exception
    {
        predicate = actionNode.getString("predicate");
        tag = actionNode.optString("tag", null);

        // The node keeps the JSON node type alongside the predicate; id, node and predicate are
        // required keys and getString throws without them.
        this.node = new PredicateAutomationRuleNode(actionNode.getString("id"),
                predicate, actionNode.getString("node"));
        this.node.setInputDataFlowReferences(NodeDataFlowReference.parse(actionNode));
        this.node.setTag(tag);
    }

    @Override
    @NotNull
    public AutomationRuleNode getAutomationRuleNode()
    {
        this.node.setPredicate(predicate);
        return this.node;
    }

    public void setAutomationRuleNode( @NotNull PredicateAutomationRuleNode node )
    {
        this.node = node;
    }

    public void setPredicate(@NotNull String predicate)
    {
        this.predicate = predicate;
    }
}
