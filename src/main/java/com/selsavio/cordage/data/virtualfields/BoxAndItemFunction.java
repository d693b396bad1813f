/*
 * Computes a value from an order box and an Integer, typed as a BiFunction.
 */
package com.selsavio.cordage.data.virtualfields;

import com.selsavio.cordage.orders.OrderBox;

import java.util.function.BiFunction;

@FunctionalInterface
public interface BoxAndItemFunction extends BiFunction<OrderBox, Integer, Object> {}
