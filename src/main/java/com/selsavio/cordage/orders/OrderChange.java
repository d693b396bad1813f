/*
 * Represents one change that can be applied to an order passed as a plain Object.
 */
package com.selsavio.cordage.orders;

public interface OrderChange {
	void applyChange(Object order);
}
