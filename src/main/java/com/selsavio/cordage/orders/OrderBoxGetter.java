/*
 * Reads a value of type R from a non-null OrderBox; the result may be null.
 */
package com.selsavio.cordage.orders;

import com.selsavio.orders.ValueGetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OrderBoxGetter<R> extends ValueGetter<R, OrderBox> {
	@Nullable
	@Override
	R getValue(@NotNull OrderBox box);
}
