/*
 * Runs a worker thread that takes order ids from a blocking queue and hands each one to one of a
 * fixed number of ShipAction background tasks. Each task locks its order, ships it through the
 * module, passes the result to the ship handler as shipped or void, releases the lock and
 * interrupts this thread. The shipActions slots are shared between run and runFor, both of which
 * synchronize on this thread. Start the thread, feed it with addOrder or clear, and end it with
 * shutdown.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.base.BackgroundTask;
import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.cordage.shipping.ShipHandlerProvider;
import com.selsavio.cordage.util.MemoryEfficientLinkedBlockingQueue;
import com.selsavio.cordage.util.MessageConsoleProvider;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class GeneralShippingUpdateThread extends Thread {

	private static Logger log = Logger
			.getLogger(GeneralShippingUpdateThread.class);
	private static Logger trace = Logger.getLogger("trace");

	protected final ShippingModule module;

	protected final @NotNull
	CoreOrderBuffer buffer;

	private boolean stop = false;

	private final MemoryEfficientLinkedBlockingQueue<Long> queue;

	/**
	 * One slot per concurrent shipment; a null or finished slot is free to reuse.
	 */
	ShipAction[] shipActions;

	class ShipAction extends BackgroundTask {
		protected final long id;

		private final @NotNull
		ShippingModule module;

		private final GeneralShippingUpdateThread updateThread;

		/**
		 * Set once call has finished its work, so isDone can free the slot on that path.
		 */
		private boolean callOver = false;

		ShipAction(GeneralShippingUpdateThread updateThread,
				@NotNull ShippingModule module, long id) {
			super(module.getDebugName() + " Shipper Task, Order " + id);
			this.id = id;
			this.updateThread = updateThread;
			this.module = module;
		}

		public Object call() throws Exception {
			CoreOrderBuffer buffer = OrderBufferProvider.getInstance()
					.getOrderBuffer();

			Order o = buffer.getAndLockOrderByPk(id);

			try {
				module.getShippingModuleUIProvider().reportShippingActivity(o);

				// An order that is missing, already shipped or not needing shipment ends the task
				// with FALSE; the finally block still releases the lock.
				if (o == null || o.hasShipped() || !o.hasToShip()) {
					callOver = true;
					// The interrupt wakes the update thread from its 100 ms wait, so a queued id
					// can take the freed slot at once.
					updateThread.interrupt();
					return Boolean.FALSE;
				}

				if (module.shipImpl(o)) {
					ShipHandlerProvider.getInstance().getShipHandler()
							.handleShippedOrder(o, module.isTestMode());
				} else {
					ShipHandlerProvider.getInstance().getShipHandler()
							.handleVoidOrder(o);
				}
			} catch (Exception e) {
				log.error(e, e);

				// A failure voids the order, logs it and posts a warning to the message console,
				// and the task still returns TRUE.
				ShipHandlerProvider.getInstance().getShipHandler()
						.handleVoidOrder(o);

				MessageConsoleProvider
						.getInstance()
						.getMessageConsole()
						.addMessage(
								"Shipping Warnings",
								module.getShipName() + " Process Error",
								o + " could not be shipped. "
										+ CoreShipHandler
												.formatCouldNotShipReason(e));

				return Boolean.TRUE;
			} finally {
				if (o != null) {
					module.getShippingModuleUIProvider().reportShippingDone(
							o.getTrueIdLong());
				}
				buffer.releaseOrderLock(o);
			}

			callOver = true;

			updateThread.interrupt();

			return Boolean.TRUE;
		}

		public boolean isDone() {
			// On the exception path callOver stays false, so the slot frees only once the base
			// task reports done.
			return callOver || super.isDone();
		}
	}

	public GeneralShippingUpdateThread(ShippingModule module) {
		this(module, new MemoryEfficientLinkedBlockingQueue<Long>(), 1);
	}

	public GeneralShippingUpdateThread(ShippingModule module,
			int numberOfParallelShippings) {
		this(module, new MemoryEfficientLinkedBlockingQueue<Long>(),
				numberOfParallelShippings);
	}

	public GeneralShippingUpdateThread(ShippingModule module,
			MemoryEfficientLinkedBlockingQueue<Long> queue) {
		this(module, queue, 1);
	}

	public GeneralShippingUpdateThread(ShippingModule module,
			MemoryEfficientLinkedBlockingQueue<Long> queue,
			int concurrentShipments) {
		this.module = module;
		this.buffer = OrderBufferProvider.getInstance().getOrderBuffer();
		this.queue = queue;
		// The count sets how many orders ship at once; with zero slots no shippable order would
		// ever start.
		shipActions = new ShipAction[concurrentShipments];
	}

	public void run() {
		initialize();

		while (!stop) {
			long id = -1;

			try {
				// If this take is interrupted while not stopping, id stays -1, which runFor treats
				// as already handled, and the loop takes again.
				id = queue.take();
			} catch (InterruptedException e) {
				if (stop) {
					return;
				}
			}

			synchronized (this) {
				// False means every slot is busy, so the thread waits up to 100 ms, or until a
				// task's interrupt, and then retries the same id.
				while (!runFor(id)) {
					try {
						wait(100);
					} catch (InterruptedException e) {
						if (stop) {
							return;
						}
					}
				}
			}
		}
	}

	private synchronized boolean runFor(long id) {
		if (id == -1) {
			return true;
		}

		Order o = OrderBufferProvider.getInstance().getOrderBuffer()
				.getOrderByPK(id);

		// Orders that have nothing to ship count as handled, so they are dropped without using a
		// slot.
		if (o == null || o.hasShipped() || !o.hasToShip()) {
			return true;
		}

		// An id already running in an unfinished slot is treated as handled, so a duplicate in the
		// queue never ships twice at the same time.
		for (int i = 0; i < shipActions.length; i++) {
			if (shipActions[i] != null && !shipActions[i].isDone()
					&& shipActions[i].id == id) {
				return true;
			}
		}

		for (int i = 0; i < shipActions.length; i++) {
			if (shipActions[i] == null || shipActions[i].isDone()) {
				shipActions[i] = new ShipAction(this, module, id);
				shipActions[i].start();
				return true;
			}
		}

		// Example: with 2 slots both running other orders, this returns false.
		return false;
	}

	protected void initialize() {
		Thread.currentThread().setName(module.getShipName() + "UpdateThread");

		trace.info(module.getShipName() + " Update Thread started with "
				+ shipActions.length + " concurrent threads.");

		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	}

	public void clear() {
		queue.clear();
	}

	public void addOrder(long id) {
		queue.add(id);
	}

	public void shutdown() {
		// The stop flag is set before the interrupt, so a blocked take or wait sees stop and run
		// returns.
		stop = true;
		interrupt();
	}

}
