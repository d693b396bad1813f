/*
 * Voids insurance for a batch of orders on a progress thread. run walks the given primary keys,
 * locks each order in the order buffer from OrderBufferProvider, asks the insurance to void that
 * order's boxes and then releases the lock. totalWork and workDone drive progress reporting, and
 * the voided order and box counts are complete only once run has finished.
 */
package com.selsavio.cordage.shipsurance.voiding;

import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.shipsurance.ShipsuranceInsurance;
import com.selsavio.cordage.util.SProgressThread;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class VoidTask extends SProgressThread {
	public static final Logger trace = Logger.getLogger("trace");

	private long[] orders;
	private int voidedOrders;
	private int voidedBoxes;
	private ShipsuranceInsurance insurance;

	public VoidTask(long[] orders, ShipsuranceInsurance insurance) {
		this.orders = orders;
		this.insurance = insurance;
	}

	public @NotNull String getWorkTask() {
		return this.insurance.getInsuranceType() + " Orders Voiding";
	}

	public void run() {
		totalWork = orders.length;

		for (long orderTrueId : orders) {
			voidOrderByPK(orderTrueId);

			workDone++;
			yield();
		}
	}

	private void voidOrderByPK(long trueId) {
		Order order = OrderBufferProvider.getInstance().getOrderBuffer().getAndLockOrderByPk(trueId);
		// An order missing from the buffer is skipped but still counted as work done.
		if (order == null) return;
		try {
			voidOrder(order);
		} finally {
			OrderBufferProvider.getInstance().getOrderBuffer().releaseOrderLock(order);
		}
	}

	private void voidOrder(Order order) {
		trace.info("Voiding order: " + order);
		voidBoxes(order);
	}

	private void voidBoxes(Order order) {
		int thisOrderVoidedBoxes = insurance.voidOrderBoxes(order);
		voidedBoxes += thisOrderVoidedBoxes;
		// An order counts only if at least one box was voided: three voided boxes add 3 to
		// voidedBoxes and 1 to voidedOrders, while zero adds nothing.
		if (thisOrderVoidedBoxes > 0) {
			voidedOrders += 1;
		}
	}

	public int getVoidedOrders() {
		return voidedOrders;
	}

	public int getVoidedBoxes() {
		return voidedBoxes;
	}

	public String getHumanReadableResult() {
		return getVoidedOrders() + " orders (" + getVoidedBoxes() + " boxes) were voided";
	}
}
