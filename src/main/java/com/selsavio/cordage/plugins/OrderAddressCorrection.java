/*
 * Applies one change to an order address and describes it in a message; shouldApply is true unless
 * overridden.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.orders.OrderAddress;

public abstract class OrderAddressCorrection
{
	public abstract void apply(OrderAddress addr);
	public abstract String getMessage();
	public boolean shouldApply() { return true; }
}
