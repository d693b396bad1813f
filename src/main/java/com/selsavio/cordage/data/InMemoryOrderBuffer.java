package com.selsavio.cordage.data;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.orders.ISearchSet;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The order store of the standalone program: orders live in memory, each with its own re-entrant lock.
 */
public class InMemoryOrderBuffer extends CoreOrderBuffer {

    private final Map<Long, Order> orders = new TreeMap<>();
    private final Map<Long, ReentrantLock> locks = new TreeMap<>();
    private long lastTrueId = 0;
    private long lastBoxId = 0;

    /**
     * Stores a new order under the next trueId and posts the new-order notifications.
     *
     * @return the order's trueId
     */
    public long add(@NotNull Order order) {
        long trueId;
        ReentrantLock lock = new ReentrantLock();
        synchronized (this) {
            trueId = ++lastTrueId;
            order.setTrueId(DBInt.of(String.valueOf(trueId)));
            saveBoxes(order);
            order.setBuffer(this);
            order.setLock(lock);
            orders.put(trueId, order);
            locks.put(trueId, lock);
        }
        postNewOrderNotifications(order);
        return trueId;
    }

    @Override
    @Nullable
    public synchronized Order getOrderByPK(long trueid) {
        return orders.get(trueid);
    }

    @Override
    @Nullable
    public Order getAndLockOrderByPk(long id) {
        Order o = getOrderByPK(id);
        return o == null ? null : getAndLockOrder(o);
    }

    @Override
    @Nullable
    public Order getAndLockOrder(@NotNull Order order) {
        lockOf(order).lock();
        return order;
    }

    @Override
    public boolean tryGetOrderLock(@NotNull Order o) {
        return lockOf(o).tryLock();
    }

    @Override
    public void releaseOrderLock(@Nullable Order o) {
        if (o != null && lockOf(o).isHeldByCurrentThread()) {
            saveBoxes(o); // boxes added while the order was locked
            lockOf(o).unlock();
        }
    }

    @Override
    @NotNull
    public synchronized long[] getOrderIds(@NotNull ISearchSet searchSet) {
        return orders.keySet().stream().mapToLong(Long::longValue).toArray();
    }

    @Override
    @Nullable
    public Order getTapeLock(long trueid) {
        return getAndLockOrderByPk(trueid);
    }

    @Override
    public void releaseTapeLock(long trueid) {
        releaseOrderLock(getOrderByPK(trueid));
    }

    /**
     * Gives the order's boxes their order's trueId and, to the new ones, an id of their own, as saving would: box
     * references (SCAN forms) and {@link Order#getBoxByPk} need them.
     */
    private synchronized void saveBoxes(@NotNull Order order) {
        for (OrderBox box : order.getBoxes()) {
            box.setTrueid(DBLong.of(order.getTrueIdLong()));
            if (!box.getPk().isSet()) {
                box.setPk(DBLong.of(++lastBoxId));
            }
        }
    }

    @NotNull
    private synchronized ReentrantLock lockOf(@NotNull Order order) {
        return locks.get(order.getTrueIdLong());
    }
}
