/*
 * Saves a PDF shipping document for each order id in a print set into one folder, on whatever
 * thread runs it. For each id, run takes the order from the shared order buffer with a lock, hands
 * it to CorePrintHandler.saveShippingDocument, and releases the lock in a finally block. A failure
 * on one order is logged and posted to the message console, and the loop goes on to the next id.
 */
package com.selsavio.cordage.printing;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.MessageConsoleProvider;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A thread to handle printing jobs: saves the shipping document of each order of its print set into the folder
 * that stands for the printer.
 */
public class CorePrintJobThread implements Runnable {
    private static Logger log = Logger.getLogger(CorePrintJobThread.class);

    @NotNull
    private final long[] printSet;
    @Nullable
    private final String folder;

    /**
     * An empty print set makes run a no-op.
     */
    public CorePrintJobThread() {
        this(new long[0], null);
    }

    public CorePrintJobThread(@NotNull long[] printSet, @Nullable String folder) {
        this.printSet = printSet;
        this.folder = folder;
    }

    @Override
    public void run() {
        CoreOrderBuffer buffer = OrderBufferProvider.getInstance().getOrderBuffer();
        for (long id : printSet) {
            Order order = buffer.getAndLockOrderByPk(id);
            try {
                CorePrintHandler.saveShippingDocument(order, folder);
            } catch (Exception e) {
                log.error(e, e);
                MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", "Print Error", e.getMessage(), true);
            } finally {
                // Runs whether the save succeeded or threw, so one failing order never leaves the
                // order locked.
                buffer.releaseOrderLock(order);
            }
        }
    }
}
