/*
 * Abstract base for actions that run against orders identified by id arrays; startManually
 * forwards the ids unchanged to perform, while subclasses define single-order, triggered and
 * eligibility behaviour.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.orders.Order;
import com.selsavio.orders.ISearchSet;

import org.jetbrains.annotations.Nullable;

public abstract class OrderAction extends Action
{

    public void startManually( long[] ids )
    {
        perform( ids );
    }

    public abstract void perform( long[] ids );

    public abstract boolean performNow( Order order );

    public abstract boolean canPerform();

    @Nullable
    public abstract ISearchSet getCanPerformSearchSet();

    public abstract void trigger( AutomationTrigger triggerPoint, long[] ids );
}
