/*
 * Runs a background loop that takes order ids from a queue shared by all instances. Each order
 * that still has to ship gets every box's tracking number cleared and is passed to the ship
 * handler as shipped. addOrder and clear feed the queue. shutdown sets the stop flag and
 * interrupts a blocked take so the loop can exit. Each order is locked while it is handled and
 * released in finally.
 */
package com.selsavio.cordage.noneship;

import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.shipping.ShipHandlerProvider;
import com.selsavio.cordage.util.MemoryEfficientLinkedBlockingQueue;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Updates orders in the queue for non shippable orders.
 */
public class NoneUpdateThread extends Thread {
    private static Logger log = Logger.getLogger(NoneUpdateThread.class);
    private static Logger trace = Logger.getLogger("trace");

    private boolean stop = false;

    /**
     * The queue is static, so ids added through the static addOrder reach whichever thread
     * instance is running.
     */
    @NotNull
    private static MemoryEfficientLinkedBlockingQueue<Long> noneQueue = new MemoryEfficientLinkedBlockingQueue<>();

    @Override
    public void run() {
        Thread.currentThread().setName(getClass().getSimpleName());
        trace.info("Form Only Update Thread started...");

        // Application shutdown also ends the loop, but it is only checked after each taken id or
        // interruption.
        while(!stop && !ApplicationProvider.getInstance().getApplication().isAppInShutDownState()) {
            long id = -1;
            try {
                id = noneQueue.take();
            } catch (InterruptedException e) {
                // An interrupt from shutdown lands here, and continue re-tests the loop condition.
                continue;
            }
            if(id == -1) continue; // skip the placeholder id

            CoreOrderBuffer buffer = OrderBufferProvider.getInstance().getOrderBuffer();
            Order o = buffer.getAndLockOrderByPk(id);

            try {
                // If an order is no longer shippable, we should ignore it.
                if (o.hasShipped() || !o.hasToShip()) continue;

                // No carrier is contacted; boxes reach handleShippedOrder with their tracking
                // numbers set to UNSET.
                for(OrderBox box : o.getBoxes()) box.setTrackingNumber(DBString.UNSET);

                ShipHandlerProvider.getInstance().getShipHandler().handleShippedOrder(o, false);
            } catch(Exception e) {
                log.error(e, e);
                MessageConsoleProvider.getInstance().getMessageConsole().addMessage(
                        "Shipping Warnings", "None Process Error",
                        "There was an unexpected error while processing an order: " + e);
            } finally {
                // This also runs after the continue above, so skipped orders are unlocked as well.
                buffer.releaseOrderLock(o);
            }
        }
    }

    public static void clear() {
        noneQueue.clear();
    }

    public static void addOrder(long id) {
        noneQueue.add(id);
    }

    public void shutdown() {
        this.stop = true;
        this.interrupt();
    }
}
