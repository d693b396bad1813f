/*
 * Runs a background worker that drains a static queue of order ids shared by every instance;
 * addOrder enqueues an id and clear empties the queue. For each id it locks the order and skips it
 * if it is missing, already shipped or not due to ship. Otherwise it runs the postage warning and,
 * if shipping is confirmed, ships the order and hands it to the ship handler as shipped or void.
 * Shipping-done is reported and the lock released on every path. shutdown sets the stop flag and
 * interrupts the blocking wait.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.shipping.ShipHandlerProvider;
import com.selsavio.cordage.util.MemoryEfficientLinkedBlockingQueue;
import com.selsavio.cordage.util.MessageConsoleProvider;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class USPSUpdateThread extends Thread
{
    private static Logger log = Logger.getLogger(USPSUpdateThread.class);
    private static Logger trace = Logger.getLogger("trace");
    /**
     * Set by shutdown; checked on each loop pass and after an interrupted wait.
     */
    private boolean stop = false;
    private final ShippingModule module;

    @NotNull
    private static MemoryEfficientLinkedBlockingQueue<Long> uspsQueue = new MemoryEfficientLinkedBlockingQueue<>();

    public USPSUpdateThread(ShippingModule module)
    {
        super();
        this.module = module;
    }

    @Override
    public void run()
    {
        Thread.currentThread().setName(this.getClass().getSimpleName());
        trace.info("USPS Update Thread started...");
        CoreOrderBuffer buffer = OrderBufferProvider.getInstance().getOrderBuffer();

        while (!stop)
        {
            // -1 marks that take was interrupted without a shutdown, so the loop goes back to
            // waiting.
            long id = -1L;
            try
            {
                id = uspsQueue.take();
            }
            catch (InterruptedException e)
            {
                ///Fall through ... Below check stops the loop if it was actually a controlled shutdown.
                if (stop)
                    return;
            }

            //Somehow we didn't get an order id to work with....
            if (id == -1L)
                continue;
            // The finally block below releases this lock on every path, including the early
            // continue, because continue inside a try still runs its finally.
            Order order = buffer.getAndLockOrderByPk(id);

            try
            {

                if (order == null || order.hasShipped() || !order.hasToShip())
                    continue;

                CoreUspsWarningForPostageShipments warningAboutPostageShipments = UspsWarningForPostageShipmentsFactoryProvider.getInstance().
                        getUspsWarningForPostageShipmentsFactory().makeUspsWarningForPostageShipments();
                warningAboutPostageShipments.run(order);

                // When shipping is not confirmed the order is left unshipped and only its lock is
                // released.
                if (warningAboutPostageShipments.isShipConfirmed())
                {
                    //Report what we are doing.
                    module.getShippingModuleUIProvider().reportShippingActivity(order);
                    try
                    {
                        // A fresh shipper is used for each order. A false result voids the order
                        // instead of marking it shipped.
                        if (new USPSShipper().ship(order))
                        {
                            ShipHandlerProvider.getInstance().getShipHandler().handleShippedOrder(order, module.isTestMode());
                        }
                        else
                        {
                            //We can not ship!
                            ShipHandlerProvider.getInstance().getShipHandler().handleVoidOrder(order);
                        }
                    }
                    finally
                    {
                        //Always report!
                        module.getShippingModuleUIProvider().reportShippingDone(order.getTrueIdLong());
                    }
                }
            }
            catch (Exception e)
            {
                //Catch ALL the errors!
                log.error(e, e);
                // Exceptions are posted to the "Shipping Warnings" console and do not end the
                // thread.
                MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings",
                        "USPS Process Error", "There was an unexpected error while processing an order: " + e);
            }
            finally
            {
                //Always release those locks!
                buffer.releaseOrderLock(order);
            }
        }
    }

    public static void clear()
    {
        uspsQueue.clear();
    }

    public static void addOrder(long id)
    {
        // The queue is static, so an id added here is taken by whichever running instance reaches
        // it first.
        uspsQueue.add(id);
    }

    public void shutdown()
    {
        stop = true;
        // The interrupt wakes a thread blocked in take so that it sees the stop flag and returns.
        interrupt();
    }

}
