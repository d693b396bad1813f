package com.selsavio.cordage.model;

import com.selsavio.cordage.orders.Order;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for order operations performed through a peer implementation
 *
 */
public interface OrderPeerInterface {
	/**
	 * Get order object using lookup by unique id
	 *
	 * @param uniqueId uniqueId of the order to load
	 * @return order object
	 */
	@Nullable
	Order lookupByUniqueId(@NotNull String uniqueId);

	/**
	 * Soft locks the given order.
	 *
	 * @param order object to be soft locked
	 */
	void lockSoft(@NotNull Order order);

	/**
	 * Archives the given order
	 *
	 * @param order the order to archive
	 */
	void archive(@NotNull Order order);

	/**
	 * Puts the given order on hold.
	 */
	void putOnHold(@NotNull Order order);
}
