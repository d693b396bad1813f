/*
 * Variant of the rule action that runs the operation on each box of each incoming object rather
 * than on the order itself. Before each box it locks the box's order in the shared buffer and
 * releases it in a finally block, logging any operation failure and moving on. Output is the
 * inherited single orders flow built from the unchanged input objects.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.scripting.model.ActionOperation;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class OrderRuleBoxAction extends OrderRuleAction
{

    private static Logger log   = Logger.getLogger(OrderRuleBoxAction.class);
    private static Logger trace = Logger.getLogger("trace");

    public OrderRuleBoxAction()
    {
    }

    public OrderRuleBoxAction(@NotNull ActionOperation action)
    {
        super(action);
    }

    @Override
    @NotNull
    public List<ActionOutput> performOnObjects(@NotNull List<ActionObject> objects)
    {
        CoreOrderBuffer ob = OrderBufferProvider.getInstance().getOrderBuffer();

        for (ActionObject object : objects) {
            OrderBox[] boxes = object.getBoxes();
            for (OrderBox box : boxes) {

                Order o = box.getOrder();
                // The order returned by the buffer, not the box's own reference, is the one later
                // released.
                o = ob.getAndLockOrder(o);
                try {
                    action.executeWithObject( box, parameters );
                }
                catch (Exception e)
                {
                    log.error( e );
                }
                finally
                {
                    ob.releaseOrderLock( o );
                }
            }
        }
        return getOutput(objects);
    }
}
