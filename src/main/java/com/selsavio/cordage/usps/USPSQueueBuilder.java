package com.selsavio.cordage.usps;

import com.selsavio.cordage.plugins.ShippingModuleQueueBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * A queue builder that queues orders into the USPSUpdateThread for shipping.
 */
public class USPSQueueBuilder extends ShippingModuleQueueBuilder {

	/**
	 * Sets the queue to a list of ids, replacing the ids already waiting in the USPSUpdateThread queue.
	 */
	@Override
	public void setQueue(long[] ids) {
		USPSUpdateThread.clear();
		for (long id : ids) {
			USPSUpdateThread.addOrder(id);
		}
	}

	@Override
	@Nullable
	public Exception getException() {
		return null;
	}
}
