/*
 * Narrows the generic ValueSetter to write a possibly null value of type R into a non-null
 * OrderItem.
 */
package com.selsavio.cordage.orders;

import com.selsavio.orders.ValueSetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OrderItemSetter<R> extends ValueSetter<R, OrderItem> {
    @Override public void setValue(@NotNull OrderItem object, @Nullable R value);
}
