/*
 * Writes a value of type R into a non-null OrderBox; the value itself may be null.
 */
package com.selsavio.cordage.orders;

import com.selsavio.orders.ValueSetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OrderBoxSetter<R> extends ValueSetter<R, OrderBox> {
	@Override
	void setValue(@NotNull OrderBox box, @Nullable R value);
}
