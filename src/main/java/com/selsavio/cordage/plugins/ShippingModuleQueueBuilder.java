package com.selsavio.cordage.plugins;

import org.jetbrains.annotations.Nullable;

public abstract class ShippingModuleQueueBuilder {
	/**
	 * Sets the orders to operate on.
	 */
	public abstract void setQueue(long[] queueIds);
	
	/**
	 * Returns null when there is no exception to report.
	 */
	@Nullable
	public abstract Exception getException();
}
