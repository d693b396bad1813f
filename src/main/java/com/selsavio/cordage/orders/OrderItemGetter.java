/*
 * Narrows the generic ValueGetter to read a possibly null value of type R from a non-null
 * OrderItem.
 */
package com.selsavio.cordage.orders;

import com.selsavio.orders.ValueGetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OrderItemGetter<R> extends ValueGetter<R, OrderItem> {
    @Nullable
    @Override public R getValue(@NotNull OrderItem order);
}
