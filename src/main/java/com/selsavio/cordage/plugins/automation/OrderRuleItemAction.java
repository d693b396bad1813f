/*
 * Runs the operation on every order item of each incoming object, one at a time. Items without a
 * box, or whose box has no order, are skipped; otherwise the order is locked through the buffer
 * for the duration of the call and released in a finally block. A failing operation is logged
 * without stopping the loop, and the inherited single orders output passes the input objects
 * through unchanged.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.scripting.model.ActionOperation;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class OrderRuleItemAction extends OrderRuleAction
{

    private static Logger log   = Logger.getLogger(OrderRuleBoxAction.class);
    private static Logger trace = Logger.getLogger("trace");

    public OrderRuleItemAction()
    {
    }

    public OrderRuleItemAction(@NotNull ActionOperation action)
    {
        super(action);
    }

    @Override
    @NotNull
    public List<ActionOutput> performOnObjects(@NotNull List<ActionObject> objects )
    {
        CoreOrderBuffer ob = OrderBufferProvider.getInstance().getOrderBuffer();

        for (ActionObject object : objects)
        {
            OrderItem[] items = object.getItems();

            for (OrderItem item : items)
            {
                OrderBox box = item.getBox();
                if (box != null)
                {
                    Order o = box.getOrder();
                    if (o != null)
                    {
                        // Lock and release both use the order the buffer returns, so the instance
                        // unlocked is the one that was locked.
                        o = ob.getAndLockOrder(o);
                        try
                        {
                            action.executeWithObject( item, parameters );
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
            }
        }

        return getOutput(objects);
    }
}
