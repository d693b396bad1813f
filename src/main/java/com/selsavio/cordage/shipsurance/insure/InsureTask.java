/*
 * Insures queued orders box by box in the background. Callers queue order ids with addOrder or
 * addOrders, and call then drains the queue one order at a time. For each order it locks the order
 * in the shared order buffer, sends every box to the insurance object and counts the successes.
 * Per-order counters are reset for each order and added into the task totals. At the end the
 * totals go either back to the insurance object or into a console message.
 */
package com.selsavio.cordage.shipsurance.insure;

import com.selsavio.cordage.base.BackgroundTask;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.shipsurance.ShipsuranceInsurance;
import com.selsavio.cordage.util.ActivityDisplayManager;
import com.selsavio.cordage.util.ActivityHandle;
import com.selsavio.cordage.util.MessageConsoleProvider;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class InsureTask extends BackgroundTask {
    private Logger log = Logger.getLogger(InsureTask.class);
    private static final Logger trace = Logger.getLogger("trace");
    /**
     * Queue of order primary keys, wrapped as a synchronized list because addOrder may add to it
     * while call is removing from it.
     */
    private List<Long> orderTrueIds;
    private int insuredOrders;
    private int insuredBoxes;
    /**
     * Counts for the order being insured right now; insureNextOrder resets them before each order
     * and adds them into insuredOrders and insuredBoxes afterwards.
     */
    private int localInsuredOrders;
    private int localInsuredBoxes;
    private ShipsuranceInsurance insurance;
    private boolean processedInQueue;

    public InsureTask(ShipsuranceInsurance insurance, boolean processedInQueue) {
        super("Insurance");
        this.insurance = insurance;
        this.orderTrueIds = Collections.synchronizedList(new LinkedList<Long>());
        this.processedInQueue = processedInQueue;
    }

    @NotNull
    @Override
    public String getWorkTask() {
        return "Insuring items with " + insurance.getInsuranceType();
    }

    @Override
    public Object call() throws Exception {
        insuredBoxes = 0;
        insuredOrders = 0;
        // The size is read again on each pass, so ids queued during the run are handled in the
        // same run, and totalWork is reset to the remaining queue length each time.
        while (orderTrueIds.size() > 0) {
            totalWork = orderTrueIds.size();
            insureNextOrder();
            workDone++;
            Thread.yield();
        }
        // Queued runs hand the totals to the insurance object; otherwise a console message is
        // added only when at least one order was insured.
        if (processedInQueue) {
            insurance.recentlyInsured(getInsuredOrders(), getInsuredBoxes());
        } else if (getInsuredOrders() > 0){
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", insurance.getInsuranceType(), getInsuranceResult());
        }
        return null;
    }

    /**
     * Synchronized on the task, as addOrder is, so taking the head id and updating the totals
     * cannot interleave with queuing new ids.
     */
    private synchronized void insureNextOrder() {
        Long orderTrueId = orderTrueIds.remove(0);
        localInsuredBoxes = 0;
        localInsuredOrders = 0;
        insureOrder(orderTrueId);
        insuredBoxes += localInsuredBoxes;
        insuredOrders += localInsuredOrders;
    }

    private void insureOrder(Long orderTrueId) {
        Order order = OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(orderTrueId);
        // Test-mode orders get a console note and are skipped without locking or counting.
        if (order.isTestMode()) {
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", insurance.getInsuranceType(), MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(order, "skipped because it was shipped in test mode"));
            return;
        }
        order = OrderBufferProvider.getInstance().getOrderBuffer().getAndLockOrder(order);
        // A null result means the lock was not obtained, so the order is skipped and not counted.
        if (order == null) return;

        try {
            trace.info("Insuring order: " + order);
            ActivityHandle activityHandle = ActivityDisplayManager.getInstance().registerActivityStart(ActivityDisplayManager.ActivityType.SHIPPING, "Insuring order " + orderTrueId + ".");

            try {
                insureOrderBoxes(order);
            } finally {
                activityHandle.finish();
            }
        } finally {
            // Released in finally so that an exception while insuring boxes still frees the order
            // lock; the inner finally closes the activity handle before this runs.
            OrderBufferProvider.getInstance().getOrderBuffer().releaseOrderLock(order);
        }
    }

    private void insureOrderBoxes(Order order) {
        for (OrderBox box : order.getBoxes()) {
            boolean success = insurance.insureOrderBox(box);
            if (success) {
                localInsuredBoxes += 1;
            }
        }

        // An order counts once if any of its boxes succeeded: three boxes with two successes add 2
        // boxes and 1 order.
        if (localInsuredBoxes > 0) {
            localInsuredOrders++;
        }
    }

    public int getInsuredOrders() {
        return insuredOrders;
    }

    public int getInsuredBoxes() { return insuredBoxes; }

    @NotNull
    public String getInsuranceResult() {
        return getInsuredOrders() + " orders (" + getInsuredBoxes() + " order boxes) were insured with " + insurance.getInsuranceType();
    }

    public synchronized void addOrder(long trueId) {
        this.orderTrueIds.add(trueId);
    }

    @NotNull
    public synchronized InsureTask addOrders(@NotNull long[] orders) {
        for (int i = 0; i < orders.length; i++) {
            addOrder(orders[i]);
        }
        return this;
    }

    public boolean isAllDone() {
        return this.orderTrueIds.size() == 0;
    }


}
