/*
 * Shared buffer for looking up and locking orders by primary key, plus a static helper that
 * announces new orders. The singleton is created lazily under the class lock. In the code shown,
 * the lookup and lock methods return null, the given order, true or an empty array without keeping
 * any state, and the release methods do nothing.
 */
package com.selsavio.cordage.data;

import com.google.common.base.Preconditions;
import com.selsavio.cordage.model.ModelBuffer;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.orders.Order;
import com.selsavio.orders.ISearchSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreOrderBuffer extends ModelBuffer {

    @Nullable protected static CoreOrderBuffer instance = null;

    @NotNull
    public static CoreOrderBuffer getInstance() {
        if (instance == null) {
            synchronized (CoreOrderBuffer.class) {
                if (instance == null) {
                    instance = new CoreOrderBuffer();
                }
            }
        }
        return instance;
    }

    @Nullable
    public Order getAndLockOrderByPk(long id) {
        return null;
    }

    @Nullable
    public Order getAndLockOrder(@NotNull Order order) {
        return order;
    }

    public boolean tryGetOrderLock(@NotNull Order o) {
        return true;
    }

    public void releaseOrderLock(@Nullable Order o) {
    }

    @Nullable
    public Order getOrderByPK(long trueid) {
        return null;
    }

    @NotNull
    public long[] getOrderIds(@NotNull ISearchSet searchSet) {
        return new long[0];
    }

    @Nullable
    public Order getTapeLock(long trueid) {
        return null;
    }

    public void releaseTapeLock(long trueid) {
    }

    public static void postNewOrderNotifications(@NotNull Order order) {
        // The true id is the notification payload, so an order whose id is unset fails with
        // IllegalArgumentException before anything is posted.
        Preconditions.checkArgument(order.getTrueId().isSet());
        long id = order.getTrueIdLong();
        // Each new order posts the any-namespace notification first, then exactly one of the
        // default or shadow notifications, depending on the order's namespace; every payload is a
        // one-element array holding the id.
        NotificationCenter.defaultCenter().postNotification("NewOrdersInAnyNamespaceNotification", new long[]{id});
        if (order.isDefaultNamespace()) {
            NotificationCenter.defaultCenter().postNotification("NewOrdersInDefaultNamespaceNotification", new long[]{id});
        } else {
            NotificationCenter.defaultCenter().postNotification("NewOrdersInShadowNamespaceNotification", new long[]{id});
        }
    }
}
