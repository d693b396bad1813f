/*
 * Splits boxes by a predicate: every box of each incoming object whose order is present and still
 * found in the order buffer is wrapped as an ActionOrderBox and placed in the matching or
 * non-matching flow. The predicate is parsed once per call from the inherited expression and
 * applied to the box itself, not to its order.
 */
package com.selsavio.cordage.plugins.automation;

import com.google.common.base.Predicate;
import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.scripting.automation.PredicateParser;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrderRuleBoxFilter extends OrderRuleFilter
{
    @Override
    @NotNull
    public List<ActionOutput> performOnObjects(@NotNull List<ActionObject> objects)
    {
        List<ActionObject>  matchingObjects = new ArrayList<>();
        List<ActionObject>  nonMatchingObjects = new ArrayList<>();

        CoreOrderBuffer ob = OrderBufferProvider.getInstance().getOrderBuffer();

        Predicate boxPredicate = PredicateParser.parse(predicate);
        for (ActionObject object : objects) {
            OrderBox[] boxes = object.getBoxes();
            for (OrderBox box : boxes) {
                Order o = box.getOrder();
                if (o != null) {
                    // The lookup by true id serves only as an existence check; the predicate is
                    // still applied to the unchanged box.
                    o = ob.getOrderByPK( o.getTrueIdLong() );
                    if (o == null) {
                        continue;
                    }

                    ActionOrderBox actionObject = new ActionOrderBox(box);
                    if ( !boxPredicate.apply( box ) )
                    {
                        nonMatchingObjects.add( actionObject );
                    }
                    else
                    {
                        matchingObjects.add(actionObject);
                    }
                }
            }
        }
        return getOutput(matchingObjects, nonMatchingObjects);
    }
}
