/*
 * Narrows ValueSetter to Order targets, so setters for order fields share one type.
 */
package com.selsavio.orders;

import com.selsavio.cordage.orders.Order;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OrderSetter<R> extends ValueSetter<R, Order> {
	@Override
	void setValue(@NotNull Order order, @Nullable R value);
}
