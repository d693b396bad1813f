/*
 * Wraps one operation node of an automation rule. load reads the node type, optional tag, params,
 * id and input references from JSON, resolves the ActionOperation by type and builds the rule
 * node. performOnObjects then locks each referenced order, runs the operation with the parameter
 * map and releases the lock, passing the input objects on as one orders output.
 * getAutomationRuleNode copies the parameter map onto the node each time it is read, so map
 * changes reach the node there. The id-based OrderAction entry points return fixed values and do
 * nothing else.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.scripting.model.ActionOperation;
import com.selsavio.cordage.plugins.scripting.model.AutomationRuleNode;
import com.selsavio.cordage.plugins.scripting.model.BaseAutomationRuleNode;
import com.selsavio.cordage.plugins.scripting.model.NodeDataFlowReference;
import com.selsavio.cordage.plugins.scripting.model.OperationAutomationRuleNode;
import com.selsavio.orders.ISearchSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRuleAction extends OrderAction implements AutomationRuleStep
{
    @NotNull
    private static Logger log   = Logger.getLogger(OrderRuleAction.class);

    @NotNull
    private static Logger trace = Logger.getLogger("trace");

    /**
     * Operation node type, set by the operation constructor or by load and returned by getName.
     */
    @Nullable
    protected String                       name;

    @NotNull
    protected BaseAutomationRuleNode       node;

    /**
     * Parameter values as read from JSON, passed to the operation on each execution; setParameters
     * swaps in the caller's map itself.
     */
    @NotNull
    protected Map<String, Object> parameters = new HashMap<>();

    /**
     * Operation run for each order; performOnObjects needs it set by load or by the operation
     * constructor first.
     */
    @Nullable
    protected ActionOperation action;

    public OrderRuleAction()
    {
    }

    public OrderRuleAction( ActionOperation action)
    {
        this.action = action;
        this.name = action.getNodeType();
    }

    /**
     * Casts the stored value to String: a missing key gives null, and a non-string value such as a
     * JSON number makes the cast throw.
     */
    @Nullable
    public String getParameter( @NotNull String property )
    {
        return (String)parameters.get( property );
    }

    @Nullable
    public String getPropertyParameter()
    {
        return getParameter( "property" );
    }

    @Nullable
    public String getValueParameter()
    {
        return getParameter( "value" );
    }

    /**
     * When the JSON has no tag, getTag falls back to the rule node's tag.
     */
    @Nullable
    private String tag;

    @Override
    @Nullable
    public String getTag()
    {
        return tag != null ? tag : node.getTag();
    }

    /**
     * Expects the keys node, id and params, with tag optional; getString and getJSONObject throw
     * on a missing key. Parameters are added to the current map, so a second load keeps any
     * earlier keys it does not overwrite.
     */
    public void load( @NotNull JSONObject actionNode )
            throws Exception
    {
        name = actionNode.getString( "node" );
        action = ActionOperation.getByNodeType( name );

        tag = actionNode.optString("tag", null);

        JSONObject params = actionNode.getJSONObject( "params" );

        JSONArray names = params.names();
        if (names != null) {
            for (int i=0; i < names.length(); i++) {
                String name = names.getString(i);
                parameters.put( name, params.get( name ) );
            }
        }

        String nodeId = actionNode.getString( "id" );
        node = new OperationAutomationRuleNode( nodeId, name );
        node.setInputDataFlowReferences( NodeDataFlowReference.parse( actionNode ) );
        node.setTag( tag );
    }

    @NotNull
    public Map<String, Object> getParameters()
    {
        return parameters;
    }

    public void setAutomationRuleNode( @NotNull OperationAutomationRuleNode node )
    {
        this.node = node;
    }

    public void setParameters( @NotNull Map<String, Object> parameters )
    {
        this.parameters = parameters;
    }

    /**
     * Objects with no order id, or whose order the buffer does not return, are skipped. The lock
     * is held only while the operation runs, and the finally block releases it even when the
     * operation throws; that failure is logged and the loop moves on. All input objects, skipped
     * ones included, reach the output.
     */
    @Override
    @NotNull
    public List<ActionOutput> performOnObjects(@NotNull List<ActionObject> objects )
    {
        try
        {
            CoreOrderBuffer buffer = OrderBufferProvider.getInstance().getOrderBuffer();
            for ( ActionObject object : objects )
            {
                Long id = object.getOrderId();
                if ( id == null )
                {
                    continue;
                }
                Order o = buffer.getAndLockOrderByPk( id );
                if ( o == null )
                {
                    continue;
                }
                try
                {
                    action.executeWithObject(o, parameters);
                }
                catch( Exception e )
                {
                    log.error( e );
                }
                finally
                {
                    buffer.releaseOrderLock( o );
                }
            }
        }
        catch ( Exception ex )
        {
            log.error( ex, ex );
        }
        return getOutput(objects);
    }

    @NotNull
    protected List<ActionOutput> getOutput(@NotNull List<ActionObject> objects)
    {
        BaseAutomationRuleNode node = (BaseAutomationRuleNode) getAutomationRuleNode();
        return ActionOutput.getSingleOrdersFlowOutput(objects, node.getId());
    }

    /**
     * The cast relies on the node coming from load or setAutomationRuleNode, both of which store
     * an OperationAutomationRuleNode.
     */
    @Override
    @NotNull
    public AutomationRuleNode getAutomationRuleNode()
    {
        ((OperationAutomationRuleNode) this.node).setParameters(parameters);
        return this.node;
    }

    public boolean getFinished()
    {
        return false;
    }

    public long getTotalWork()
    {
        return 0;
    }

    public long getWorkDone()
    {
        return 0;
    }

    public boolean isAutomatic()
    {
        return false;
    }

    public boolean perform()
    {
        return false;
    }

    public void perform( long[] ids )
    {
    }

    @Override
    public boolean performNow( Order order )
    {
        return false;
    }

    @Override
    public boolean canPerform()
    {
        return true;
    }

    @Override
    public ISearchSet getCanPerformSearchSet()
    {
        return null;
    }

    @Override
    public void trigger( AutomationTrigger triggerPoint, long[] ids )
    {
    }

    @Override
    public String getName()
    {
        return name;
    }
}
