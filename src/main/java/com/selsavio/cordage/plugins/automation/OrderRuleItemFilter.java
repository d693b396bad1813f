/*
 * Splits order items by a predicate: every item of each incoming object is wrapped as an
 * ActionOrderItem and routed to the matching or non-matching output of the inherited two-way
 * getOutput. Unlike the order and box filters it neither consults the order buffer nor skips any
 * item, and it applies the parsed predicate directly to the OrderItem.
 */
package com.selsavio.cordage.plugins.automation;

import com.google.common.base.Predicate;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.scripting.automation.PredicateParser;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrderRuleItemFilter extends OrderRuleFilter
{
    @Override
    public List<ActionOutput> performOnObjects(@NotNull List<ActionObject> objects)
    {
        List<ActionObject>  matchingObjects = new ArrayList<>();
        List<ActionObject>  nonMatchingObjects = new ArrayList<>();

        Predicate itemPredicate = PredicateParser.parse(predicate);
        for ( ActionObject object : objects )
        {
            OrderItem[] items = object.getItems();
            for ( OrderItem item : items )
            {
                ActionOrderItem actionObject = new ActionOrderItem(item);
                if ( !itemPredicate.apply(item) )
                {
                    nonMatchingObjects.add(actionObject);
                }
                else
                {
                    matchingObjects.add(actionObject);
                }
            }
        }
        return getOutput(matchingObjects, nonMatchingObjects);
    }
}
