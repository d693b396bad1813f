/*
 * Computes a value from an order and an RSMap, typed as a two-argument BiFunction.
 */
package com.selsavio.cordage.data.virtualfields;

import com.selsavio.cordage.mapwizard.RSMap;
import com.selsavio.cordage.orders.Order;

import java.util.function.BiFunction;

@FunctionalInterface
public interface ConfigurableOrderFunction extends BiFunction<Order,RSMap, Object> {}
