/*
 * Holds an accounts object that is always present and a stores object that stays null when built
 * with the no-argument constructor.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.registration.accounts.Accounts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreRs {

	public @NotNull
	Accounts accounts = new Accounts();

	public @Nullable
	Accounts stores;

	public CoreRs(@NotNull Accounts stores) {
		this.stores = stores;
	}

	public CoreRs() {
	}

	public @NotNull
	String getStoreNameOfOrder(final @NotNull Order order) {
		// Returns the order's store id as text via toString(""); neither accounts nor stores is
		// consulted.
		return order.getStoreId().toString("");
	}

}
