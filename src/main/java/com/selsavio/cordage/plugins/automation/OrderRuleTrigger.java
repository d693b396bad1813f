/*
 * Represents the trigger step of an automation rule: it records which AutomationTrigger starts the
 * rule and passes every incoming object unchanged to a single orders output keyed by its node id.
 * load resolves the trigger from the JSON node field and creates the node with the JSON id and
 * optional tag. The trigger is copied onto the node only when getAutomationRuleNode is called, so
 * setTrigger takes effect there.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.plugins.scripting.model.AutomationRuleNode;
import com.selsavio.cordage.plugins.scripting.model.BaseAutomationRuleNode;
import com.selsavio.cordage.plugins.scripting.model.NodeDataFlowReference;
import com.selsavio.cordage.plugins.scripting.model.TriggerAutomationRuleNode;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class OrderRuleTrigger implements AutomationRuleStep
{
    @NotNull
    private AutomationTrigger trigger;

    @NotNull
    private TriggerAutomationRuleNode triggerNode;

    /**
     * Defaults keep both fields non-null before load: trigger NONE and a node from the no-argument
     * constructor.
     */
    public OrderRuleTrigger()
    {
        trigger = AutomationTrigger.NONE;
        triggerNode = new TriggerAutomationRuleNode();
    }

    @Override
    @Nullable
    public String getTag()
    {
        return triggerNode.getTag();
    }

    @Override
    public List<ActionOutput> performOnObjects(@NotNull List<ActionObject> objects)
    {
        List<ActionOutput> output = new ArrayList<>();
        BaseAutomationRuleNode node = (BaseAutomationRuleNode) this.getAutomationRuleNode();
        NodeDataFlowReference ref = new NodeDataFlowReference(node.getId(), NodeDataFlowReference.NodeDataFlowType.ORDERS,
                NodeDataFlowReference.NodeDataFlow.ORDERS);
        // The same list instance is forwarded, so later changes to it show in the output.
        output.add(new ActionOutput(ref, objects));
        return output;
    }

    public void load(@NotNull JSONObject actionNode)
            throws Exception
    {
        // Here the JSON node field names the trigger, while the id field becomes the node id.
        final String id = actionNode.getString("node");
        trigger = AutomationTrigger.getById( id );
        String nodeId = actionNode.getString("id");
        triggerNode = new TriggerAutomationRuleNode(nodeId);
        triggerNode.setTag(actionNode.optString("tag", null));
    }

    @NotNull
    public AutomationTrigger getTrigger()
    {
        return trigger;
    }

    public void setTag(@Nullable String tag)
    {
        triggerNode.setTag(tag);
    }

    public void setTrigger(@NotNull AutomationTrigger trigger)
    {
        this.trigger = trigger;
    }

    @Override
    @NotNull
    public AutomationRuleNode getAutomationRuleNode()
    {
        triggerNode.setTrigger(trigger);
        return triggerNode;
    }
}
