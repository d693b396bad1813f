/*
 * Loads a batch of order ids into a GeneralShippingUpdateThread and reports progress on the
 * queuing step. setQueue discards whatever was still waiting in that thread's queue.
 */
package com.selsavio.cordage.plugins;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GeneralShippingQueueBuilder extends ShippingModuleQueueBuilder {
	private int totalWork;
	private int unitsDone;

	private GeneralShippingUpdateThread shippingUpdateThread;
	private ShippingModule module;

	public GeneralShippingQueueBuilder(ShippingModule module,
			GeneralShippingUpdateThread shippingUpdateThread) {
		this.module = module;
		this.shippingUpdateThread = shippingUpdateThread;
	}

	@Override
	public void setQueue(@NotNull long[] ids) {
		totalWork = ids.length;
		unitsDone = 0;

		shippingUpdateThread.clear();

		for (long id : ids) {
			shippingUpdateThread.addOrder(id);
			// Progress moves one step per queued id; for example, 5 ids end at 5 of 5 work done.
			unitsDone++;
		}
	}

	@Override
	public @Nullable
	Exception getException() {
		// Queuing never reports an error here.
		return null;
	}

	public int getTotalWork() {
		return totalWork;
	}

	public int getWorkDone() {
		return unitsDone;
	}

	public String getWorkTask() {
		return String.format("Queuing orders for %s...", module.getShipName());
	}
}
