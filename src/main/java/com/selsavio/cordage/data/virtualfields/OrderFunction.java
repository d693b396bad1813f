/*
 * Computes an arbitrary Object value from a single order.
 */
package com.selsavio.cordage.data.virtualfields;

import com.selsavio.cordage.orders.Order;

import java.util.function.Function;

@FunctionalInterface
public interface OrderFunction extends Function<Order,Object> {}
