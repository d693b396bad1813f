/*
 * Narrows ValueGetter to orders so getters, such as the anonymous ones in OrderFreezers, can be
 * written against Order.
 */
package com.selsavio.orders;

import com.selsavio.cordage.orders.Order;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OrderGetter<R> extends ValueGetter<R, Order>{
  @Override
  @Nullable
  R getValue(@NotNull Order object);
}
